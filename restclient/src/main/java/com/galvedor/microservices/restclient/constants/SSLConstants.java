/*
 * Names of properties and fixed algorithm settings for client-side cryptography, signing and
 * keystores; most String values here are property keys to look up, not the settings themselves.
 */
package com.galvedor.microservices.restclient.constants;

public final class SSLConstants {
	
	private SSLConstants() {
		
	}
	
	public static final String CPG_PROPERTIES_FILE = "cpg.properties";
	
	public static final String CLIENT_CRYPTO_CHARSET = "clientCrypto.charset";

	public static final String CLIENT_CRYPTO_ALGORITHM_CIPHER = "clientCrypto.algorithm.cipher";

	public static final String CILENT_CRYPTO_SEED = "clientCrypto.seed";

	public static final String CLIENT_CRYPTO_SALT = "clientCrypto.salt";

	/**
	 * From here to SIGNATURE_ALGO the values are literal algorithm, provider and key-size settings
	 * rather than property keys.
	 */
	public static final String KEY_ALGORITHM = "AES";

	public static final String KEY_PROVIDER = "SunJCE";

	public static final String SPI_PROVIDER = "SHA1PRNG";

	public static final String PROVIDER = "SUN";

	public static final int KEY_SIZE = 256;

	public static final String SIGNATURE_ALGO = "SHA256withRSA";

	public static final String KEYSTORE_TYPE = "JKS";

	/**
	 * The esvc, cpg and ssl keystores are each described by three keys: an access entry, a
	 * location and a location.absolute variant. The esvc group also names two certificate aliases.
	 */
	public static final String ESVC_KEYSTORE_ACCESS = "esvc.keystore.psd";

	public static final String ESVC_KEYSTORE_LOCATION = "esvc.keystore.location";

	public static final String ESVC_KEYSTORE_LOCATION_ABSOLUTE = "esvc.keystore.location.absolute";

	public static final String ESVC_CERT_ALIAS = "esvc.cert.alias";
	
	public static final String ESVC_CPG_CERT_ALIAS = "esvc.cpg.cert.alias";

	public static final String CPG_KEYSTORE_ACCESS = "cpg.keystore.psd";

	public static final String CPG_KEYSTORE_LOCATION = "cpg.keystore.location";

	public static final String CPG_KEYSTORE_LOCATION_ABSOLUTE = "cpg.keystore.location.absolute";

	public static final String SSL_KEYSTORE_ACCESS = "ssl.keystore.psd";

	public static final String SSL_KEYSTORE_LOCATION = "ssl.keystore.location";

	public static final String SSL_KEYSTORE_LOCATION_ABSOLUTE = "ssl.keystore.location.absolute";

}
