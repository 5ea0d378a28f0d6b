package de.ei.commons;

/**
 * Bibliotheksversion.
 */
public class Version 
{
  /**
   * Liefert die Bibliotheksversion.
   * 
   * @return die Bibliotheksversion.
   */
  public static String getVersion()
  {
    // Gives, for example, "eCommonsBase Version 1.2.3 (<revision>) of <date>".
    return Constants.LIB_NAME + " Version " + Constants.LIB_VERSION +
            " (" + Constants.LIB_REVISION + ") of " + Constants.LIB_DATE;
  }
}
