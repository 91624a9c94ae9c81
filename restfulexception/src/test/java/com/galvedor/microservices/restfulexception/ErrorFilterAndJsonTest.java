/*
 * Checks that ErrorExchangeFilter turns 404 and 500 replies into a NestedApiException and lets 200
 * and 302 through, and that JsonUtils round-trips ErrorPayload and wraps malformed JSON in
 * TransformationException. Each status case starts a JDK HttpServer on a free loopback port and
 * has it answer one fixed status and body. The call goes through a WebClient that carries the
 * filter built for that same URI, so the exception message can be matched against the URI. The
 * server is stopped however the call ends.
 */
package com.galvedor.microservices.restfulexception;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.core.type.TypeReference;
import com.galvedor.microservices.restfulentity.entity.common.ErrorPayload;
import com.galvedor.microservices.restfulexception.exception.NestedApiException;
import com.galvedor.microservices.restfulexception.exception.TransformationException;
import com.galvedor.microservices.restfulexception.filter.ErrorExchangeFilter;
import com.galvedor.microservices.restfulexception.util.JsonUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

class ErrorFilterAndJsonTest {

	/**
	 * A well-formed error envelope, so the 404 and 500 cases test the status itself and not a
	 * broken body.
	 */
	private static final String ERROR_ENVELOPE = "{\"result\":\"E\",\"error\":{\"code\":\"EUNK\",\"description\":\"x\"}}";

	private static int status(int code) throws Exception {
		return status(code, ERROR_ENVELOPE);
	}

	/** Answers with that status and body; an empty body is sent as none at all. */
	private static int status(int code, String text) throws Exception {
		// Port 0 lets the OS choose a free port, so tests never collide on a fixed one; the chosen
		// port is read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = text.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			// In HttpServer a length of -1 means no body at all, while 0 would mean a chunked body
			// of unknown length.
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/call";
			// The filter receives the same URI the request uses, which is what its exception
			// message reports.
			return WebClient.builder().filter(ErrorExchangeFilter.errorHandler(uri)).build().get().uri(uri)
					.exchangeToMono(response -> Mono.just(response.statusCode().value())).block();
		} finally {
			// Stopping in finally frees the port even when the filter makes block() throw.
			server.stop(0);
		}
	}

	@ParameterizedTest
	@CsvSource(value = { "404|" + ERROR_ENVELOPE, "500|" + ERROR_ENVELOPE, "500|''" }, delimiter = '|')
	void errorStatusesEndInNestedApiException(int code, String body) {
		// The port is random, so the message is matched with \d+ rather than a fixed port.
		assertThatThrownBy(() -> status(code, body)).isInstanceOf(NestedApiException.class)
				.hasMessageMatching("Exception encountered in http://127.0.0.1:\\d+/call");
	}

	@ParameterizedTest
	@ValueSource(ints = { 200, 302 })
	void otherStatusesPassThrough(int code) throws Exception {
		// Neither status is turned into an error, so the status the server sent comes back
		// unchanged.
		assertThat(status(code)).isEqualTo(code);
	}

	@Test
	void jsonUtilsRoundTripsAndWrapsMalformedJson() {
		ErrorPayload payload = new ErrorPayload();
		payload.setCode("VE");
		payload.setDescription("d");
		String json = JsonUtils.marshall(payload);
		// The expected string fixes both the field order and the absence of any other keys in the
		// output.
		assertThat(json).isEqualTo("{\"code\":\"VE\",\"description\":\"d\"}");
		assertThat(JsonUtils.unMarshallMap(json)).containsEntry("code", "VE").containsEntry("description", "d");
		assertThat(JsonUtils.unmarshallObject(json, new TypeReference<ErrorPayload>() {
		}).getDescription()).isEqualTo("d");
		List<ErrorPayload> list = JsonUtils.unmarshallListObject("[" + json + "," + json + "]", ErrorPayload.class);
		assertThat(list).hasSize(2).allSatisfy(p -> assertThat(p.getCode()).isEqualTo("VE"));
		// convert builds a typed object straight from a Map, without going through a JSON string
		// here.
		assertThat(JsonUtils.convert(Map.of("code", "ERNF"), ErrorPayload.class).getCode()).isEqualTo("ERNF");

		// Each parse entry point is expected to wrap the parser failure in TransformationException
		// instead of letting it escape as it is.
		assertThatThrownBy(() -> JsonUtils.unMarshallMap("{bad")).isInstanceOf(TransformationException.class);
		assertThatThrownBy(() -> JsonUtils.unmarshallObject("{bad", new TypeReference<ErrorPayload>() {
		})).isInstanceOf(TransformationException.class);
		assertThatThrownBy(() -> JsonUtils.unmarshallListObject("[bad", ErrorPayload.class))
				.isInstanceOf(TransformationException.class);
	}
}
