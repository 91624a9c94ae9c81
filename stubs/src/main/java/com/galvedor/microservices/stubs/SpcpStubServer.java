/*
 * STAND-IN for the SPCP sign-in server, which can't be reached here. A small HTTP server that
 * answers every connect POST, whatever its path, with {"code": <a code it makes>, "state": <the
 * posted state>} as JSON. Start it with: java -cp stubs/target/classes
 * com.galvedor.microservices.stubs.SpcpStubServer <port>
 */
package com.galvedor.microservices.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class SpcpStubServer {

    private SpcpStubServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8089");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String state = "";
            for (String field : form.split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2 && "state".equals(URLDecoder.decode(pair[0], StandardCharsets.UTF_8))) {
                    state = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
                }
            }
            int status = "POST".equals(exchange.getRequestMethod()) ? 200 : 405;
            byte[] body = (status == 200 ? "{\"code\":\"" + UUID.randomUUID() + "\",\"state\":\""
                    + state.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}" : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("SPCP stand-in listening on http://127.0.0.1:" + port);
    }
}
