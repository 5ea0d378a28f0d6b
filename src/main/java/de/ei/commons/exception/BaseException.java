package de.ei.commons.exception;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Allgemeine Checked-Exception
 */
public class BaseException extends Exception 
{
  private final static long serialVersionUID = 3256439209655875634L;

  /**
   * Attached exceptions. Their messages are appended only by getMessage(false).
   */
  private final List<BaseException> exceptions = new ArrayList<>();
  private String messageKey = null;
  private Object[] messageArgs = null;
  /**
   * Bundle and bundle name are transient. After deserialization a keyed exception's message is an
   * empty string.
   */
  private transient ResourceBundle resourceBundle = null;
  private transient String resourceName = null;

  /**
   * Konstruktor.
   */
  public BaseException()
  {
    super();
  }

  /**
   * Konstruktor.
   * 
   * @param message Die Fehlermeldung.
   */
  public BaseException(String message)
  {
    super(message);
  }

  /**
   * Konstruktor.
   * 
   * @param message Die Fehlermeldung.
   * @param cause Eine verursachende Exception.
   */
  public BaseException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * Konstruktor.
   * 
   * @param cause Eine verursachende Exception.
   */
  public BaseException(Throwable cause)
  {
    super(cause);
  }

  public List<BaseException> getExceptions()
  {
    // Returns the live list, so changes by the caller affect this exception.
    return this.exceptions;
  }

  /**
   * Fuegt eine verursachende BaseException hinzu.
   * 
   * @param ex Die verursachende BaseException.
   */
  public void addExceptions(BaseException ex)
  {
    this.exceptions.add(ex);
  }

  /**
   * Liefert den Key der Fehlermeldung innerhalb des ResourceBundles.
   * 
   * @return Key der Fehlermeldung.
   */
  public String getMessageKey()
  {
    return this.messageKey;
  }

  /**
   * Setzt den ResourceBundle Key fuer dieser Fehlermeldung. Es wird davon
   * ausgegangen, dass der Name des ResourceBundles bekannt ist.
   * 
   * @param name Der Name des ResourceBundle (z.B. de.ei.MeineTollerResource)
   * @param key Der Key der Fehlermeldung (z.B. error.00)
   */
  public void setMessageKey(String name, String key)
  {
    this.resourceName = name;
    this.messageKey = key;
  }

  /**
   * Setzt den Key einer eventuell mehrsprachigen Fehlermeldung.
   * 
   * @param bundle Das ResourceBundle, in dem die Fehlermeldung
   *        gesucht werden soll.
   * @param key Der Key der Fehlermeldung.
   */
  public void setMessageKey(ResourceBundle bundle, String key)
  {
    // A bundle name set earlier through the other overload is not cleared, and it still takes
    // precedence over this bundle.
    this.resourceBundle = bundle;
    this.messageKey = key;
  }

  public Object[] getMessageArgs()
  {
    return this.messageArgs;
  }

  public void setMessageArgs(Object[] objects)
  {
    // Copies the array, so later changes to the caller's array do not show up. A null array throws
    // NullPointerException.
    this.messageArgs = new Object[objects.length];
    for (int i = 0; i < objects.length; i++)
    {
      this.messageArgs[i] = objects[i];
    }
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Throwable#getMessage()
   */
  @Override
  public String getMessage()
  {
    // The default is the local message, without the cause and attached exceptions.
    return this.getMessage(true);
  }

  /**
   * A message key takes precedence over the plain message text and the cause. With local=false,
   * the cause message and each attached message follow, each after a newline and a tab.
   */
  public String getMessage(boolean local)
  {
    final StringBuffer buf;

    if (this.messageKey == null)
    {
      if (super.getMessage() == null)
      {
        buf = new StringBuffer();
      }
      else
      {
        buf = new StringBuffer(super.getMessage());
      }
      if ((this.getCause() != null) &&
          !local)
      {
        if (this.getCause().getMessage() != null)
        {
          buf.append("\n\t");
          buf.append(this.getCause().getMessage());
        }
      }
    }
    else
    {
      buf = new StringBuffer(this.getMessage(this.messageKey));
    }
    if (!this.exceptions.isEmpty() && !local)
    {
      for (final Iterator<BaseException> iter = this.exceptions.iterator(); iter.hasNext();)
      {
        buf.append("\n\t");
        buf.append(iter.next().getMessage());
      }
    }
    return buf.toString();
  }

  /**
   * A bundle name is looked up anew on every call. ResourceBundle throws MissingResourceException
   * for an unknown bundle or a missing key.
   */
  protected String getMessage(String key)
  {
    final String msg;

    // Hat neue Resource einen Namen (im Gegensatz zu Resource-Objekt),
    // muss die Resource neu geholt werden.
    // Ggf. bei laufender Anwendung Reloadmechanismus einbauen.
    if (this.resourceName != null)
    {
      this.resourceBundle = ResourceBundle.getBundle(this.resourceName);
    }

    // Falls keine Resource definiert ist, leeren String liefern
    if (this.resourceBundle == null)
    {
      msg = "";
    }
    else if (this.messageArgs == null)
    {
      msg = this.resourceBundle.getString(key);
    }
    else
    {
      // Argumente in messageArgs in Msg einbauen per MessageFormat
      msg = MessageFormat.format(this.resourceBundle.getString(key), this.messageArgs);
    }

    return msg;
  }
}
