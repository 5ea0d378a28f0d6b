package de.ei.commons;

import de.ei.commons.util.ConstantsHelper;

/**
 * Liefert einige Konstanten der Bibliothek.
 * <dl>
 * <dt>LIB_NAME</dt><dd>Name der Bibliothek (z.B. 'eCommonsBase')</dd>
 * <dt>LIB_VERSION</dt><dd>Version der Bibliothek (z.B. <i>1.2.3</i>)</dd>
 * <dt>LIB_REVISION</dt><dd>Revision der Bibliothek</dd>
 * <dt>LIB_DATE</dt><dd>Revisionsdatum der Bibliothek</dd>
 * </dl>
 * 
 * @see de.ei.commons.Version
 */
public class Constants 
{
  /** Informationen zur Bibliothek */
  public final static ConstantsHelper.AppInfo APP_INFO = ConstantsHelper.getAppInfo("eCommonsBase");

  /** Version der Bibliothek (z.B. <i>1.2.3</i>) */
  public final static String LIB_VERSION  = APP_INFO.getVersion();
  /** Revision der Bibliothek */
  public final static String LIB_REVISION =  APP_INFO.getRevision();
  /** Revisionsdatum der Bibliothek */
  public final static String LIB_DATE     =  APP_INFO.getScmDate();
  /** Name der Bibliothek (z.B. 'eCommonsBase') */
  public final static String LIB_NAME     = APP_INFO.getModuleName();
	
  /**
   * Private so the class is never instantiated. All LIB_* values are read from APP_INFO during
   * class initialization, so APP_INFO must stay declared above them.
   */
  private Constants()
  {
  }
}
