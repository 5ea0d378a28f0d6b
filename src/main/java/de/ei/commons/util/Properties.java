/*
 * Wraps a ResourceBundle and reads string, int, boolean and prefixed map values from it, falling
 * back to defaults. Instances for a bundle name, or for a name and locale, are cached in a shared
 * map behind synchronized getInstance methods, so callers with the same key share one object.
 * Instances built from an InputStream are new each time. A bundle that fails to load leaves
 * resBundle null; the getters then return their default, or null for getString(key).
 */
package de.ei.commons.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Properties.
 *
 */
public final class Properties {

    private static final Logger logger = LoggerFactory.getLogger(Properties.class);
    /**
     * Cache of loaded instances, keyed by bundle name or by name, country and language. Entries
     * are never removed, and a failed load stays cached as an instance without a bundle, so it is
     * not retried.
     */
    private static final Map<String, Properties> resbundleList = new HashMap<String, Properties>();
    private final ResourceBundle resBundle;

    /**
     * Konstruktor.
     */
    private Properties(final String resourceBundle) {
        // A missing bundle is logged rather than thrown, and resBundle then stays null.
        ResourceBundle tmp = null;

        try {
            tmp = ResourceBundle.getBundle(resourceBundle);

            if (logger.isTraceEnabled()) {
                logger.trace("Create property object for resource bundle '" + resourceBundle + "'.");
            }
        } catch (MissingResourceException ex) {
            logger.error("Resource bundle '" + resourceBundle + "' doesn't exist.", ex);
        }

        resBundle = tmp;
    }

    /**
     * Konstruktor.
     */
    private Properties(final InputStream resourceBundle) {
        ResourceBundle tmp = null;

        try {
            // Parses the stream as properties text; a read error leaves resBundle null, just like
            // a missing bundle.
            tmp = new PropertyResourceBundle(resourceBundle);

            if (logger.isTraceEnabled()) {
                logger.trace("Create property object for resource bundle '" + resourceBundle + "'.");
            }
        } catch (MissingResourceException ex) {
            logger.error("Resource bundle '" + resourceBundle + "' doesn't exist.", ex);
        } catch (IOException ex) {
            logger.error("Resource bundle '" + resourceBundle + "' doesn't exist.", ex);
        }

        resBundle = tmp;
    }

    /**
     * Konstruktor.
     */
    private Properties(final String resourceBundle, final Locale locale) {
        ResourceBundle tmp = null;
        try {
            tmp = ResourceBundle.getBundle(resourceBundle, locale);

            if (logger.isTraceEnabled()) {
                logger.trace("Create property object for resource bundle '" + resourceBundle + "'.");
            }
        } catch (MissingResourceException ex) {
            logger.error("Resource bundle '" + resourceBundle + "' doesn't exist.", ex);
        }

        resBundle = tmp;
    }

    /**
     * Statische get-Methode für ein gekapseltes Objekt.
     */
    public static synchronized Properties getInstance(final String resourceBundle) {
        // Checking and inserting under the class lock means concurrent callers for one name share
        // a single instance.
        if (!resbundleList.containsKey(resourceBundle)) {
            resbundleList.put(resourceBundle, new Properties(resourceBundle));
        }

        return resbundleList.get(resourceBundle);
    }

    /**
     * Statische get-Methode für ein gekapseltes Objekt.
     */
    public static Properties getInstance(final InputStream resourceBundle) {
        // Not cached: each call parses the stream into a separate instance.
        return new Properties(resourceBundle);
    }

    /**
     * Statische get-Methode für ein gekapseltes Objekt.
     */
    public static synchronized Properties getInstance(final String resourceBundle, final Locale locale) {
        // Example: bundle msg with Locale.GERMANY gives the key msg_DE_de; locales that differ
        // only in variant share one entry.
        final String cacheKey = resourceBundle + "_" + locale.getCountry() + "_" + locale.getLanguage();
        if (!resbundleList.containsKey(cacheKey)) {
            resbundleList.put(cacheKey, new Properties(resourceBundle, locale));
        }

        return resbundleList.get(cacheKey);
    }

    /**
     * Suche eine Ressource in der Liste der Properties.
     */
    public String getString(final String key) {
        // Returns null when no bundle was loaded. A missing key returns the marker !key! and is
        // logged as an error, so the gap stays visible in output.
        String val = null;

        try {
            if (resBundle != null) {
                val = resBundle.getString(key);
            }

            if (logger.isTraceEnabled()) {
                logger.trace("getString( '" + key + "' ): '" + val + "'");
            }
        } catch (MissingResourceException ex) {
            val = "!" + key + "!";
            logger.error("Resource key '" + key + "' not found.", ex);
        }

        return val;
    }

    /**
     * Suche eine Ressource in der Liste der Properties.
     */
    public String getString(final String key, final String defaultRes) {
        // Unlike the one-argument form, a missing key or missing bundle yields defaultRes and is
        // logged only at debug level.
        String val = defaultRes;

        try {
            if (resBundle != null) {
                val = resBundle.getString(key);
            }

            if (logger.isTraceEnabled()) {
                logger.trace("getString( '" + key + "', '" + defaultRes + "' ): '" + val + "'");
            }
        } catch (MissingResourceException ex) {
            val = defaultRes;

            if (logger.isDebugEnabled()) {
                logger.debug("Resource key '" + key + "' not found. Use default value '" + defaultRes + "'.");
            }
        }

        return val;
    }

    /**
     * Suche eine Ressource in der Liste der Properties.
     */
    public int getInt(final String key, final int defaultRes) {
        // defaultRes is kept when the key or bundle is missing, when StringUtil.isEmpty reports
        // the value empty, or when parseInt fails. parseInt accepts a sign but no spaces, so 5
        // followed by a blank falls back too.
        int val = defaultRes;

        try {
            if (resBundle != null) {
                final String value = resBundle.getString(key);
                if (!StringUtil.isEmpty(value)) {
                    val = Integer.parseInt(value);
                }
            }

            if (logger.isTraceEnabled()) {
                logger.trace("getInt( '" + key + "', '" + defaultRes + "' ): '" + val + "'");
            }
        } catch (MissingResourceException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("Resource key '" + key + "' not found. Use default value '" + defaultRes + "'.");
            }
        } catch (NumberFormatException e) {
            logger.warn("Resource key '" + key + "' contains no integer value.", e);
        }

        return val;
    }

    public boolean getBoolean(final String key, final boolean defaultRes) {
        boolean val = defaultRes;

        try {
            if (resBundle != null) {
                // Boolean.parseBoolean yields true only for true in any letter case; any other
                // present value, such as yes or 1, gives false rather than defaultRes.
                val = Boolean.parseBoolean(resBundle.getString(key));
            }

            if (logger.isTraceEnabled()) {
                logger.trace("getBoolean( '" + key + "', '" + defaultRes + "' ): '" + val + "'");
            }
        } catch (MissingResourceException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("Resource key '" + key + "' not found. Use default value '" + defaultRes + "'.");
            }
        }

        return val;
    }

    /**
     * Collects the entries under baseKey with the prefix stripped. For baseKey db, key db.url
     * becomes url and db.pool.size becomes pool.size, while a bare db. is skipped. getKeys also
     * returns keys of parent bundles.
     */
    public Map<String, String> getMap(final String baseKey) {
        final Map<String, String> propertyMap = new HashMap<String, String>();
        if (resBundle == null) {
            return propertyMap;
        }

        // get all keys
        final Enumeration<String> keys = resBundle.getKeys();

        // search for key -> "baseKey.key"
        String key;
        String propertyName;
        final String completeBaseKey = baseKey + ".";
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            if (key.startsWith(completeBaseKey)) {
                propertyName = key.substring(completeBaseKey.length());
                if (!propertyName.isEmpty()) {
                    // Values are read through getString, so each lookup is also trace-logged.
                    propertyMap.put(propertyName, getString(key));
                }
            }
        }

        return propertyMap;
    }
}
