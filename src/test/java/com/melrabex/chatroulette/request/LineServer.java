/*
 * A loopback HTTP server for request tests. Each call, on any path, records its raw query in
 * `queries` and answers 200 with the next queued line from `replies`, or with an empty body once
 * the queue runs out.
 */
package com.melrabex.chatroulette.request;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Answers each call with the next given line, for replies the stand-in never gives; keeps the queries. */
final class LineServer {

    final ConcurrentLinkedQueue<String> replies = new ConcurrentLinkedQueue<>();
    final List<String> queries = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer http;

    LineServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            // The raw query keeps its percent encoding, so tests compare text such as %2C as sent.
            queries.add(ex.getRequestURI().getRawQuery());
            final String line = replies.poll();
            final byte[] body = (line == null ? "" : line).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows.
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        http.start();
    }

    String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    void stop() {
        http.stop(0);
    }
}
