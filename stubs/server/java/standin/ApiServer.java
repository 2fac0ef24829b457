/*
 * Stand-in for the app's server, which can't be had. A small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver only), started and stopped by the tests and by the start command
 * (StartProgram). It listens where the app's settings point (src/main/res/values/api.xml:
 * api_address, api_key), and serves:
 *   - the API path of api_address: a POSTed form whose field "json" is the request JSON XOR-ed char
 *     by char with api_key; "mode" picks the operation; the answer (Catalogue, computed from
 *     stubs/server/catalogue.json) goes back as JSON XOR-ed the same way, in UTF-8. The licence and
 *     subscription modes active, login and restore always refuse.
 *   - /image/...: a tiny PNG generated here (its colour taken from the path);
 *   - /stream/...: a few bytes.
 * It records every path asked for and every decoded API request, for the tests to read.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ApiServer {

    private static HttpServer server;
    private static ExecutorService executor;
    private static String apiPath;
    private static String key;
    private static String origin;
    private static Catalogue catalogue;
    private static final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    private static final List<Map<String, Object>> apiRequests = Collections.synchronizedList(new ArrayList<>());

    private ApiServer() {
    }

    /**
     * Starts a fresh server (stopping the one this class started before), reading the settings and
     * the catalogue anew, with empty records. Returns the origin, e.g. "http://127.0.0.1:18765".
     * Robolectric loads this class once per sandbox, so a test stops what it started (@After).
     */
    public static synchronized String start() throws IOException {
        stop();
        File dir = projectDir();
        URI address = URI.create(setting(new File(dir, "src/main/res/values/api.xml"), "api_address"));
        key = setting(new File(dir, "src/main/res/values/api.xml"), "api_key");
        apiPath = address.getPath();
        origin = address.getScheme() + "://" + address.getHost() + ":" + address.getPort();
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) Json.parse(new String(
                Files.readAllBytes(new File(dir, "stubs/server/catalogue.json").toPath()), StandardCharsets.UTF_8));
        catalogue = new Catalogue(data, origin);
        clearRequests();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), address.getPort()), 16);
        server.createContext("/", ApiServer::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return origin;
    }

    /** Stops the server if it runs; the records stay readable. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    /** "http://127.0.0.1:port", the prefix of every image and stream address in the catalogue. */
    public static String origin() {
        return origin;
    }

    /** Every path asked for, in order, with its query if any ("/api", "/image/movie/101.png", ...). */
    public static List<String> requests() {
        synchronized (paths) {
            return new ArrayList<>(paths);
        }
    }

    /** Every decoded API request (the app's JSON as a map: mode, code, sn, ...), in order. */
    public static List<Map<String, Object>> apiRequests() {
        synchronized (apiRequests) {
            return new ArrayList<>(apiRequests);
        }
    }

    /** The decoded API requests of one mode, in order. */
    public static List<Map<String, Object>> apiRequests(String mode) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> request : apiRequests()) {
            if (mode.equals(request.get("mode"))) out.add(request);
        }
        return out;
    }

    public static void clearRequests() {
        paths.clear();
        apiRequests.clear();
    }

    /** XOR char by char with the key, as the app does both ways. */
    public static String xor(String text, String key) {
        char[] out = new char[text.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (char) (text.charAt(i) ^ key.charAt(i % key.length()));
        }
        return new String(out);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            paths.add(query == null ? path : path + "?" + query);
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals(apiPath)) {
                String json = formField(new String(body, StandardCharsets.UTF_8), "json");
                if (json == null && query != null) json = formField(query, "json");
                if (json == null) {
                    reply(exchange, 400, "text/plain", "no json field".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Object request = Json.parse(xor(json, key));
                @SuppressWarnings("unchecked")
                Map<String, Object> map = request instanceof Map ? (Map<String, Object>) request : Collections.emptyMap();
                apiRequests.add(map);
                String answer = Json.write(catalogue.answer(map));
                reply(exchange, 200, "text/plain; charset=utf-8", xor(answer, key).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/image/")) {
                reply(exchange, 200, "image/png", png(path.hashCode()));
            } else if (path.startsWith("/stream/")) {
                reply(exchange, 200, "application/octet-stream",
                        ("stand-in stream " + path + "\n").getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(bytes);
        }
    }

    private static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int colour) throws IOException {
        int size = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < size; x++) {
                raw.write(0x40 | (colour >> 16 & 0xbf));
                raw.write(0x40 | (colour >> 8 & 0xbf));
                raw.write(0x40 | (colour & 0xbf));
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0}; // 8-bit RGB
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(png, data.length);
        png.write(typeBytes, 0, 4);
        png.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** The project's root: Maven's basedir, else the working directory or the first parent with the settings. */
    private static File projectDir() {
        File dir = new File(System.getProperty("basedir", System.getProperty("user.dir"))).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            if (new File(d, "src/main/res/values/api.xml").isFile()) return d;
        }
        return dir;
    }

    /** The text of <string name="..."> in an Android values file. */
    private static String setting(File values, String name) throws IOException {
        try {
            NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(values)
                    .getElementsByTagName("string");
            for (int i = 0; i < strings.getLength(); i++) {
                Element element = (Element) strings.item(i);
                if (name.equals(element.getAttribute("name"))) return element.getTextContent().trim();
            }
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            throw new IOException(e);
        }
        throw new IOException("no string " + name + " in " + values);
    }
}
