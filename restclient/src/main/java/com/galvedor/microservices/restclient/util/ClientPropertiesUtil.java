package com.galvedor.microservices.restclient.util;

import com.galvedor.microservices.restclient.constants.SSLConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lazily loads cpg.properties from the classpath once and serves lookups from it.
 */
public final class ClientPropertiesUtil {

	private static final Logger logger = LogManager.getLogger(ClientPropertiesUtil.class);
	private static volatile ClientPropertiesUtil instance;
	private Properties config = new Properties();

	/**
	 * Get the specified global property.
	 * 
	 * @param propertyKey the property key
	 * @return the property value, or null if absent
	 */
	public static String getProperty(String propertyKey) {

		return getInstance().config.getProperty(propertyKey);
	}

	/**
	 * Returns defaultValue when the key is absent; a present key returns its stored value, even an
	 * empty one.
	 */
	public static String getProperty(String name, String defaultValue) {
		if (getInstance().config.containsKey(name)) {
			return getInstance().config.getProperty(name, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Private constructor.
	 */
	private ClientPropertiesUtil() {
		loadProperties();
	}

	/**
	 * Return a unique instance of this class.
	 * 
	 * @return ClientPropertiesUtil
	 */
	private static ClientPropertiesUtil getInstance() {

		// Checked again inside the lock, so concurrent first calls load the file once.
		if (instance == null) {
			synchronized (ClientPropertiesUtil.class) {
				if (instance == null) {
					instance = new ClientPropertiesUtil();
				}
			}
		}

		return instance;
	}

	/**
	 * Load the properties from the cpg.properties file.
	 */
	private void loadProperties() {

		// A missing resource gives a null stream, which Properties.load rejects; that is logged,
		// and config stays empty.
		try (InputStream inputStream = getClass().getClassLoader().getResourceAsStream(SSLConstants.CPG_PROPERTIES_FILE);) {
			config.load(inputStream);
		} catch (IOException ioe) {
			logger.error("Unable to get properties file cpg.properties, it is not a classpath resource.", ioe);
		} catch (IllegalArgumentException iae) {
			logger.error("Unable to get properties file cpg.properties, it is not a classpath resource.", iae);
		}
	}
}
