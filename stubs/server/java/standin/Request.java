/*
 * One request as the stand-in for the estate's service server / door platform received it:
 * method, full URL, headers, body, and its parameters from the query, a form body or multipart text fields.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Request {
    /** A multipart file part. */
    public static final class Part {
        public final String name, filename, contentType;
        public final byte[] data;
        Part(String n, String f, String t, byte[] d) { name = n; filename = f; contentType = t; data = d; }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    private final String method, url, host, path;
    private final Map<String, String> headers;
    private final byte[] body;
    private final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<Part> files = new ArrayList<>();

    Request(String method, String url, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.url = url;
        this.headers = Collections.unmodifiableMap(headers);
        this.body = body;
        String rest = url.replaceFirst("^[A-Za-z]+://", "").replaceFirst("#.*", "");
        String authority = rest.split("[/?]", 2)[0], pathAndQuery = rest.substring(authority.length());
        host = authority.replaceFirst(":\\d*$", "").toLowerCase(Locale.ROOT);
        int qi = pathAndQuery.indexOf('?');
        path = normalise(qi < 0 ? pathAndQuery : pathAndQuery.substring(0, qi));
        if (qi >= 0) parseForm(pathAndQuery.substring(qi + 1));
        String type = header("Content-Type") == null ? "" : header("Content-Type").toLowerCase(Locale.ROOT);
        if (type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8));
        else if (type.startsWith("multipart/form-data")) parseMultipart(header("Content-Type"));
    }

    /** Lower case, percent-decoded, "//" folded to "/", no leading "/", no query. */
    static String normalise(String path) {
        String p = path;
        try { p = URLDecoder.decode(p.replace("+", "%2B"), "UTF-8"); } catch (Exception ignored) { }
        p = p.toLowerCase(Locale.ROOT).replaceAll("/{2,}", "/");
        return p.startsWith("/") ? p.substring(1) : p;
    }

    public String method() { return method; }
    public String url() { return url; }
    /** Host name without port, lower case, e.g. "203.0.113.10" or "community.example". */
    public String host() { return host; }
    public String path() { return path; }
    /** A parameter from the query, form body or multipart text fields (name case-insensitive), or null. */
    public String param(String name) { return params.get(name); }
    public Map<String, String> params() { return Collections.unmodifiableMap(params); }
    public String header(String name) { return headers.get(name); }
    public List<Part> files() { return Collections.unmodifiableList(files); }
    public byte[] body() { return body; }
    /** The body as UTF-8 text. */
    public String text() { return new String(body, StandardCharsets.UTF_8); }
    @Override public String toString() { return method + " " + url; }

    private void parseForm(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    /** Splits the body on the boundary; ISO-8859-1 keeps bytes one-to-one with chars. */
    private void parseMultipart(String contentType) {
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + b.group(1).trim();
        int pos = all.indexOf(delim);
        while (pos >= 0 && !all.startsWith("--", pos + delim.length())) {
            int start = all.indexOf("\r\n", pos) + 2, next = all.indexOf("\r\n" + delim, start);
            if (start < 2 || next < 0) return;
            String part = all.substring(start, next);
            int sep = part.indexOf("\r\n\r\n");
            String head = sep < 0 ? part : part.substring(0, sep);
            byte[] data = sep < 0 ? new byte[0] : part.substring(sep + 4).getBytes(StandardCharsets.ISO_8859_1);
            String disposition = "", type = null;
            for (String h : head.split("\r\n")) {
                String lower = h.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) disposition = utf8(h.substring(20).trim());
                else if (lower.startsWith("content-type:")) type = h.substring(13).trim();
            }
            Matcher name = NAME.matcher(disposition), filename = FILENAME.matcher(disposition);
            String field = name.find() ? name.group(1) : "";
            if (filename.find()) files.add(new Part(field, filename.group(1), type, data));
            else params.put(field, new String(data, StandardCharsets.UTF_8));
            pos = next + 2;
        }
    }

    private static String utf8(String latin1) { return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8); }
}
