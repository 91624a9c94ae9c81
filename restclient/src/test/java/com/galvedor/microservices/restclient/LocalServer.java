/*
 * Lets tests register an Answer per path, point a client at url(path) and then inspect what was
 * received through calls. A single context at "/" handles every request: it records the call,
 * looks up the answer by path without the query, and replies.
 */
package com.galvedor.microservices.restclient;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A local HTTP server that records each call and answers with what is set for its path. */
class LocalServer {

	record Call(String method, String uri, Headers headers, String body) {
	}

	record Answer(int status, String contentType, String body) {
	}

	/**
	 * Concurrent collections because the handler runs on the server's dispatcher thread while the
	 * test thread reads and writes them.
	 */
	final List<Call> calls = new CopyOnWriteArrayList<>();
	final Map<String, Answer> answers = new ConcurrentHashMap<>();
	private final HttpServer server;

	LocalServer() throws IOException {
		// Port 0 lets the OS choose a free port; a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			calls.add(new Call(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
					exchange.getRequestHeaders(), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			// The lookup ignores the query, so "/vehicle?m=GET" and "/vehicle?m=PUT" share the
			// /vehicle answer; unregistered paths get 404 with the body "none".
			Answer answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Answer(404, "text/plain", "none"));
			byte[] body = answer.body().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", answer.contentType());
			// The body bytes are computed first so their exact length can go in the headers, which
			// must be sent before the body is written.
			exchange.sendResponseHeaders(answer.status(), body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	List<Call> calls(String path) {
		// Matches on the full URI including the query, so "/vehicle?m=GET" selects one variant
		// while "/envelope" matches every envelope call.
		return calls.stream().filter(c -> c.uri().startsWith(path)).toList();
	}

	void stop() {
		// A delay of 0 stops at once without waiting for exchanges still in progress.
		server.stop(0);
	}
}
