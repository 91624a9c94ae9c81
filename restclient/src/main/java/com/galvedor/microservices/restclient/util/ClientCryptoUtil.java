/*
 * Encrypts and decrypts strings with a symmetric key that is regenerated on every call by a
 * KeyGenerator drawing from a SecureRandom seeded with configured bytes. The cipher
 * transformation, charset and seed are read once from ClientPropertiesUtil when the class is
 * initialised. encrypt prefixes the salt to the plain text and Base64-encodes the cipher output;
 * decrypt reverses this and drops as many leading characters as the salt has. Text encrypted by
 * one call can be decrypted by another only if key generation yields the same key for the same
 * seed.
 */
package com.galvedor.microservices.restclient.util;

import com.galvedor.microservices.restclient.constants.SSLConstants;
import com.galvedor.microservices.restfulexception.exception.CpgException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.hc.client5.http.utils.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is to contain a collection of utility methods that provide
 * cryptographic services.
 */
public class ClientCryptoUtil {

	private static final Logger logger = LogManager.getLogger(ClientCryptoUtil.class);
	private static ClientCryptoUtil instance;
	/**
	 * These values are resolved during class initialisation. If the seed property is absent,
	 * getProperty returns null and getBytes throws, so the class cannot be initialised.
	 */
	private static final String CLIENT_CRYPTO_CHARSET = ClientPropertiesUtil.getProperty(SSLConstants.CLIENT_CRYPTO_CHARSET);
	private static final String CLIENT_CRYPTO_ALGORITHM_CIPHER = ClientPropertiesUtil
			.getProperty(SSLConstants.CLIENT_CRYPTO_ALGORITHM_CIPHER);
	private static final byte[] CLIENT_CRYPTO_SEED = ClientPropertiesUtil.getProperty(SSLConstants.CILENT_CRYPTO_SEED)
			.getBytes(StandardCharsets.UTF_8);

	/**
	 * Return a unique instance of this class.
	 * 
	 * @return the shared instance
	 */
	private static ClientCryptoUtil getInstance() {
		if (instance == null) {
			synchronized (ClientCryptoUtil.class) {
				instance = new ClientCryptoUtil();
			}
		}

		return instance;
	}

	/**
	 * Get a secret key specification.
	 * 
	 * @return the AES key derived from the configured seed
	 */
	private SecretKeySpec getSecretKeySpec() {
		SecretKey oSecretKey = null;
		SecretKeySpec oSecretKeySpec = null;

		try {
			// The random source is seeded before the KeyGenerator draws from it, so the seed bytes
			// feed key generation. Nothing is cached, so every encrypt and decrypt repeats this.
			SecureRandom oSecureRandom = SecureRandom.getInstance(SSLConstants.SPI_PROVIDER, SSLConstants.PROVIDER);
			oSecureRandom.setSeed(CLIENT_CRYPTO_SEED);
			KeyGenerator oKeyGenerator = KeyGenerator.getInstance(SSLConstants.KEY_ALGORITHM, SSLConstants.KEY_PROVIDER);
			oKeyGenerator.init(SSLConstants.KEY_SIZE, oSecureRandom);
			oSecretKey = oKeyGenerator.generateKey();
			byte[] bytes = oSecretKey.getEncoded();
			// Rewrapping the encoded bytes gives a SecretKeySpec under the configured key
			// algorithm, which is what Cipher.init receives.
			oSecretKeySpec = new SecretKeySpec(bytes, SSLConstants.KEY_ALGORITHM);
		} catch (final IllegalArgumentException iae) {
			throw new CpgException("Unable to generate secret key", iae);
		} catch (final NoSuchAlgorithmException nsae) {
			throw new CpgException("Unable to generate secret key", nsae);
		} catch (final NoSuchProviderException nspe) {
			throw new CpgException("Unable to generate secret key", nspe);
		}

		return oSecretKeySpec;
	}

	/**
	 * Encrypt into cipher text.
	 * 
	 * @param psPlainText
	 * @return the Base64-encoded cipher text
	 */
	public static String encrypt(final String psPlainText, final String psSalt) {
		String sCipherText = "";

		try {
			SecretKeySpec oSecretKeySpec = getInstance().getSecretKeySpec();
			Cipher oCipher = Cipher.getInstance(CLIENT_CRYPTO_ALGORITHM_CIPHER);
			oCipher.init(Cipher.ENCRYPT_MODE, oSecretKeySpec);
			// The salt is prepended, not mixed in: salt "ab" and plain text "pw" encrypt the
			// string "abpw" in the configured charset.
			byte[] bArrCipherText = oCipher.doFinal((psSalt + psPlainText).getBytes(CLIENT_CRYPTO_CHARSET));
			// Base64 turns the cipher bytes into text, and decrypt decodes it back before
			// decrypting.
			sCipherText = Base64.encodeBase64String(bArrCipherText);
			logger.debug("Encrypted string is [" + sCipherText + "], enclosed within square brackets");
		} catch (final NoSuchAlgorithmException nsae) {
			throw new CpgException("Unable to encrypt the plain text", nsae);
		} catch (final NoSuchPaddingException nspe) {
			throw new CpgException("Unable to encrypt the plain text", nspe);
		} catch (final InvalidKeyException ike) {
			throw new CpgException("Unable to encrypt the plain text", ike);
		} catch (final UnsupportedEncodingException uee) {
			throw new CpgException("Unable to encrypt the plain text", uee);
		} catch (final IllegalBlockSizeException ibse) {
			throw new CpgException("Unable to encrypt the plain text", ibse);
		} catch (final BadPaddingException bpe) {
			throw new CpgException("Unable to encrypt the plain text", bpe);
		}

		return sCipherText;
	}

	/**
	 * Decrypt into plain text.
	 * 
	 * @param psCipherText
	 * @return the plain text with the salt prefix removed
	 */
	public static String decrypt(final String psCipherText, final String psSalt) {
		String sPlainText = "";

		try {
			SecretKeySpec oSecretKeySpec = getInstance().getSecretKeySpec();
			Cipher oCipher = Cipher.getInstance(CLIENT_CRYPTO_ALGORITHM_CIPHER);
			oCipher.init(Cipher.DECRYPT_MODE, oSecretKeySpec);
			byte[] bArrDecodedText = Base64.decodeBase64(psCipherText);
			byte[] bArrPlainText = oCipher.doFinal(bArrDecodedText);
			// Only the salt's length is used: decrypting to "abpw" with salt "ab" (length 2)
			// yields "pw", and the prefix is never compared with the salt. Plain text shorter than
			// the salt makes substring throw StringIndexOutOfBoundsException, which none of the
			// catches below handle.
			sPlainText = (new String(bArrPlainText, CLIENT_CRYPTO_CHARSET)).substring(psSalt.length());
			logger.debug("Decrypted string of length [" + sPlainText.length() + "]");
		} catch (final NoSuchAlgorithmException nsae) {
			// Each checked failure is wrapped in a CpgException with the same message, keeping the
			// original as the cause.
			throw new CpgException("Unable to decrypt the cipher text", nsae);
		} catch (final NoSuchPaddingException nspe) {
			throw new CpgException("Unable to decrypt the cipher text", nspe);
		} catch (final InvalidKeyException ike) {
			throw new CpgException("Unable to decrypt the cipher text", ike);
		} catch (final UnsupportedEncodingException uee) {
			throw new CpgException("Unable to decrypt the cipher text", uee);
		} catch (final IllegalBlockSizeException ibse) {
			throw new CpgException("Unable to decrypt the cipher text", ibse);
		} catch (final BadPaddingException bpe) {
			throw new CpgException("Unable to decrypt the cipher text", bpe);
		}

		return sPlainText;
	}
}
