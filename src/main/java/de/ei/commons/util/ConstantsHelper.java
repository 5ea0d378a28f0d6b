package de.ei.commons.util;

/**
 * Liest die Informationen eines Moduls aus dem gleichnamigen ResourceBundle, das beim Bauen
 * gefuellt wird.
 *
 */
public final class ConstantsHelper {

    /**
     * Name, Version, Revision und Revisionsdatum eines Moduls.
     */
    public static final class AppInfo {

        private final String moduleName;
        private final String version;
        private final String revision;
        private final String scmDate;

        private AppInfo(final String moduleName, final String version, final String revision, final String scmDate) {
            this.moduleName = moduleName;
            this.version = version;
            this.revision = revision;
            this.scmDate = scmDate;
        }

        public String getModuleName() {
            return moduleName;
        }

        public String getVersion() {
            return version;
        }

        public String getRevision() {
            return revision;
        }

        public String getScmDate() {
            return scmDate;
        }
    }

    /**
     * Privat, es gibt nur statische Methoden.
     */
    private ConstantsHelper() {
    }

    /**
     * Liefert die Informationen eines Moduls.
     *
     * @param moduleName Name des Moduls und seines ResourceBundles (z.B. 'eCommonsBase')
     * @return die Informationen des Moduls
     */
    public static AppInfo getAppInfo(final String moduleName) {
        final Properties prop = Properties.getInstance(moduleName);

        return new AppInfo(moduleName, prop.getString("version"), prop.getString("revision"), prop.getString("date"));
    }
}
