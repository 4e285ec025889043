/*
 * Replacement for the portal server, written for this project's tests (not the real server).
 * Wire helpers: a tolerant reader for the XML request envelope, a small JSON writer, a multipart
 * reader, percent decoding and the timestamp format the client parses.
 */
package portal;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Wire {
    private Wire() {
    }

    // ----- XML request envelope: <obj><att id="x"><val>..</val>|<list>..</list>|<obj>..</obj></att></obj>

    /** Parses the envelope into nested Map (obj), List (list), String (val) or null (empty att). */
    static Object parseXml(String s) {
        int[] pos = {0};
        return readElement(s, pos);
    }

    private static void skipWs(String s, int[] p) {
        while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) p[0]++;
    }

    /** Reads one element at p (after whitespace) and returns its value. */
    @SuppressWarnings("unchecked")
    private static Object readElement(String s, int[] p) {
        skipWs(s, p);
        if (p[0] >= s.length() || s.charAt(p[0]) != '<') return null;
        int end = s.indexOf('>', p[0]);
        String tag = s.substring(p[0] + 1, end).trim();
        boolean selfClosed = tag.endsWith("/");
        if (selfClosed) tag = tag.substring(0, tag.length() - 1).trim();
        String name = tag.split("\\s+")[0];
        p[0] = end + 1;
        if (name.equals("val")) {
            if (selfClosed) return "";
            int close = s.indexOf("</val>", p[0]);
            String text = unescape(s.substring(p[0], close));
            p[0] = close + 6;
            return text;
        }
        Object result = null;
        if (name.equals("obj")) {
            Map<String, Object> m = new LinkedHashMap<>();
            String cls = attr(tag, "class");
            if (cls != null) m.put("@class", cls);
            result = m;
        } else if (name.equals("list")) {
            result = new ArrayList<>();
        }
        if (selfClosed) return result;
        while (true) {
            skipWs(s, p);
            if (p[0] >= s.length()) return result;
            if (s.startsWith("</", p[0])) {
                p[0] = s.indexOf('>', p[0]) + 1;
                return result;
            }
            if (s.charAt(p[0]) != '<') { // stray text
                int lt = s.indexOf('<', p[0]);
                p[0] = lt < 0 ? s.length() : lt;
                continue;
            }
            int childEnd = s.indexOf('>', p[0]);
            String childTag = s.substring(p[0] + 1, childEnd).trim();
            if (name.equals("att")) {
                result = readElement(s, p); // the att's single value
            } else if (childTag.startsWith("att")) {
                String id = attr(childTag, "id");
                Object v = readElement(s, p);
                if (result instanceof Map) ((Map<String, Object>) result).put(id, v);
            } else {
                Object v = readElement(s, p);
                if (result instanceof List) ((List<Object>) result).add(v);
            }
        }
    }

    /** Reads attribute a from a tag text, allowing spaces around '='. */
    private static String attr(String tag, String a) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b" + a + "\\s*=\\s*\"([^\"]*)\"").matcher(tag);
        return m.find() ? unescape(m.group(1)) : null;
    }

    static String unescape(String x) {
        return x.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    static String esc(String x) {
        return x == null ? "" : x.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        if (o instanceof List) return (List<Object>) o;
        List<Object> l = new ArrayList<>();
        if (o != null) l.add(o);
        return l;
    }

    static String str(Object o) {
        return o instanceof String ? (String) o : null;
    }

    /** XML answer of an operation that failed: the client reads the message after <val>1</val>. */
    static String xmlError(String msg) {
        return "<obj><att id=\"rc\"><val>1</val></att><att id=\"msg\"><val>" + esc(msg) + "</val></att></obj>";
    }

    // ----- JSON writer

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        writeJson(b, o);
        return b.toString();
    }

    private static void writeJson(StringBuilder b, Object o) {
        if (o == null) {
            b.append("null");
        } else if (o instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) b.append(',');
                first = false;
                writeJson(b, String.valueOf(e.getKey()));
                b.append(':');
                writeJson(b, e.getValue());
            }
            b.append('}');
        } else if (o instanceof Iterable) {
            b.append('[');
            boolean first = true;
            for (Object e : (Iterable<?>) o) {
                if (!first) b.append(',');
                first = false;
                writeJson(b, e);
            }
            b.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    // ----- misc

    /** Decodes %XX escapes once; '+' stays as it is (these are paths, not form values). */
    static String pctDecode(String s) {
        if (s == null || s.indexOf('%') < 0) return s;
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
                out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
                i += 2;
            } else {
                out.write(in[i]);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        return Character.digit((char) c, 16);
    }

    /** Form values (login, web pages): '+' is a space. */
    static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        if (body == null) return m;
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            m.put(pctDecode(k.replace('+', ' ')), pctDecode(v.replace('+', ' ')));
        }
        return m;
    }

    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** Local time without zone, the pattern the client parses in its default time zone. */
    static String time(long millis) {
        return TS.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    static String gmt(long millis) {
        return TS.format(Instant.ofEpochMilli(millis).atZone(ZoneId.of("UTC")));
    }

    // ----- multipart/form-data

    /** One part: its name, file name (or null) and bytes. */
    static final class Part {
        String name, filename;
        byte[] data;
    }

    static List<Part> multipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return parts;
        String boundary = contentType.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) break;
            Part part = new Part();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (m.find()) part.name = m.group(1);
            m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (m.find()) part.filename = m.group(1);
            part.data = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            parts.add(part);
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
