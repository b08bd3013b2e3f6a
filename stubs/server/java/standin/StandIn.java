/*
 * Stand-in for the estate's service server (http://203.0.113.10:9906/) and the door platform
 * (http://api.example/, https://community.example/): a small in-process HTTP proxy on a raw
 * ServerSocket that answers every request itself, from in-memory state seeded from seed.json.
 */
package standin;

import com.google.gson.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public final class StandIn implements Closeable {
    /** Base URL of the main API; stored uploads are served under it. */
    public static final String MAIN_URL = "http://203.0.113.10:9906/";
    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};

    private final ServerSocket server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Reply> files = new ConcurrentHashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final Map<String, String> savedProxy = new HashMap<>();
    private final JsonObject state;
    private int lastId = 1000;
    private volatile boolean closed;

    private StandIn() throws IOException {
        state = loadSeed();
        Account.register(this);
        Housekeeper.register(this); HousekeeperMore.register(this); HomePage.register(this); Neighbours.register(this);
        DoorPlatform.register(this); Mine.register(this); Store.register(this); Older.register(this); Hub.register(this);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptLoop, "standin-accept");
        log("listening on 127.0.0.1:" + port());
    }

    /** Starts a fresh stand-in (state from the seed) on 127.0.0.1 at a free port. */
    public static StandIn start() {
        try { return new StandIn(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return server.getLocalPort(); }
    /** Points http(s).proxyHost/Port at this stand-in; close() puts the previous values back. */
    public synchronized StandIn useAsSystemProxy() {
        for (String k : PROXY_KEYS) {
            if (!savedProxy.containsKey(k)) savedProxy.put(k, System.getProperty(k));
            System.setProperty(k, k.endsWith("Host") ? "127.0.0.1" : String.valueOf(port()));
        }
        return this;
    }

    @Override public synchronized void close() {
        closed = true;
        try { server.close(); } catch (IOException ignored) { }
        for (Socket s : sockets) try { s.close(); } catch (IOException ignored) { }
        savedProxy.forEach((k, v) -> { if (v == null) System.clearProperty(k); else System.setProperty(k, v); });
        savedProxy.clear();
    }

    /** Registers a handler for a path, matched as Request.path() (case, leading and doubled slashes ignored). */
    public void route(String path, Handler h) { routes.put(Request.normalise(path), h); }
    /** The handler registered for a path, or null. */
    public Handler handler(String path) { return routes.get(Request.normalise(path)); }
    /** The mutable state: tables as JsonArrays under top-level keys. Handlers run synchronized on this StandIn. */
    public JsonObject state() { return state; }
    /** The table under key, created empty when absent. */
    public synchronized JsonArray table(String key) {
        if (!state.has(key) || !state.get(key).isJsonArray()) state.add(key, new JsonArray());
        return state.getAsJsonArray(key);
    }

    /** The first row of the table whose field has the given string value, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            if (!e.isJsonObject()) continue;
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The rows of the table whose field has the given string value, in table order. */
    public synchronized List<JsonObject> rows(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonElement v = e.isJsonObject() ? e.getAsJsonObject().get(field) : null;
            if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** A new id: 1001, 1002 ... (keep the seed's ids below 1000). */
    public synchronized int nextId() { return ++lastId; }
    /** Every request handled so far, oldest first. */
    public List<Request> requests() { return new ArrayList<>(requests); }
    /** The latest request with this path (normalised like route paths), or null. */
    public Request last(String path) {
        String p = Request.normalise(path);
        for (int i = requests.size() - 1; i >= 0; i--) if (requests.get(i).path().equals(p)) return requests.get(i);
        return null;
    }

    /** Keeps an upload in memory and returns its relative path UploadFiles/<n>_<name>, served back on GET. */
    public String store(String name, String contentType, byte[] data) {
        String safe = name == null || name.isEmpty() ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "UploadFiles/" + nextId() + "_" + safe;
        files.put(Request.normalise(path), Reply.bytes(contentType == null ? "application/octet-stream" : contentType, data));
        return path;
    }

    // ---- connections ----

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket c = server.accept();
                sockets.add(c);
                daemon(() -> serve(c), "standin-conn");
            } catch (IOException e) { if (!closed) log("accept failed: " + e); }
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket c) {
        try (Socket s = c) { serve(s, s.getInputStream(), s.getOutputStream(), null); }
        catch (SocketException | EOFException e) { /* the client went away, or close() */ }
        catch (Exception e) { if (!closed) log("connection error: " + e); }
        finally { sockets.remove(c); }
    }

    /** Serves requests on one connection; tunnel is the CONNECT target when inside TLS. Reads unbuffered, so no TLS bytes after a CONNECT are taken before the socket is wrapped. */
    private void serve(Socket sock, InputStream in, OutputStream out, String tunnel) throws Exception {
        while (true) {
            String first;
            do { first = readLine(in); if (first == null) return; } while (first.isEmpty());
            String[] line = first.split(" ");
            if (line.length < 2) return;
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int i = h.indexOf(':');
                if (i > 0) headers.merge(h.substring(0, i).trim(), h.substring(i + 1).trim(), (a, b) -> a + ", " + b);
            }
            String method = line[0].toUpperCase(Locale.ROOT), target = line[1];
            if (method.equals("CONNECT") && tunnel == null) {
                log("CONNECT " + target);
                write(out, "HTTP/1.1 200 Connection established\r\n\r\n");
                String host = target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
                SSLSocket ssl = (SSLSocket) tlsContext().getSocketFactory().createSocket(sock, host, sock.getPort(), true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                serve(ssl, ssl.getInputStream(), ssl.getOutputStream(), target.endsWith(":443") ? host : target);
                return;
            }
            if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) write(out, "HTTP/1.1 100 Continue\r\n\r\n");
            byte[] body = readBody(in, headers);
            String lower = target.toLowerCase(Locale.ROOT);
            String url = lower.startsWith("http://") || lower.startsWith("https://") ? target
                    : tunnel != null ? "https://" + tunnel + target : "http://" + headers.getOrDefault("Host", "localhost") + target;
            Request req = new Request(method, url, headers, body);
            Reply reply = dispatch(req, tunnel != null ? "tunnel" : target.startsWith("/") ? "direct" : "proxy");
            String conn = headers.getOrDefault("Connection", headers.getOrDefault("Proxy-Connection", ""));
            boolean keep = !conn.equalsIgnoreCase("close") && (!line[line.length - 1].equals("HTTP/1.0") || conn.equalsIgnoreCase("keep-alive"));
            out.write(("HTTP/1.1 " + reply.status() + " " + reason(reply.status()) + "\r\nContent-Type: " + reply.contentType()
                    + "\r\nContent-Length: " + reply.body().length + "\r\nConnection: " + (keep ? "keep-alive" : "close") + "\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            if (!method.equals("HEAD")) out.write(reply.body());
            out.flush();
            if (!keep) return;
        }
    }

    private Reply dispatch(Request r, String via) {
        Handler h = routes.get(r.path());
        Reply reply = null;
        try {
            if (h != null) {
                synchronized (this) { reply = h.handle(r); }
            } else if (r.method().equals("GET") || r.method().equals("HEAD")) {
                reply = files.get(r.path());
                if (reply == null && r.path().matches(".*\\.(png|jpe?g|gif)")) reply = Reply.bytes("image/png", picture(r.path()));
            }
            if (reply == null) reply = Reply.notFound();
        } catch (Exception e) {
            log("handler failed for " + r + ": " + e);
            e.printStackTrace(System.out);
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        requests.add(r);
        log(via + " " + r + " -> " + reply.status() + " (" + reply.body().length + " B)");
        return reply;
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (String size; (size = readLine(in)) != null; readLine(in)) {
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) break;
                b.write(readExactly(in, n));
            }
            for (String t; (t = readLine(in)) != null && !t.isEmpty(); ) { } // trailers
            return b.toByteArray();
        }
        String len = headers.get("Content-Length");
        return len == null ? new byte[0] : readExactly(in, Integer.parseInt(len.trim()));
    }

    private static byte[] readExactly(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        new DataInputStream(in).readFully(b); // EOFException when cut short
        return b;
    }

    /** Made per CONNECT with default providers, so it works once Robolectric has installed Conscrypt. */
    private static SSLContext tlsContext() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream f = new FileInputStream(System.getProperty("standin.keystore", "target/tls/standin.p12"))) { ks.load(f, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** A small solid-colour PNG, its colour taken from the path. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = (path.hashCode() & 0x7f7f7f) | 0x404040;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static JsonObject loadSeed() throws IOException {
        File file = new File(System.getProperty("standin.seed", "stubs/server/seed.json"));
        try (InputStream in = file.exists() ? new FileInputStream(file) : StandIn.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new FileNotFoundException("no seed: " + file.getAbsolutePath() + " nor classpath /seed.json");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String reason(int status) {
        return status == 200 ? "OK" : status == 404 ? "Not Found" : status == 500 ? "Internal Server Error" : "Status";
    }

    static void log(String message) { System.out.println("[standin] " + message); }
}
