/*
 * Stand-in for the maker's Markush GUI utilities (com.beldetia.markush.gui.util), which cannot be
 * had: sketcher settings from a customization file (a java.util.Properties XML document).
 */
package com.beldetia.markush.gui.util;

import beldetia.marvin.common.UserSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class UserSettingsUtils {

    private static final Logger logger = Logger.getLogger(UserSettingsUtils.class.getName());

    private UserSettingsUtils() {
    }

    /**
     * An unreadable file gives empty settings.
     */
    public static UserSettings newInstance(String customizationUrl) {
        Properties properties = new Properties();
        try (InputStream in = new URL(customizationUrl).openStream()) {
            properties.loadFromXML(in);
        } catch (IOException e) {
            logger.log(Level.WARNING, "Cannot read sketcher settings: " + customizationUrl, e);
        }
        return new UserSettings(properties);
    }
}
