package com.galvedor.microservices.core.utils;

import com.azure.identity.DefaultAzureCredentialBuilder;
import com.azure.security.keyvault.secrets.SecretClient;
import com.azure.security.keyvault.secrets.SecretClientBuilder;

/**
 * Reads secrets from Azure Key Vault with the default Azure credential chain.
 */
public final class AzureUtils {

	/**
	 * Only static access is intended.
	 */
	private AzureUtils() {}

	/**
	 * Returns the value of secretName in the vault https://keyVaultName.vault.azure.net.
	 */
	public static String getKey(String keyVaultName, String secretName) {
		SecretClient secretClient = new SecretClientBuilder()
				.vaultUrl("https://" + keyVaultName + ".vault.azure.net")
				.credential(new DefaultAzureCredentialBuilder().build())
				.buildClient();
		return secretClient.getSecret(secretName).getValue();
	}
}
