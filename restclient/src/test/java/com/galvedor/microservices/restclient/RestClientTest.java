/*
 * Drives ApimService, ApimServiceHelper and SpcpApiService against one LocalServer. For each call
 * it checks what the server received and the AuditMsg row stored under the call's URL. The server
 * is created when the class loads, so its random port is known when DynamicPropertySource points
 * spcpConnectUrl at it before the context starts. Tests give URLs distinct query strings so that
 * calls(path) and row(url) pick out their own entries, even though the server and the audit store
 * are shared across tests.
 */
package com.galvedor.microservices.restclient;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.galvedor.microservices.core.manager.AuditMsgManager;
import com.galvedor.microservices.core.model.AuditMsg;
import com.galvedor.microservices.restclient.LocalServer.Answer;
import com.galvedor.microservices.restclient.LocalServer.Call;
import com.galvedor.microservices.restclient.model.ApiBaseHeader;
import com.galvedor.microservices.restclient.model.ApiBaseRequest;
import com.galvedor.microservices.restclient.model.SpcpBaseRequest;
import com.galvedor.microservices.restclient.model.SpcpBaseResponse;
import com.galvedor.microservices.restclient.model.TestApimResponse;
import com.galvedor.microservices.restclient.service.ApimService;
import com.galvedor.microservices.restclient.service.SpcpApiService;
import com.galvedor.microservices.restclient.service.helper.ApimServiceHelper;
import com.galvedor.microservices.restfulentity.entity.common.BaseResponse;
import com.galvedor.microservices.restfulexception.exception.NestedApiException;
import com.galvedor.microservices.restfulexception.exception.ValidationException;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.client.ResourceAccessException;

@SpringBootTest
class RestClientTest {

	static final String VEHICLE = "{\"vehicleType\":\"car\",\"maxSpeed\":200,\"avgSpeed\":80,\"speedUnit\":\"kmh\"}";
	/**
	 * The static initialiser runs before the property source needs the URL; because it cannot
	 * throw checked exceptions, newServer wraps the IOException.
	 */
	static final LocalServer SERVER = newServer();

	@Autowired
	private ApimService apimService;
	@Autowired
	private ApimServiceHelper apimServiceHelper;
	@Autowired
	private SpcpApiService spcpApiService;
	@Autowired
	private AuditMsgManager auditMsgManager;

	static LocalServer newServer() {
		try {
			LocalServer server = new LocalServer();
			server.answers.put("/vehicle", new Answer(200, "application/json", VEHICLE));
			server.answers.put("/envelope", new Answer(200, "application/json", "{\"result\":\"Y\",\"payload\":" + VEHICLE + "}"));
			server.answers.put("/egrid", new Answer(200, "text/plain", "OK"));
			server.answers.put("/bad", new Answer(400, "application/json", "{\"error\":\"bad\"}"));
			server.answers.put("/down", new Answer(503, "application/json", "{\"error\":\"down\"}"));
			server.answers.put("/spcp", new Answer(200, "application/json", "{\"code\":\"c1\",\"state\":\"st\",\"id_token\":\"tok\"}"));
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@DynamicPropertySource
	static void spcpUrl(DynamicPropertyRegistry registry) {
		// The supplier is evaluated when the property is read, giving a URL that includes the
		// server's chosen port.
		registry.add("spcpConnectUrl", () -> SERVER.url("/spcp"));
	}

	@AfterAll
	static void stop() {
		SERVER.stop();
	}

	private AuditMsg row(String url) {
		// Exact match on the full URL including the query; orElseThrow fails the test when no row
		// was written for that URL.
		return auditMsgManager.retrieveAllAuditMsg().stream().filter(m -> url.equals(m.getUrl())).findFirst().orElseThrow();
	}

	private static ApiBaseRequest<Object> request(HttpMethod method, String url) {
		ApiBaseRequest<Object> request = new ApiBaseRequest<>();
		// The extra header's value is the integer 1, which reaches the server and the audit row as
		// the string "1".
		request.setBaseHeader(ApiBaseHeader.builder().subscriptionKey("sub-key").additionalHeaders(Map.of("X-Extra", 1)).build());
		request.setHttpMethod(method);
		request.setRequestURL(url);
		request.setPayload(Map.of("id", "S1234567D"));
		return request;
	}

	@ParameterizedTest
	@ValueSource(strings = { "GET", "POST", "PUT" })
	void sendsAndAuditsEachCallInOneRestRow(String method) throws Exception {
		String url = SERVER.url("/vehicle?m=" + method);
		// One parameterised case for each HTTP method, each with its own query string so each gets
		// its own audit row.
		TestApimResponse response = apimService.send(request(HttpMethod.valueOf(method), url), TestApimResponse.class);

		assertThat(response.getVehicleType()).isEqualTo("car");
		assertThat(response.getMaxSpeed()).isEqualTo(200);
		Call call = SERVER.calls("/vehicle?m=" + method).get(0);
		assertThat(call.method()).isEqualTo(method);
		assertThat(call.headers().getFirst("Ocp-Apim-Subscription-Key")).isEqualTo("sub-key");
		assertThat(call.headers().getFirst("X-Extra")).isEqualTo("1");
		// GET sends no body even though a payload is set; POST and PUT send it as JSON.
		assertThat(call.body()).isEqualTo("GET".equals(method) ? "" : "{\"id\":\"S1234567D\"}");
		AuditMsg row = row(url);
		assertThat(row.getRequestType()).isEqualTo("REST");
		assertThat(row.getOperation()).isEqualTo(method);
		assertThat(row.getRequestMsg()).isEqualTo("{\"id\":\"S1234567D\"}");
		// The subscription key is replaced by "[REMOVED]" in the audited headers, while other
		// headers keep their values.
		assertThat(row.getRequestHeaders()).isEqualTo("{\"Ocp-Apim-Subscription-Key\":\"[REMOVED]\",\"X-Extra\":\"1\"}");
		assertThat(row.getResponseMsg()).isEqualTo(VEHICLE);
	}

	@Test
	void clientErrorEndsInNestedApiExceptionAndIsAudited() {
		String url = SERVER.url("/bad");
		assertThatThrownBy(() -> apimService.send(request(HttpMethod.POST, url), TestApimResponse.class))
				.isInstanceOf(NestedApiException.class).hasMessage("API call returns 400 BAD_REQUEST status code.");
		// Exactly one call reached the server, so a 4xx response is not retried.
		assertThat(SERVER.calls("/bad")).hasSize(1);
		// Failed calls are audited as "StatusCode = <code> <reason>, Message = <body>".
		assertThat(row(url).getResponseMsg()).isEqualTo("StatusCode = 400 BAD_REQUEST, Message = {\"error\":\"bad\"}");
	}

	@Test
	void serverErrorIsRetriedThreeTimesThenFails() {
		String url = SERVER.url("/down");
		assertThatThrownBy(() -> apimService.send(request(HttpMethod.GET, url), TestApimResponse.class))
				.isInstanceOf(NestedApiException.class).hasMessage("API call returns 503 SERVICE_UNAVAILABLE status code.");
		// Four calls in total: the first attempt and three retries for the 5xx status.
		assertThat(SERVER.calls("/down")).hasSize(4);
		assertThat(row(url).getResponseMsg()).isEqualTo("StatusCode = 503 SERVICE_UNAVAILABLE, Message = {\"error\":\"down\"}");
	}

	@Test
	void rejectedRequestsLeaveNoAuditRow() {
		// Counting rows before and after shows that validation failures write no audit row.
		int rows = auditMsgManager.retrieveAllAuditMsg().size();
		// Each entry maps the expected message to a change that breaks one field of an otherwise
		// valid request; an empty subscription key counts as missing, as null does.
		Map<String, Consumer<ApiBaseRequest<Object>>> breaks = Map.of(
				"APIM Header is missing!", r -> r.setBaseHeader(null),
				"APIM Subscription Key is missing in the header!", r -> r.getBaseHeader().setSubscriptionKey(""),
				"APIM HTTP Method[GET|POST|etc] is missing!", r -> r.setHttpMethod(null),
				"APIM RequestURL is missing!", r -> r.setRequestURL(null));
		breaks.forEach((message, change) -> {
			// A fresh request for each case, so the changes do not build on one another whatever
			// order Map.of gives.
			ApiBaseRequest<Object> request = request(HttpMethod.GET, SERVER.url("/vehicle"));
			change.accept(request);
			assertThatThrownBy(() -> apimService.send(request, String.class)).isInstanceOf(ValidationException.class)
					.hasMessage(message);
		});
		assertThat(auditMsgManager.retrieveAllAuditMsg()).hasSize(rows);
	}

	@Test
	void helperSendsBetweenIntranetAndInternetWithKeysFromProperties() throws Exception {
		// The Map payload is sent as the JSON body {"a":1} and the reply is read into a
		// BaseResponse envelope.
		BaseResponse<TestApimResponse> out = apimServiceHelper.sendToInternetFromIntranetApim(Map.of("a", 1),
				SERVER.url("/envelope?to=internet"), TestApimResponse.class);
		assertThat(out.getResult()).isEqualTo("Y");
		assertThat(out.getPayload().getVehicleType()).isEqualTo("car");
		Call call = SERVER.calls("/envelope?to=internet").get(0);
		// From intranet to internet, the standard subscription header carries the intranet key and
		// Internet-Apim-Subscription-Key carries the internet key.
		assertThat(call.headers().getFirst("Ocp-Apim-Subscription-Key")).isEqualTo("intranet-key");
		assertThat(call.headers().getFirst("Internet-Apim-Subscription-Key")).isEqualTo("internet-key");
		assertThat(call.headers().getFirst("Content-Type")).isEqualTo("application/json");
		assertThat(call.body()).isEqualTo("{\"a\":1}");
		// Neither key value appears in the audited headers.
		assertThat(row(SERVER.url("/envelope?to=internet")).getRequestHeaders()).doesNotContain("intranet-key", "internet-key");

		// A String payload is sent as it is, not quoted again as a JSON string.
		BaseResponse<TestApimResponse> in = apimServiceHelper.sendToIntranetFromInternetApim("{\"b\":2}",
				SERVER.url("/envelope?to=intranet"), TestApimResponse.class);
		assertThat(in.getPayload().getSpeedUnit()).isEqualTo("kmh");
		call = SERVER.calls("/envelope?to=intranet").get(0);
		// The reverse direction swaps the roles: the internet key goes in the standard header and
		// the intranet key in its own header.
		assertThat(call.headers().getFirst("Ocp-Apim-Subscription-Key")).isEqualTo("internet-key");
		assertThat(call.headers().getFirst("Intranet-Apim-Subscription-Key")).isEqualTo("intranet-key");
		assertThat(call.body()).isEqualTo("{\"b\":2}");
	}

	@Test
	void helperSendsXmlToEgridWithQueryParameters() throws Exception {
		apimServiceHelper.sendMessageToEgrid("<msg/>", "SVC", "R1", "M1", "A1", SERVER.url("/egrid"));
		Call call = SERVER.calls("/egrid").get(0);
		// Arguments map to query parameters in this order: R1 to RequestNumber, M1 to MailNumber,
		// SVC to SubjectID, A1 to AggregateNumber; DataLength is 6, the length of "<msg/>".
		assertThat(call.uri()).isEqualTo("/egrid?RequestNumber=R1&MailNumber=M1&SubjectID=SVC&DataLength=6&AggregateNumber=A1");
		assertThat(call.headers().getFirst("Content-Type")).isEqualTo("application/xml");
		assertThat(call.headers().getFirst("Ocp-Apim-Subscription-Key")).isEqualTo("intranet-key");
		// The egrid key goes in its own header, alongside the intranet key.
		assertThat(call.headers().getFirst("Egrid-Apim-Subscription-Key")).isEqualTo("egrid-key");
		assertThat(call.body()).isEqualTo("<msg/>");
	}

	private static SpcpBaseRequest.SpcpBaseRequestBuilder spcp() {
		// A complete valid request; each validation case overrides one field of it.
		return SpcpBaseRequest.builder().clientId("cid").redirectUri("http://cb/x").state("st").nonce("n1")
				.responseType("code").responseMode("form_post").spEsvcId("S1234567D");
	}

	@Test
	void spcpConnectPostsAFormAndAuditsAnInterfaceRow() throws Exception {
		SpcpBaseResponse response = spcpApiService.connectSpcp(spcp().build());

		assertThat(response.getCode()).isEqualTo("c1");
		assertThat(response.getState()).isEqualTo("st");
		assertThat(response.getIdToken()).isEqualTo("tok");
		Call call = SERVER.calls("/spcp").get(0);
		assertThat(call.headers().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded");
		// The form mixes snake_case and camelCase field names, and the redirect URI is
		// percent-encoded.
		assertThat(call.body().split("&")).contains("client_id=cid", "redirect_uri=http%3A%2F%2Fcb%2Fx", "state=st",
				"nonce=n1", "responseType=code", "responseMode=form_post", "sp_esvcId=S1234567D");
		AuditMsg row = row(SERVER.url("/spcp"));
		assertThat(row.getRequestType()).isEqualTo("INTERFACE");
		assertThat(row.getOperation()).isEqualTo("POST");
		// The audited form masks the ID; here S1234567D is stored as Sxxxx567D.
		assertThat(row.getRequestMsg()).contains("sp_esvcId=Sxxxx567D").doesNotContain("S1234567D");
		assertThat(row.getResponseMsg()).isEqualTo("{\"code\":\"c1\",\"state\":\"st\",\"id_token\":\"tok\"}");
	}

	@Test
	void spcpConnectFailureReachesTheCallerAndIsAudited() throws Exception {
		String url;
		// The port is closed when the try block ends, so a connection to it is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			url = "http://127.0.0.1:" + closed.getLocalPort() + "/spcp";
		}
		// The private field is swapped through reflection and restored in finally, so later tests
		// still reach the local server even if the assertion fails.
		ReflectionTestUtils.setField(spcpApiService, "spcpConnectUrl", url);
		try {
			// The connection failure reaches the caller as Spring's ResourceAccessException, not
			// wrapped in another type.
			assertThatThrownBy(() -> spcpApiService.connectSpcp(spcp().build())).isInstanceOf(ResourceAccessException.class);
		} finally {
			ReflectionTestUtils.setField(spcpApiService, "spcpConnectUrl", SERVER.url("/spcp"));
		}
		// With no response received, the audit row stores "NA" as the response.
		assertThat(row(url).getResponseMsg()).isEqualTo("NA");
	}

	@Test
	void spcpConnectValidatesEachField() {
		// An empty state counts as missing, just as a null field does.
		Map<String, SpcpBaseRequest> requests = Map.of(
				"SPCP ClientId is missing!", spcp().clientId(null).build(),
				"Request State is missing!", spcp().state("").build(),
				"Request NONCE is missing!", spcp().nonce(null).build(),
				"Response Type(code|id_token) is missing!", spcp().responseType(null).build(),
				"Response mode is missing!", spcp().responseMode(null).build());
		requests.forEach((message, request) -> assertThatThrownBy(() -> spcpApiService.connectSpcp(request))
				.isInstanceOf(ValidationException.class).hasMessage(message));
		// The snapshot may hold at most the one call made by the success test; none of the
		// validation failures add a call.
		assertThat(List.copyOf(SERVER.calls("/spcp"))).hasSizeLessThanOrEqualTo(1);
	}
}
