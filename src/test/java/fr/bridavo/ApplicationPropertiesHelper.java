package fr.bridavo;

import fr.bridavo.utils.PropertiesInputSource;

import java.io.InputStream;

/**
 * The caller's helper that MISApplicationProperties.getInstance() loads: the test application's properties.
 */
public class ApplicationPropertiesHelper implements PropertiesInputSource {
    public InputStream getPropertiesInput() {
        return getClass().getResourceAsStream("/application.properties");
    }
}
