package org.elteto.application;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class ApplicationProperties {

    /**
     * The path to the properties to load into this class.
     */
    public static final String PROPERTIES_PATH = "/application.properties";

    /**
     * The property set for this application
     */
    private static final Properties properties;

    static {
        try {
            // If the resource is missing the stream is null and load fails, so class
            // initialization aborts and every later use of this class throws.
            InputStream propertiesStream = ApplicationProperties.class.getResourceAsStream(PROPERTIES_PATH);
            properties = new Properties();
            properties.load(propertiesStream);
            propertiesStream.close();
        } catch (IOException e) {
            // An IOException becomes unchecked here, which also makes class loading fail rather
            // than leaving properties unset.
            throw new RuntimeException(e);
        }

    }

    /**
     * Gets the value of the requested property.  If the requested property does
     * not exist, it returns null.
     * 
     * @param name The name of the property.
     * 
     * @return The value of the requested property. It returns null if the
     * property does not exist.
     */
    public static String get(String name) {
        // Lookups read the one set loaded once at class load; edits to the file need a restart to
        // show.
        return properties.getProperty(name);
    }

    /**
     * A convenience method for retrieving all the property values as a String.
     * 
     * @return A String representation of the properties.
     */
    public static String output() {
        return properties.toString();
    }

}
