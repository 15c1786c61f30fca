// Stand-in for the vendor's server (check codes, results upload, privacy and licence pages).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the vendor's server that ApiClient and the privacy and licence screens talk to:
 * HTTPS on 127.0.0.1 with a certificate made at start and trusted by this JVM. It refuses every
 * check code that no test registered, and keeps the results uploaded under a registered code.
 */
public class VendorServer {

    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Map<String, List<String>> uploads = new ConcurrentHashMap<>();
    private HttpsServer server;

    /**
     * Makes the certificate (keytool, into a temporary PKCS12 keystore), makes it the only one
     * HttpsURLConnection trusts in this JVM, listens on the port (0 picks a free one) and returns
     * the base URL for ApiClient.serverUrl.
     */
    public String start(int port) throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("vendor").toFile();
        File store = new File(dir, "server.p12");
        char[] pass = "changeit".toCharArray();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IOException("keytool: " + out);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        store.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", keys.getCertificate("server"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        String base = "https://127.0.0.1:" + server.getAddress().getPort();
        page("/privacy.html", "Privacy policy", "Results are sent to the vendor only, under their check code.",
                base + "/licence.html", "Licence");
        page("/licence.html", "Licence", "A check code checks one device.", base + "/privacy.html",
                "Privacy policy");
        server.createContext("/check", ex -> answer(ex, codes.contains(form(ex).get("code")), ""));
        server.createContext("/upload", ex -> {
            Map<String, String> f = form(ex);
            boolean ok = codes.contains(f.get("code")) && f.get("results") != null;
            if (ok) {
                uploads.computeIfAbsent(f.get("code"), c -> new CopyOnWriteArrayList<>()).add(f.get("results"));
            }
            answer(ex, ok, "");
        });
        server.start();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Makes the server accept this check code, as a sold code would be.
     */
    public void register(String code) {
        codes.add(code);
    }

    /**
     * The results texts (JSON) uploaded under the code, oldest first.
     */
    public List<String> uploads(String code) {
        return uploads.getOrDefault(code, new ArrayList<>());
    }

    private void page(String path, String title, String text, String link, String linkText) {
        String html = "<html><body><h2>" + title + "</h2><p>" + text + "</p><p><a href=\"" + link + "\">"
                + linkText + "</a></p></body></html>";
        server.createContext(path, ex -> answer(ex, true, html));
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /**
     * 200 with the body when ok, 403 when refused.
     */
    private static void answer(HttpExchange ex, boolean ok, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(ok ? 200 : 403, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
