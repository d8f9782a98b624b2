/*
 * Stand-in for the maker's sketcher library (beldetia.marvin.common), which cannot be had: the
 * settings of a sketcher, read from a properties XML file.
 */
package beldetia.marvin.common;

import java.util.Properties;

public class UserSettings {

    private final Properties properties;

    public UserSettings(Properties properties) {
        this.properties = properties;
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
