/*
 * Boots a context whose subscription-key properties resolve through the key vault, then drives
 * ApimServiceHelper against a LocalServer. One test checks that the vault value ends up in the
 * outgoing header. The other checks that calls needing the empty intranet key fail validation with
 * a named message. The system properties set in start are JVM-wide and are not cleared in stop.
 */
package com.galvedor.microservices.restclient;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.galvedor.microservices.restclient.LocalServer.Answer;
import com.galvedor.microservices.restclient.LocalServer.Call;
import com.galvedor.microservices.restclient.model.TestApimResponse;
import com.galvedor.microservices.restclient.service.helper.ApimServiceHelper;
import com.galvedor.microservices.restfulexception.exception.ValidationException;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** Keys named by the properties are read from the key vault stand-in when keyVaultName is set. */
@SpringBootTest(properties = { "keyVaultName=testvault", "internet.apim.subscriptionKey=internet-secret",
		"intranet.apim.subscriptionKey=" })
class KeyVaultHelperTest {

	// Static because it is created in the static BeforeAll and shared by both tests.
	private static LocalServer server;

	@Autowired
	private ApimServiceHelper apimServiceHelper;

	@BeforeAll
	static void start() throws Exception {
		// The Azure SDK reads this property to choose its HTTP client implementation, so vault
		// lookups go to the named provider class.
		System.setProperty("AZURE_HTTP_CLIENT_IMPLEMENTATION", "com.galvedor.microservices.stubs.KeyVaultStubHttpClientProvider");
		// The value the test expects in place of the property value "internet-secret".
		System.setProperty("keyvault.secret.internet-secret", "key-from-vault");
		server = new LocalServer();
		// Envelope with result Y; the payload is mapped into TestApimResponse by the helper.
		server.answers.put("/envelope", new Answer(200, "application/json", "{\"result\":\"Y\",\"payload\":{\"vehicleType\":\"van\"}}"));
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void subscriptionKeyComesFromTheVault() throws Exception {
		// In this direction the internet key is sent as the subscription key, and its property
		// value is resolved through the vault before use.
		assertThat(apimServiceHelper.sendToIntranetFromInternetApim("{}", server.url("/envelope"), TestApimResponse.class)
				.getPayload().getVehicleType()).isEqualTo("van");
		Call call = server.calls("/envelope").get(0);
		assertThat(call.headers().getFirst("Ocp-Apim-Subscription-Key")).isEqualTo("key-from-vault");
		// The intranet key property is empty, so no intranet header is added on this call.
		assertThat(call.headers()).doesNotContainKey("Intranet-apim-subscription-key");
	}

	@Test
	void missingKeysAreValidationErrors() {
		// Both calls below need the intranet key, so both fail with the same message.
		String missing = "The key 'intranet.apim.subscriptionKey' is missing in the properties file!";
		assertThatThrownBy(() -> apimServiceHelper.sendToInternetFromIntranetApim(Map.of(), server.url("/envelope"),
				TestApimResponse.class)).isInstanceOf(ValidationException.class).hasMessage(missing);
		// Validation fails before the URL matters, so no answer for /egrid is registered.
		assertThatThrownBy(() -> apimServiceHelper.sendMessageToEgrid("<m/>", "S", "R", "M", "A", server.url("/egrid")))
				.isInstanceOf(ValidationException.class).hasMessage(missing);
		assertThat(server.calls).isEmpty();
	}
}
