/*
 * Reads and writes the module's settings as strings and booleans in the Preferences node that
 * NbPreferences returns for this module, and opens pages of the Settings category in the options
 * dialog. Every accessor fetches the node again on each call, so nothing is cached here and
 * callers need no setup or call order.
 */
package com.beldetia.chemcurator;

import java.util.prefs.Preferences;

import org.netbeans.api.options.OptionsDisplayer;
import org.openide.util.NbPreferences;

/**
 * The settings of the module, kept in its NbPreferences node.
 */
public final class CuratorPreferences {

    /**
     * Key of the default folder for new projects; while it is unset, getDefaultSaveLocation falls
     * back to the user.home system property.
     */
    private static final String DEFAULT_SAVE_LOCATION = "default.save.location";

    private CuratorPreferences() {
    }

    private static Preferences preferences() {
        return NbPreferences.forModule(CuratorPreferences.class);
    }

    public static String getProperty(String key) {
        // Returns null when the key has no stored value.
        return getProperty(key, null);
    }

    public static String getProperty(String key, String defaultValue) {
        return preferences().get(key, defaultValue);
    }

    public static void setProperty(String key, String value) {
        preferences().put(key, value);
    }

    public static boolean getBooleanProperty(String key) {
        // A missing value, or one that is neither "true" nor "false", reads as false.
        return preferences().getBoolean(key, false);
    }

    public static void setBooleanProperty(String key, boolean value) {
        preferences().putBoolean(key, value);
    }

    public static String getPasswordProperty(String key) {
        return getProperty(key);
    }

    public static void setPasswordProperty(String key, String password) {
        setProperty(key, password);
    }

    public static void removeProperty(String key) {
        preferences().remove(key);
    }

    public static String getDefaultSaveLocation() {
        return getProperty(DEFAULT_SAVE_LOCATION, System.getProperty("user.home"));
    }

    public static void setDefaultSaveLocation(String location) {
        setProperty(DEFAULT_SAVE_LOCATION, location);
    }

    /**
     * Opens Tools > Options at the given page of the Settings category.
     */
    public static void openOptionsPanel(String id) {
        // The id is appended to the container path, e.g. "DocumentAnnotationOptions" opens
        // Settings/DocumentAnnotationOptions, which is an id given in a panel controller's
        // SubRegistration.
        OptionsDisplayer.getDefault().open("Settings/" + id);
    }
}
