/*
 * STAND-IN for Azure Key Vault, which can't be reached here. Registered as an azure-core
 * HttpClientProvider, it replaces the network under the real Azure SDK: a GET of
 * https://<vault>.vault.azure.net/secrets/<name>[/<version>] is answered with {"value": ..., "id": ...}
 * from the system property "keyvault.secret.<name>", and with 404 when no such property is set.
 * Where azure-core-http-netty is on the classpath too, select this one with
 * AZURE_HTTP_CLIENT_IMPLEMENTATION=com.galvedor.microservices.stubs.KeyVaultStubHttpClientProvider
 * (an environment variable or a system property).
 */
package com.galvedor.microservices.stubs;

import com.azure.core.http.HttpClient;
import com.azure.core.http.HttpClientProvider;
import com.azure.core.http.HttpHeaderName;
import com.azure.core.http.HttpHeaders;
import com.azure.core.http.HttpRequest;
import com.azure.core.http.HttpResponse;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class KeyVaultStubHttpClientProvider implements HttpClientProvider {

    private static final Pattern SECRET_PATH = Pattern.compile("/secrets/([^/]+)(/.*)?");

    @Override
    public HttpClient createInstance() {
        // Every request gets an answer from the secret's property whatever its HTTP method, so a
        // set or delete reads like a get; Key Vault treats those methods differently.
        return request -> Mono.just(answer(request));
    }

    private static HttpResponse answer(HttpRequest request) {
        Matcher matcher = SECRET_PATH.matcher(request.getUrl().getPath());
        // The optional version segment is matched but ignored, so every version of a secret gives
        // the same value, unlike Key Vault, which returns the version asked for.
        String value = matcher.matches() ? System.getProperty("keyvault.secret." + matcher.group(1)) : null;
        if (value == null) {
            return new StubResponse(request, 404,
                    "{\"error\":{\"code\":\"SecretNotFound\",\"message\":\"No secret at " + json(request.getUrl().getPath()) + "\"}}");
        }
        // The id always ends in the fixed segment "stub", where Key Vault gives the secret's real
        // version identifier.
        String id = request.getUrl().getProtocol() + "://" + request.getUrl().getHost() + "/secrets/" + matcher.group(1) + "/stub";
        return new StubResponse(request, 200, "{\"value\":\"" + json(value) + "\",\"id\":\"" + json(id) + "\"}");
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static final class StubResponse extends HttpResponse {
        private final int status;
        private final byte[] body;
        private final HttpHeaders headers = new HttpHeaders().set(HttpHeaderName.CONTENT_TYPE, "application/json");

        StubResponse(HttpRequest request, int status, String body) {
            super(request);
            this.status = status;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public int getStatusCode() {
            return status;
        }

        @Override
        public String getHeaderValue(String name) {
            return headers.getValue(HttpHeaderName.fromString(name));
        }

        @Override
        public HttpHeaders getHeaders() {
            return headers;
        }

        @Override
        public Flux<ByteBuffer> getBody() {
            return Flux.defer(() -> Flux.just(ByteBuffer.wrap(body)));
        }

        @Override
        public Mono<byte[]> getBodyAsByteArray() {
            return Mono.just(body);
        }

        @Override
        public Mono<String> getBodyAsString() {
            return Mono.just(new String(body, StandardCharsets.UTF_8));
        }

        @Override
        public Mono<String> getBodyAsString(Charset charset) {
            return Mono.just(new String(body, charset));
        }
    }
}
