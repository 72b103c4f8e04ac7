// Part of the stand-in for the shop and push servers (see ShopServer.java).
package shopstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

/** The parameters of one request: the query string and, for a form POST, the body. */
final class Form {

    private Form() {}

    /** Query parameters first, then body parameters (a body value replaces a query value). */
    static Map<String, String> read(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, params);
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 0) {
            Charset cs = StandardCharsets.UTF_8;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), params);
                return params;
            }
            if (type != null) {
                int i = type.toLowerCase().indexOf("charset=");
                if (i >= 0) cs = Charset.forName(type.substring(i + 8).split(";")[0].trim().replace("\"", ""));
            }
            // The body is URL-encoded ASCII; the charset says how the escaped bytes are decoded.
            parse(new String(body, StandardCharsets.ISO_8859_1), cs, params);
        }
        return params;
    }

    static void parse(String text, Charset cs, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, cs), URLDecoder.decode(value, cs));
        }
    }

    /** A multipart body: each field's text (UTF-8), and for a file part its file name. */
    static void multipart(String body, String boundary, Map<String, String> into) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            String name = end < 0 ? null : attr(part.substring(0, end), "name");
            if (name == null) continue;
            String file = attr(part.substring(0, end), "filename");
            String value = part.substring(end + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            into.put(name, file != null ? file : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
