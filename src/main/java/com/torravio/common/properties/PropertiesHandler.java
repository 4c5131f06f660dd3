package com.torravio.common.properties;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

import com.torravio.common.exception.TorravioException;

/**
 * The parameters of a properties file on the classpath: the name "teller" reads teller.properties.
 * Each file is read once.
 */
public class PropertiesHandler {

    private static final Map<String, Configuration> CONFIGURATIONS = new HashMap<String, Configuration>();

    private final String name;

    public PropertiesHandler(String pName) {
        this.name = pName;
    }

    public static synchronized Configuration getConfig(String pName) {
        Configuration configuration = CONFIGURATIONS.get(pName);
        if (configuration == null) {
            try {
                configuration = new PropertiesConfiguration(pName + ".properties");
            } catch (ConfigurationException e) {
                throw new TorravioException("GEN001", "NO SE PUDO LEER EL ARCHIVO DE PARAMETROS {0}", e,
                        new Object[] { pName + ".properties" });
            }
            CONFIGURATIONS.put(pName, configuration);
        }
        return configuration;
    }

    /** The value of a key of the file, or null when the file lacks it. */
    public String getValue(String pKey) {
        return getConfig(name).getString(pKey);
    }
}
