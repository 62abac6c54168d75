/*
 * Serves files under a root folder over HTTP on the loopback interface for tests, honouring one
 * byte range per request and logging requests. A single handler on "/" takes each request through
 * a fixed order: the /refresh endpoint, then logging, then the failing-host check, then the token
 * check, then file lookup and the full or partial body. Tests steer the handler by filling
 * failingHosts and validTokens while it runs, and read requests back afterwards. These fields are
 * concurrent collections because the handler runs on the server's own thread, not the test's.
 */
package com.renvozo.lib.videocache3;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A plain HTTP origin on 127.0.0.1 serving the files of a folder, with byte ranges; it logs each request. */
public final class OriginServer implements AutoCloseable {
    /**
     * Either number may be empty: a missing first number means offset 0 and a missing second means
     * the last byte, so "bytes=100-" runs to the end of the file.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final HttpServer server;
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Hosts (Host header without port) answered with 503, as a failing CDN. */
    public final java.util.Set<String> failingHosts = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** When not empty: a file is served only with one of these tokens ("token=" query), else 403. */
    public final java.util.Set<String> validTokens = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * Counter behind the tokens handed out by /refresh, giving "t1", "t2" and so on in issue
     * order.
     */
    private final java.util.concurrent.atomic.AtomicInteger issued = new java.util.concurrent.atomic.AtomicInteger();

    public OriginServer(Path root) throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String query = exchange.getRequestURI().getRawQuery();
            // Refresh is answered before logging and before the host and token checks, so it is
            // never recorded, never gets 503 and needs no token; everything after "url=" in the
            // query is decoded as the old URL.
            if (exchange.getRequestURI().getPath().equals("/refresh")) {
                // the dispatch server's refresh: the same URL with a fresh token
                String old = java.net.URLDecoder.decode(query.substring(query.indexOf("url=") + 4), "UTF-8");
                // Registering the new token turns the token check on, so from then on every file
                // request must carry a registered token.
                String token = "t" + issued.incrementAndGet();
                validTokens.add(token);
                // Every token= value is swapped for the new one, e.g. "/v.mp4?token=t1&x=2"
                // becomes "/v.mp4?token=t2&x=2"; a URL without token= comes back unchanged.
                byte[] body = ("{\"url\":\"" + old.replaceAll("token=[^&]*", "token=" + token) + "\"}").getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
                return;
            }
            // Logged before the 503 check, so attempts against a failing host still appear in
            // requests.
            requests.add(exchange.getRequestURI().getPath() + " " + range + (failingHosts.isEmpty() ? "" : " @" + host));
            if (failingHosts.contains(host)) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            // The greedy leading .* takes the value of the last token= in the query, e.g.
            // "a=1&token=abc&b=2" yields "abc".
            String token = query != null && query.contains("token=") ? query.replaceAll(".*token=([^&]*).*", "$1") : null;
            // With no registered tokens the check is off and any request passes.
            if (!validTokens.isEmpty() && (token == null || !validTokens.contains(token))) {
                exchange.sendResponseHeaders(403, -1);
                exchange.close();
                return;
            }
            // The leading slash is dropped so the path resolves under root, e.g. "/clips/a.mp4"
            // becomes root/clips/a.mp4.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] data = Files.readAllBytes(file);
            // For a 1000-byte file, "bytes=100-" gives start 100, end 999, 900 bytes and
            // Content-Range "bytes 100-999/1000"; "bytes=100-5000" is clamped to the same end.
            int start = 0, end = data.length - 1, code = 200;
            Matcher m = range == null ? null : RANGE.matcher(range);
            // A Range header that does not fit the pattern is ignored and the whole file goes out
            // with 200.
            if (m != null && m.matches()) {
                start = m.group(1).isEmpty() ? 0 : Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) end = Math.min(end, Integer.parseInt(m.group(2)));
                code = 206;
                exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            }
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(code, end - start + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data, start, end - start + 1);
            } catch (IOException ignored) {
                // the client went away
            }
        });
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    @Override
    public void close() {
        // Delay 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }
}
