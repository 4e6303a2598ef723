// Stand-in for the app's backend, Qiniu storage, WeChat OAuth and Amap regeo, written for this
// project from the app's callers (network/NetApi.java and the model classes). Request parsing:
// query string, x-www-form-urlencoded and multipart bodies, JSON bodies.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One parsed HTTP request. Parameters are looked up in query, form fields, then JSON body. */
final class Req {
    /** One part of a multipart/form-data body. */
    static final class Part {
        String name, filename, contentType;
        byte[] data;
    }

    /** A failure reported to the app inside the envelope: {"code":code,"msg":msg,"data":null}. */
    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    final HttpExchange ex;
    final String method, path;
    final Map<String, List<String>> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
    final Map<String, Part> parts = new LinkedHashMap<>();
    JsonObject json;
    final byte[] body;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod().toUpperCase();
        String p = ex.getRequestURI().getRawPath();
        p = p.replaceAll("/{2,}", "/");
        if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        path = p;
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
        body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        } else if (ct.startsWith("multipart/form-data")) {
            parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"));
        } else if (body.length > 0 && (ct.contains("json") || body[0] == '{')) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) json = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                throw new ApiError(400, "malformed JSON body");
            }
        }
    }

    static void parseUrlEncoded(String s, Map<String, List<String>> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = dec(i < 0 ? pair : pair.substring(0, i)), v = i < 0 ? "" : dec(pair.substring(i + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String seg : contentType.split(";")) {
            seg = seg.trim();
            if (seg.toLowerCase().startsWith("boundary=")) boundary = seg.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd);
            if (next < 0) break;
            Part part = new Part();
            for (String h : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = h.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attr(h, "name");
                    part.filename = attr(h, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = h.substring(13).trim();
                }
            }
            part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
            if (part.name != null) {
                parts.put(part.name, part);
                if (part.filename == null) {
                    form.computeIfAbsent(part.name, x -> new ArrayList<>())
                            .add(new String(part.data, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String attr(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)[;\\s]" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** First value of a parameter from query, form or JSON body; null if absent. */
    String p(String name) {
        List<String> v = query.get(name);
        if (v == null) v = form.get(name);
        if (v != null && !v.isEmpty()) return v.get(0);
        if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
            JsonElement e = json.get(name);
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    /** A parameter or "" when absent. */
    String opt(String name) { String v = p(name); return v == null ? "" : v; }

    /** A parameter that must be present and non-blank. */
    String req(String name) {
        String v = p(name);
        if (v == null || v.trim().isEmpty()) throw new ApiError(400, "missing field: " + name);
        return v;
    }

    /** Array parameter: repeated form/query fields "name[]" or "name", or a JSON array. */
    List<String> list(String name) {
        List<String> out = new ArrayList<>();
        for (Map<String, List<String>> m : List.of(query, form)) {
            if (m.containsKey(name + "[]")) out.addAll(m.get(name + "[]"));
            else if (m.containsKey(name)) out.addAll(m.get(name));
        }
        if (json != null && json.has(name) && json.get(name).isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray(name)) out.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
        }
        out.removeIf(s -> s == null || s.isEmpty());
        return out;
    }

    boolean has(String name) {
        return query.containsKey(name) || form.containsKey(name) || query.containsKey(name + "[]")
                || form.containsKey(name + "[]") || (json != null && json.has(name));
    }

    int i(String name, int def) {
        String v = p(name);
        if (v == null || v.trim().isEmpty()) return def;
        try { return (int) Math.round(Double.parseDouble(v.trim())); } catch (NumberFormatException e) { throw bad(name); }
    }

    long l(String name, long def) {
        String v = p(name);
        if (v == null || v.trim().isEmpty()) return def;
        try { return Math.round(Double.parseDouble(v.trim())); } catch (NumberFormatException e) { throw bad(name); }
    }

    float f(String name, float def) {
        String v = p(name);
        if (v == null || v.trim().isEmpty()) return def;
        try { return Float.parseFloat(v.trim()); } catch (NumberFormatException e) { throw bad(name); }
    }

    static ApiError bad(String name) { return new ApiError(400, "bad value for field: " + name); }

    /** "http://host:port" as the client addressed this server. */
    String base() {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort());
    }
}
