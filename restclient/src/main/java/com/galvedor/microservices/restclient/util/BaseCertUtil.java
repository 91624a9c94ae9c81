/*
 * Loads a KeyStore from either the classpath or an absolute file path, depending on the ENV system
 * property, and can decrypt its password with ClientCryptoUtil before opening it. Each checked
 * failure while reading is wrapped in a CpgException with one shared message, and the finally
 * block closes the stream whatever the outcome.
 */
package com.galvedor.microservices.restclient.util;

import com.galvedor.microservices.restclient.constants.SSLConstants;
import com.galvedor.microservices.restfulexception.exception.CpgException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * Utility methods and constants for use by cert utilities.
 * 
 * 
 */
public class BaseCertUtil {

	private static final Logger LOG = LogManager.getLogger(BaseCertUtil.class);

	/**
	 * ENV values for which the keystore is read from the classpath. Any other value, including an
	 * unset ENV (null), selects the absolute file path.
	 */
	protected static final List<String> CLASS_PATH_ENV = Arrays.asList("test", "dev", "local", "sit");

	private static final String FAIL_INIT_KEY_ERR = "Failed to initialise the specified Keystore";
	private static final String FAIL_SIGN_ERR = "Failed to sign the plain text";
	private static final String FAIL_VERIFY_ERR = "Failed to verify the signature";
	private static final String NOSUCH_KEY_ERR = "Certificate alias is empty! Please check the configuration";

	/**
	 * keyStoreLocation must be non-blank even when the absolute path is the one used. A blank
	 * keyStorePasswd loads the store without a password whatever isEncPasswd says; otherwise an
	 * encrypted password is first decrypted with passwdSalt.
	 */
	public static KeyStore loadKeyStore(String keyStoreLocation, String keyStoreAbsoluteLocation, boolean isEncPasswd,
			String keyStorePasswd, String passwdSalt) {

		InputStream keyStoreStream = null;
		try {
			if (StringUtils.isBlank(keyStoreLocation)) {
				throw new CpgException("Key Store Location is not specified in the configuration");
			}

			final String env = System.getProperty("ENV");

			if (CLASS_PATH_ENV.contains(env)) {
				LOG.info("keyStoreLocation " + keyStoreLocation);
				keyStoreStream = BaseCertUtil.class.getClassLoader().getResourceAsStream(keyStoreLocation);
			} else {
				File keyStoreFile = new File(keyStoreAbsoluteLocation);

				if (!keyStoreFile.exists()) {
					throw new CpgException("Key Store Location does not exist. Please check the configuration");
				}

				keyStoreStream = new FileInputStream(keyStoreFile);
			}

			// Reached on the classpath branch when getResourceAsStream finds no resource and
			// returns null.
			if (keyStoreStream == null) {
				throw new CpgException("Key Store Location does not exist. Please check the configuration");
			}

			String decKeystorePasswd = isEncPasswd ? getDecryptedString(keyStorePasswd, passwdSalt)
					: keyStorePasswd;

			// Tests the raw input rather than the decrypted value. With isEncPasswd true and a
			// blank password, getDecryptedString has already logged an error and returned null
			// before this warning is logged.
			if (StringUtils.isBlank(keyStorePasswd)) {
				LOG.warn("Keystore password is not specified. Assuming that the keystore is not secured.");
				decKeystorePasswd = null;
			}
			KeyStore store = KeyStore.getInstance(SSLConstants.KEYSTORE_TYPE);
			// A decrypted password that comes back blank is also treated as no password.
			if (decKeystorePasswd == null || StringUtils.isBlank(decKeystorePasswd)) {
				store.load(keyStoreStream, null);
			} else {
				store.load(keyStoreStream, decKeystorePasswd.toCharArray());
			}

			return store;
		} catch (IOException ioe) {
			throw new CpgException(FAIL_INIT_KEY_ERR, ioe);
		} catch (NoSuchAlgorithmException nsae) {
			throw new CpgException(FAIL_INIT_KEY_ERR, nsae);
		} catch (CertificateException ce) {
			throw new CpgException(FAIL_INIT_KEY_ERR, ce);
		} catch (KeyStoreException kse) {
			throw new CpgException(FAIL_INIT_KEY_ERR, kse);
		} catch (SecurityException se) {
			throw new CpgException(FAIL_INIT_KEY_ERR, se);
		} finally {
			// closeQuietly accepts null, so this also runs when no stream was opened.
			IOUtils.closeQuietly(keyStoreStream);
		}
	}

	/**
	 * Gets a decrypted string.
	 * 
	 * @param encryptedString
	 * @return the decrypted string, or null if the input is blank
	 */
	public static String getDecryptedString(String encryptedString, String passwdSalt) {

		if (StringUtils.isBlank(encryptedString)) {
			LOG.error("Encrypted String is empty or Blank");
			return null;
		}
		// ClientCryptoUtil.decrypt removes as many leading characters as passwdSalt has from the
		// decrypted text.
		return ClientCryptoUtil.decrypt(encryptedString, passwdSalt);
	}

}
