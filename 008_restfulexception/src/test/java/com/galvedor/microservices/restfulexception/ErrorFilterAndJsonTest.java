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
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

class ErrorFilterAndJsonTest {

	/** Answers /{status} with that status and an error envelope. */
	private static int status(int code) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "{\"result\":\"E\",\"error\":{\"code\":\"EUNK\",\"description\":\"x\"}}"
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/call";
			return WebClient.builder().filter(ErrorExchangeFilter.errorHandler(uri)).build().get().uri(uri)
					.exchangeToMono(response -> Mono.just(response.statusCode().value())).block();
		} finally {
			server.stop(0);
		}
	}

	@ParameterizedTest
	@ValueSource(ints = { 404, 500 })
	void errorStatusesEndInNestedApiException(int code) {
		assertThatThrownBy(() -> status(code)).isInstanceOf(NestedApiException.class)
				.hasMessageMatching("Exception encountered in http://127.0.0.1:\\d+/call");
	}

	@ParameterizedTest
	@ValueSource(ints = { 200, 302 })
	void otherStatusesPassThrough(int code) throws Exception {
		assertThat(status(code)).isEqualTo(code);
	}

	@Test
	void jsonUtilsRoundTripsAndWrapsMalformedJson() {
		ErrorPayload payload = new ErrorPayload();
		payload.setCode("VE");
		payload.setDescription("d");
		String json = JsonUtils.marshall(payload);
		assertThat(json).isEqualTo("{\"code\":\"VE\",\"description\":\"d\"}");
		assertThat(JsonUtils.unMarshallMap(json)).containsEntry("code", "VE").containsEntry("description", "d");
		assertThat(JsonUtils.unmarshallObject(json, new TypeReference<ErrorPayload>() {
		}).getDescription()).isEqualTo("d");
		List<ErrorPayload> list = JsonUtils.unmarshallListObject("[" + json + "," + json + "]", ErrorPayload.class);
		assertThat(list).hasSize(2).allSatisfy(p -> assertThat(p.getCode()).isEqualTo("VE"));
		assertThat(JsonUtils.convert(Map.of("code", "ERNF"), ErrorPayload.class).getCode()).isEqualTo("ERNF");

		assertThatThrownBy(() -> JsonUtils.unMarshallMap("{bad")).isInstanceOf(TransformationException.class);
		assertThatThrownBy(() -> JsonUtils.unmarshallObject("{bad", new TypeReference<ErrorPayload>() {
		})).isInstanceOf(TransformationException.class);
		assertThatThrownBy(() -> JsonUtils.unmarshallListObject("[bad", ErrorPayload.class))
				.isInstanceOf(TransformationException.class);
	}
}
