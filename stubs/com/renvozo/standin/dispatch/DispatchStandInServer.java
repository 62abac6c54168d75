/*
 * Stands in for the video dispatch server and its CDN: one HTTP server on this machine. A video is
 * registered with its files (name, codec, bitrate, resolution, bytes); GET /dispatch?url=<source>
 * answers the dispatch of that source from what was registered (CDN prefix and files), and
 * GET /cdn/<file> serves the file's bytes with byte ranges. Unknown sources get 404. Every request
 * is kept in a log.
 */
package com.renvozo.standin.dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DispatchStandInServer implements AutoCloseable {
    public static final class VideoFile {
        final String name;
        final String codec;
        final int bitrate;
        final int resolution;
        final byte[] data;

        public VideoFile(String name, String codec, int bitrate, int resolution, byte[] data) {
            this.name = name;
            this.codec = codec;
            this.bitrate = bitrate;
            this.resolution = resolution;
            this.data = data;
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final HttpServer server;
    private final Map<String, List<VideoFile>> videos = new ConcurrentHashMap<>();
    private final Map<String, VideoFile> files = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public DispatchStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dispatch", this::dispatch);
        server.createContext("/cdn/", this::cdn);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The dispatch URL of a source (what the app hands the dispatcher). */
    public String dispatchUrl(String sourceUrl) {
        return base() + "/dispatch?url=" + java.net.URLEncoder.encode(sourceUrl);
    }

    public void register(String sourceUrl, List<VideoFile> videoFiles) {
        videos.put(sourceUrl, new ArrayList<>(videoFiles));
        for (VideoFile f : videoFiles) files.put(f.name, f);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String source = query == null ? null : URLDecoder.decode(query.replaceAll(".*url=([^&]*).*", "$1"), "UTF-8");
        requests.add("dispatch " + source);
        List<VideoFile> list = source == null ? null : videos.get(source.replaceFirst("^https://", "http://"));
        if (list == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String prefix = base() + "/cdn/";
        JSONObject body = new JSONObject();
        try {
            JSONArray urls = new JSONArray();
            urls.put(new JSONObject().put("url_prefix", prefix).put("url", prefix + list.get(0).name).put("ttl", 3600));
            JSONArray fileArray = new JSONArray();
            for (VideoFile f : list) {
                fileArray.put(new JSONObject().put("filename", f.name).put("codec", f.codec)
                        .put("bitrate", f.bitrate).put("resolution", f.resolution));
            }
            body.put(source, new JSONObject().put("urls", urls).put("files", fileArray));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void cdn(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/cdn/".length());
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add("cdn " + name + " " + range);
        VideoFile file = files.get(name);
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int start = 0;
        int end = file.data.length - 1;
        int code = 200;
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            start = m.group(1).isEmpty() ? 0 : Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) end = Math.min(end, Integer.parseInt(m.group(2)));
            code = 206;
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + file.data.length);
        }
        exchange.getResponseHeaders().add("Content-Type", "video/mp4");
        exchange.sendResponseHeaders(code, end - start + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file.data, start, end - start + 1);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
