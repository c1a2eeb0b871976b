/*
 * Stand-in firmware upgrade server: not the real service, a small HTTP server on 127.0.0.1 that
 * lets the SDK's upgrade code (GduFirmwareManager, api/firmware/FirmwareUpdater, FileDownloader,
 * NoHttp) run on this machine. Everything it answers comes from the run's folder: the firmware
 * files and one JSON file, upgrade.json, that the run writes. Each request prints one line.
 *
 * Run:  java stubs/upgrade/UpgradeServer.java <port> <folder>
 *   port    TCP port on 127.0.0.1 (0: any free port; the first line names the port taken)
 *   folder  the firmware files and upgrade.json, read again on every request
 *
 * upgrade.json: {"listData": {productNum: entry}, "getDownloadUrl": {productNum: entry},
 *                "file_update": {type: entry}}
 * An entry is the data of a success answer, or, if it is an object holding "code" (listData,
 * getDownloadUrl) or "error" (file_update), the whole answer as it is. In both, a string under
 * versionDownloadUrl, patchDownloadUrl or download_file that names a file of the folder becomes
 * that file's URL here, and its object gets the file's MD5 (newVersionMd5, or md5 for
 * file_update) unless it gives one.
 *   GET  /upgrade/product/listData?productNum=       -> {"code":0,"msg":"ok","data":entry}
 *   GET  /upgrade/patch/getDownloadUrl?productNum=   -> {"code":0,"msg":"ok","data":entry}
 *   POST /api/other/file_update (form: type, ...)     -> {"error":0,"msg":"ok","data":entry}
 *   GET or HEAD /files/<name>                         -> the file (a "Range: bytes=n-" gets 206)
 * An unknown product or type gets code (error) 404 and data null; any other path HTTP 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpgradeServer {

    private static final List<String> FILE_KEYS = Arrays.asList("versionDownloadUrl", "patchDownloadUrl", "download_file");
    private final File folder;
    private int port;

    UpgradeServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        UpgradeServer server = new UpgradeServer(new File(args[1]));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.createContext("/", server::handle);
        http.start();
        server.port = http.getAddress().getPort();
        System.out.println("stand-in upgrade server listening on 127.0.0.1:" + server.port + ", folder " + args[1]);
    }

    private void handle(HttpExchange exchange) {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = form(query);
            params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String request = method + " " + path + " " + params;
            if (path.startsWith("/files/")) {
                sendFile(exchange, new File(folder, path.substring(7)), request);
                return;
            }
            Object answer = null;
            if (path.equals("/upgrade/product/listData")) {
                answer = answer("listData", params.get("productNum"), "code");
            } else if (path.equals("/upgrade/patch/getDownloadUrl")) {
                answer = answer("getDownloadUrl", params.get("productNum"), "code");
            } else if (path.equals("/api/other/file_update")) {
                answer = answer("file_update", params.get("type"), "error");
            }
            String text = answer == null ? "not found" : json(answer);
            System.out.println(request + " -> " + (answer == null ? 404 : 200) + " " + text);
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            System.out.println("error " + e);
        }
    }

    /** The answer for key from the run's JSON section, as described at the top. */
    @SuppressWarnings("unchecked")
    private Object answer(String section, String key, String codeName) throws Exception {
        Map<String, Object> all = (Map<String, Object>) new Json(new String(
                Files.readAllBytes(new File(folder, "upgrade.json").toPath()), StandardCharsets.UTF_8)).value();
        Map<String, Object> entries = (Map<String, Object>) all.getOrDefault(section, new LinkedHashMap<>());
        Map<String, Object> answer = new LinkedHashMap<>();
        Object entry = entries.get(key);
        if (entry instanceof Map && ((Map<String, Object>) entry).containsKey(codeName)) {
            answer.putAll((Map<String, Object>) entry);
        } else {
            answer.put(codeName, entries.containsKey(key) ? 0 : 404);
            answer.put("msg", entries.containsKey(key) ? "ok" : "unknown " + key);
            answer.put("data", entry);
        }
        fill(answer, codeName.equals("error") ? "md5" : "newVersionMd5");
        return answer;
    }

    /** File names become URLs here, and their objects get the file's MD5 unless they give one. */
    @SuppressWarnings("unchecked")
    private void fill(Object value, String md5Key) throws Exception {
        if (value instanceof List) {
            for (Object item : (List<Object>) value) fill(item, md5Key);
        } else if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            for (String key : FILE_KEYS) {
                Object name = map.get(key);
                File file = name instanceof String ? new File(folder, (String) name) : null;
                if (file != null && !((String) name).contains("://") && file.isFile()) {
                    map.put(key, "http://127.0.0.1:" + port + "/files/" + name);
                    map.putIfAbsent(md5Key, md5(file));
                }
            }
            for (Object item : map.values()) fill(item, md5Key);
        }
    }

    private void sendFile(HttpExchange exchange, File file, String request) throws Exception {
        if (!file.isFile()) {
            System.out.println(request + " -> 404");
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        int status = from > 0 ? 206 : 200;
        System.out.println(request + " -> " + status + " " + (bytes.length - from) + " bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (status == 206) exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", "" + (bytes.length - from));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, bytes.length - from);
        }
    }

    private static String md5(File file) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    @SuppressWarnings("unchecked")
    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<Object>) value) sb.append(sb.length() > 1 ? "," : "").append(json(item));
            return sb.append(']').toString();
        }
        if (value instanceof String) {
            StringBuilder sb = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            return sb.append('"').toString();
        }
        return String.valueOf(value);
    }

    /** A small JSON reader: objects to LinkedHashMap, arrays to ArrayList, numbers as written. */
    static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                for (skip(); s.charAt(i) != '}'; skip()) {
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    map.put(key, value());
                    skip();
                    if (s.charAt(i) == ',') i++;
                }
                i++;
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                for (skip(); s.charAt(i) != ']'; skip()) {
                    list.add(value());
                    skip();
                    if (s.charAt(i) == ',') i++;
                }
                i++;
                return list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        char esc = s.charAt(++i);
                        if (esc == 'u') {
                            sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                            i += 4;
                        } else {
                            sb.append(esc == 'n' ? '\n' : esc == 't' ? '\t' : esc == 'r' ? '\r' : esc == 'b' ? '\b' : esc == 'f' ? '\f' : esc);
                        }
                    } else {
                        sb.append(ch);
                    }
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            if (word.equals("null")) return null;
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            return new Number() {
                public int intValue() { return (int) Double.parseDouble(word); }
                public long longValue() { return (long) Double.parseDouble(word); }
                public float floatValue() { return Float.parseFloat(word); }
                public double doubleValue() { return Double.parseDouble(word); }
                public String toString() { return word; }
            };
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
