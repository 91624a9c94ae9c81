/*
 * Checks three static helpers without a Spring context: ClientCryptoUtil's salted encrypt and
 * decrypt, BaseCertUtil.loadKeyStore in its classpath and absolute-path modes, and the format of
 * HttpUtils nonces. The keystore tests depend on the ENV system property, which is JVM-wide, so it
 * is cleared after every test.
 */
package com.galvedor.microservices.restclient;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.galvedor.microservices.restclient.util.BaseCertUtil;
import com.galvedor.microservices.restclient.util.ClientCryptoUtil;
import com.galvedor.microservices.restclient.util.HttpUtils;
import com.galvedor.microservices.restfulexception.exception.CpgException;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CertAndCryptoTest {

	private static final String KEYSTORE = "test-keystore.jks";
	/**
	 * Resolves the same keystore file against the working directory so loadKeyStore can be given
	 * an absolute path; appending ".missing" gives a path that does not exist.
	 */
	private static final String ABSOLUTE = new File("src/test/resources/" + KEYSTORE).getAbsolutePath();

	@AfterEach
	void clearEnv() {
		// Without this, the "sit" value set in one test would still be set for the absolute-path
		// test that follows.
		System.clearProperty("ENV");
	}

	@Test
	void encryptDecryptRoundTripWithSalt() {
		String cipher = ClientCryptoUtil.encrypt("changeit", "salt");
		// The same text and salt give the same cipher twice, so encryption is deterministic for a
		// given salt, and the cipher differs from the plain text.
		assertThat(cipher).isNotEqualTo("changeit").isEqualTo(ClientCryptoUtil.encrypt("changeit", "salt"));
		assertThat(ClientCryptoUtil.decrypt(cipher, "salt")).isEqualTo("changeit");
		// A string that encrypt did not produce must surface as CpgException rather than a
		// lower-level crypto exception.
		assertThatThrownBy(() -> ClientCryptoUtil.decrypt("bm90IGEgY2lwaGVy", "salt")).isInstanceOf(CpgException.class);
	}

	@Test
	void loadsKeyStoreFromClasspathInTestEnvironments() throws Exception {
		System.setProperty("ENV", "sit");
		// With ENV=sit and a null path, the name is found on the classpath; false means the
		// password is passed in plain text.
		assertThat(BaseCertUtil.loadKeyStore(KEYSTORE, null, false, "changeit", null).containsAlias("esvc")).isTrue();
		// Under ENV=sit a name not on the classpath fails with the location message even though a
		// valid absolute path is supplied.
		assertThatThrownBy(() -> BaseCertUtil.loadKeyStore("missing.jks", ABSOLUTE, false, "changeit", null))
				.isInstanceOf(CpgException.class).hasMessage("Key Store Location does not exist. Please check the configuration");
	}

	@Test
	void loadsKeyStoreFromAbsolutePathWithEncryptedPassword() throws Exception {
		String encrypted = ClientCryptoUtil.encrypt("changeit", "pepper");
		// True tells loadKeyStore to decrypt the password with the same salt, "pepper", before
		// opening the store.
		assertThat(BaseCertUtil.loadKeyStore(KEYSTORE, ABSOLUTE, true, encrypted, "pepper").containsAlias("esvc")).isTrue();
		assertThatThrownBy(() -> BaseCertUtil.loadKeyStore(KEYSTORE, ABSOLUTE + ".missing", false, "changeit", null))
				.isInstanceOf(CpgException.class).hasMessage("Key Store Location does not exist. Please check the configuration");
		// A wrong password gives a different message from a missing file, so callers can tell the
		// two apart.
		assertThatThrownBy(() -> BaseCertUtil.loadKeyStore(KEYSTORE, ABSOLUTE, false, "wrong", null))
				.isInstanceOf(CpgException.class).hasMessage("Failed to initialise the specified Keystore");
		// A blank name counts as not specified, even with a valid path.
		assertThatThrownBy(() -> BaseCertUtil.loadKeyStore(" ", ABSOLUTE, false, "changeit", null))
				.isInstanceOf(CpgException.class).hasMessage("Key Store Location is not specified in the configuration");
	}

	@Test
	void nonceIsPrefixTimestampAndFourDigits() {
		// Prefix followed by 18 digits, split as a 14-digit timestamp and 4 further digits, for
		// example N + 20240101120000 + 0042.
		assertThat(HttpUtils.generateRandomNonce("N")).matches("N\\d{14}\\d{4}");
	}
}
