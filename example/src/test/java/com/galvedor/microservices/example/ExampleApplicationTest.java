/*
 * Starts the whole example on fixed port 18080 and drives it over HTTP, with an in-process SMTP
 * server receiving its mail. The test sends a mail, places an order that goes out through the REST
 * client and back into createProduct, and attempts a send to a malformed address. The final audit
 * listing must hold web, REST and batch rows, and the batch row comes from the job the application
 * runs at startup.
 */
package com.galvedor.microservices.example;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/** The example as its README runs it: GreenMail on 3025, the service calling itself for orders. */
@SpringBootTest(webEnvironment = WebEnvironment.DEFINED_PORT, properties = "server.port=18080")
class ExampleApplicationTest {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

	@Autowired
	private TestRestTemplate rest;

	private JsonNode post(String url, String json) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		return rest.postForObject(url, new HttpEntity<>(json, headers), JsonNode.class);
	}

	@Test
	void endpointsAnswerEnvelopesAndEveryCallIsAudited() throws Exception {
		// ${mail.subject} in the content is a template expression that the service renders against
		// the mail object.
		JsonNode sent = post("/api/notification/send", "{\"payload\":{\"to\":[\"ann@example.test\"],"
				+ "\"subject\":\"Shipped\",\"content\":\"<p>${mail.subject}</p>\",\"templateName\":\"t\"}}");
		assertThat(sent.get("result").asText()).isEqualTo("Y");
		assertThat(greenMail.getReceivedMessages()).singleElement().satisfies(m -> assertThat(m.getSubject()).isEqualTo("Shipped"));

		JsonNode order = post("/api/order/create", "{\"payload\":{\"item\":\"pen\",\"qty\":3}}");
		assertThat(order.get("result").asText()).isEqualTo("Y");
		// The order payload comes back unchanged after its round trip through createProduct.
		assertThat(order.get("payload").toString()).isEqualTo("{\"item\":\"pen\",\"qty\":3}");

		JsonNode bad = post("/api/notification/send", "{\"payload\":{\"to\":[\"a@@b\"],\"subject\":\"x\",\"content\":\"x\",\"templateName\":\"x\"}}");
		// The address a@@b makes the send fail, and the returned error envelope carries code EUNK.
		assertThat(bad.get("error").get("code").asText()).isEqualTo("EUNK");

		JsonNode audit = rest.getForObject("/api/audit", JsonNode.class);
		assertThat(audit.findValuesAsText("requestType")).contains("WEB", "REST", "BATCH");
	}
}
