package com.sytelor.util;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * In-process HTTP server for the tests: serves byte arrays by path, honours "Range: bytes=a-b", else 404.
 * With chunked set, replies carry no Content-Length.
 */
class RangeServer {
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    volatile boolean chunked;
    private final HttpServer server;

    RangeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // Without a Range header the whole body is sent, from 0 to length minus 1.
                int from = 0, to = body.length - 1;
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null) {
                    // Only the form bytes=a-b with both ends is handled, ends inclusive;
                    // bytes=10-1209 gives from 10, to 1209, and 1200 bytes.
                    String[] fromTo = range.substring("bytes=".length()).split("-");
                    from = Integer.parseInt(fromTo[0]);
                    to = Integer.parseInt(fromTo[1]);
                }
                // With HttpServer, length 0 means chunked encoding, so no Content-Length is sent;
                // -1 in the 404 branch means no body.
                exchange.sendResponseHeaders(range == null ? 200 : 206, chunked ? 0 : to - from + 1);
                exchange.getResponseBody().write(body, from, to - from + 1);
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        // Delay 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }
}
