/*
 * Replacement for the portal server, written for this project's tests (not the real server).
 * A small HTTP/1.1 server on 127.0.0.1 (HTTPS with a self-signed certificate made at start by the
 * JDK's keytool, or plain HTTP), one request per connection. It is its own HTTP layer rather than
 * com.sun.net.httpserver because that one rewrites header names ("Set-cookie"), and the client
 * looks the session cookie up under the exact name "Set-Cookie".
 *
 * In-process: new PortalServer().start(); seed through store(); getAddress() is the host:port the
 * app's server-address setting takes; getSha1Fingerprint() is the thumbprint the app accepts.
 * As a command: java portal.PortalServer [--http] [--port N] [--host H] starts it with a small seed.
 */
package portal;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalServer {
    private static final char[] PASS = "portal-test".toCharArray();
    private static KeyStore keyStore;
    private static X509Certificate certificate;

    private final Store store = new Store();
    private final Handlers handlers = new Handlers(store);
    private final boolean https;
    private String host = "127.0.0.1";
    private ServerSocket server;
    private ExecutorService pool;
    private volatile boolean running;

    /** An HTTPS server. */
    public PortalServer() {
        this(true);
    }

    /** https false serves plain HTTP (handy for curl; the app itself speaks https only). */
    public PortalServer(boolean https) {
        this.https = https;
    }

    public Store store() {
        return store;
    }

    public PortalServer start() throws IOException {
        return start(0);
    }

    /** Starts listening on the port (0: any free port). */
    public synchronized PortalServer start(int port) throws IOException {
        InetAddress bind = InetAddress.getByName(host);
        if (https) {
            try {
                SSLContext ctx = SSLContext.getInstance("TLS");
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore(), PASS);
                ctx.init(kmf.getKeyManagers(), null, null);
                server = ctx.getServerSocketFactory().createServerSocket(port, 50, bind);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("TLS setup failed", e);
            }
        } else {
            server = new ServerSocket(port, 50, bind);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-server");
            t.setDaemon(true);
            return t;
        });
        running = true;
        pool.execute(this::acceptLoop);
        return this;
    }

    public synchronized void stop() {
        running = false;
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        if (pool != null) pool.shutdownNow();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** host:port, as typed on the app's server-address screen. */
    public String getAddress() {
        return host + ":" + getPort();
    }

    public String getBaseUrl() {
        return (https ? "https://" : "http://") + getAddress();
    }

    public X509Certificate getCertificate() {
        try {
            keyStore();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return certificate;
    }

    /** SHA-1 of the certificate, lower-case hex without separators (the app's allowedThumbprint). */
    public String getSha1Fingerprint() {
        return fingerprint("SHA-1");
    }

    public String getSha256Fingerprint() {
        return fingerprint("SHA-256");
    }

    private String fingerprint(String alg) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(alg).digest(getCertificate().getEncoded())) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One self-signed key pair per JVM, made with the JDK's keytool into a temporary keystore. */
    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore != null) return keyStore;
        File file = File.createTempFile("portal", ".p12");
        file.delete();
        File jdkTool = new File(System.getProperty("java.home"), "bin" + File.separator + "keytool");
        String keytool = jdkTool.exists() ? jdkTool.getPath() : "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "portal", "-keyalg", "EC", "-groupname", "secp256r1",
                "-validity", "3650", "-dname", "CN=portal.test", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, PASS);
        }
        file.delete();
        certificate = (X509Certificate) ks.getCertificate("portal");
        keyStore = ks;
        return ks;
    }

    // ===================== HTTP =====================

    /** A parsed request: path is percent-decoded once, query is raw. */
    static final class Req {
        String method, path, query = "";
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String base;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        String param(String name) {
            return Wire.form(query).get(name);
        }

        String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** A response; header names are written exactly as given. */
    static final class Resp {
        int status;
        final List<String[]> headers = new ArrayList<>();
        byte[] body;

        static Resp of(int status, String contentType, String body) {
            return bytes(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        static Resp bytes(int status, String contentType, byte[] body) {
            Resp r = new Resp();
            r.status = status;
            r.body = body;
            if (contentType != null) r.header("Content-Type", contentType);
            return r;
        }

        Resp header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            String[] rl = line.split(" ");
            Req req = new Req();
            req.method = rl[0];
            String target = rl.length > 1 ? rl[1] : "/";
            int q = target.indexOf('?');
            req.path = Wire.pctDecode(q < 0 ? target : target.substring(0, q));
            if (q >= 0) req.query = target.substring(q + 1);
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int c = h.indexOf(':');
                if (c > 0) req.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(req.header("Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            if (req.header("Content-Length") != null) {
                req.body = in.readNBytes(Integer.parseInt(req.header("Content-Length")));
            } else if ("chunked".equalsIgnoreCase(req.header("Transfer-Encoding"))) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) b.write(in.readNBytes(n));
                while (!readLine(in).isEmpty()) {
                    // trailers
                }
                req.body = b.toByteArray();
            }
            String hostHeader = req.header("Host") != null ? req.header("Host") : getAddress();
            req.base = (https ? "https://" : "http://") + hostHeader;
            Resp r;
            java.util.concurrent.CountDownLatch held = store.holdNext.getAndSet(null);
            if (held != null) held.await();
            java.util.concurrent.CountDownLatch gate = store.uploadGate;
            if (gate != null && req.path.equals("/ServicesPortal/upload")) {
                gate.await();
                if (store.uploadGate != gate) return; // the gate was taken away: the connection is lost, unanswered
            }
            try {
                synchronized (store) {
                    r = handlers.handle(req);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = Resp.of(500, "text/xml", Wire.xmlError("Internal error: " + e));
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 " + r.status + " " + reason(r.status) + "\r\n");
            for (String[] h : r.headers) head.append(h[0]).append(": ").append(h[1]).append("\r\n");
            head.append("Content-Length: ").append(r.body.length).append("\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (!req.method.equals("HEAD")) out.write(r.body);
            out.flush();
        } catch (IOException | RuntimeException | InterruptedException e) {
            // the client went away or sent garbage, or the server stopped
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') if (c != '\r') b.write(c);
        if (c < 0 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8);
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 302: return "Found";
            case 303: return "See Other";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 503: return "Service Unavailable";
            default: return "Status";
        }
    }

    // ===================== command =====================

    /** The small seed the command loads: alice/alice123 and bob/bob123 with a few files. */
    public static void seed(Store s) {
        s.addUser("alice", "alice123");
        s.addUser("bob", "bob123");
        s.mkdirs("alice", "Personal/docs");
        s.putFile("alice", "Personal/readme.txt", "Hello from the test portal\n");
        s.putFile("alice", "Personal/docs/notes.txt", "first version\n");
        s.putFile("alice", "Personal/docs/notes.txt", "second version\n");
        s.addCloudFolder("alice", "Vault", "Personal");
        s.setPassphrase("alice", "Vault", "open sesame");
        s.putFile("alice", "Vault/secret.txt", "protected\n");
        s.addCloudFolder("alice", "backups", "Backup");
        s.putFile("bob", "Personal/project/plan.txt", "bob's plan\n");
        s.share("bob", "Personal/project", "alice", "ReadWrite");
        s.addPublicLink("alice", "Personal/readme.txt", "ReadOnly");
        s.groups.add("Engineering");
    }

    public static void main(String[] args) throws Exception {
        boolean https = true;
        int port = 0;
        String host = "127.0.0.1";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--http")) https = false;
            else if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--host")) host = args[++i];
        }
        PortalServer srv = new PortalServer(https);
        srv.host = host;
        seed(srv.store());
        srv.start(port);
        System.out.println("Portal test server (replacement, not the real portal) at " + srv.getBaseUrl());
        System.out.println("server address for the app: " + srv.getAddress());
        if (https) {
            System.out.println("certificate SHA-1 (allowedThumbprint): " + srv.getSha1Fingerprint());
            System.out.println("certificate SHA-256: " + srv.getSha256Fingerprint());
        }
        System.out.println("users: alice/alice123, bob/bob123 (Vault passphrase: open sesame)");
        System.out.flush();
        Thread.currentThread().join();
    }
}
