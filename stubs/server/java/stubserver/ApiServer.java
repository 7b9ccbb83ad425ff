/**
 * Stand-in for the app's JSON API server (not served here): a loopback HTTP server answering the
 * ApiService endpoints under /api/public/v2/ (logic in {@link Backend}) and serving /files/...
 * (placeholder PNGs, small HTML pages, generated APKs with Range support). As the JVM's HTTP proxy
 * ({@link #proxyOutsideHosts()}) it answers an outside host's request by its path, the same way.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ApiServer {
    private static final String API = "/api/public/v2/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService pool;
    private final String root;
    private final Backend backend;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private ApiServer(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
        this.root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        this.backend = new Backend(root + "files/");
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static ApiServer start(int port) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stub-api");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            ApiServer api = new ApiServer(s, pool);
            s.createContext("/", api::handle);
            s.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return root + API.substring(1);
    }

    /** Sends requests to outside hosts here (http.proxyHost/http.proxyPort); loopback ones stay direct. */
    public void proxyOutsideHosts() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code "delivered" to this mobile, or null. */
    public String latestCode(String mobile) {
        return backend.inbox.get(mobile);
    }

    /** Adds an account with a user name that is not a phone number (no phone bound). */
    public void addAccount(String username, String password) {
        backend.addAccount(username, password);
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8360);
        System.out.println(api.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API)) {
                JsonObject answer = backend.call(path.substring(API.length()), request(ex));
                int status = answer == null ? 404 : 200;
                if (answer == null) answer = Backend.env(404, "接口不存在", null);
                send(ex, status, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8), 0, -1);
            } else if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
            } else if (ex.getRequestURI().getHost() != null) { // an outside host's request, through the proxy
                serveFile(ex, path.substring(1));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), 0, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), 0, -1);
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    /** Query string, url-encoded form and multipart fields in one map; file parts apart. */
    private static Backend.Req request(HttpExchange ex) throws IOException {
        Backend.Req r = new Backend.Req();
        r.token = ex.getRequestHeaders().getFirst("token");
        form(r.p, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h);
                String data = part.substring(h + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                Matcher name = PART_NAME.matcher(head);
                if (!name.find()) continue;
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                Matcher file = FILE_NAME.matcher(head);
                if (file.find()) {
                    r.files.put(name.group(1), bytes);
                    r.fileNames.put(name.group(1), file.group(1));
                } else {
                    r.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        } else if (body.length > 0) {
            form(r.p, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void form(Map<String, String> into, String encoded) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        byte[] data = backend.uploads.get(rel);
        String type = rel.endsWith(".png") ? "image/png" : rel.endsWith(".html") ? "text/html; charset=utf-8"
                : rel.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        Integer apkSize = backend.apkSizes.get(rel);
        if (data == null && apkSize != null) data = apk(rel, apkSize);
        if (data == null && rel.endsWith(".png")) data = png(rel);
        if (data == null && rel.endsWith(".html")) {
            data = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>奇顽游戏</title></head><body><h3>奇顽游戏</h3><p>"
                    + rel + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), 0, -1);
            return;
        }
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            long from = Long.parseLong(m.group(1));
            long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
            if (from >= data.length || to < from) {
                h.set("Content-Range", "bytes */" + data.length);
                send(ex, 416, type, new byte[0], 0, 0);
                return;
            }
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            send(ex, 206, type, data, (int) from, (int) (to - from + 1));
        } else {
            send(ex, 200, type, data, 0, data.length);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b, int off, int len) throws IOException {
        if (len < 0) len = b.length;
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod()) || len == 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, len);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b, off, len);
        }
    }

    /** A zip (APK-shaped) holding `size` bytes that depend only on the path. */
    static byte[] apk(String rel, int size) throws IOException {
        byte[] payload = new byte[size];
        new Random(rel.hashCode()).nextBytes(payload);
        CRC32 crc = new CRC32();
        crc.update(payload);
        ByteArrayOutputStream out = new ByteArrayOutputStream(size + 256);
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry("assets/game.bin");
            e.setMethod(ZipEntry.STORED);
            e.setSize(size);
            e.setCompressedSize(size);
            e.setCrc(crc.getValue());
            e.setTime(1527811200000L);
            zip.putNextEntry(e);
            zip.write(payload);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** A solid-colour PNG; colour from the path, size from its folder. */
    static byte[] png(String rel) throws IOException {
        int w = 96, h = 96;
        if (rel.startsWith("slide/")) { w = 360; h = 160; }
        else if (rel.startsWith("cover/") || rel.startsWith("header/") || rel.startsWith("news/")) { w = 320; h = 150; }
        else if (rel.startsWith("shot/")) { w = 135; h = 240; }
        int rgb = 0x303030 + (rel.hashCode() & 0xC0C0C0) / 4 * 3;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + w * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(head);
        ihdr.writeInt(w);
        ihdr.writeInt(h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", head.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
