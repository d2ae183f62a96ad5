package com.talridex.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the web servers the app's HTTP requests go to (and for the WAP proxy, which gets
 * the absolute URI in the request line): an HTTP server on loopback that keeps every request it
 * gets and answers 200 with a "Server" header and a body telling the method and body it got.
 */
public final class WebServer {

    /** One request as the server got it. */
    public static final class Request {
        public final String method;
        public final String uri;
        public final Headers headers;
        public final String body;

        Request(String method, String uri, Headers headers, String body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    private final HttpServer server;

    public WebServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            requests.add(new Request(exchange.getRequestMethod(),
                    exchange.getRequestURI().toString(), exchange.getRequestHeaders(), body));
            byte[] reply = ("got " + exchange.getRequestMethod() + " " + body).getBytes(UTF_8);
            exchange.getResponseHeaders().add("Server", "stand-in");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port plus the path. */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void close() {
        server.stop(0);
    }
}
