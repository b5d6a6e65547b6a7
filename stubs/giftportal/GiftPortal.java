/*
 * Stand-in for the game's gift portal www.gift-portal.example, which can't be had here: a small HTTPS
 * server on this machine that does the portal's work for the app. It registers users with fresh ids
 * and keys, keeps each user's total score and serves the inventory page of a known user; users live
 * in memory. The app keeps its URLs: the JVM's proxy settings https.proxyHost and https.proxyPort
 * point at this stand-in, which opens the proxy tunnel (CONNECT) to the portal's host and answers in
 * it with a certificate for that host, made at start by the JDK's keytool; keys() holds it.
 * Start: java stubs/giftportal/GiftPortal.java [port]
 */
package giftportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GiftPortal {
    public static final String HOST = "www.gift-portal.example";

    static class User {
        final String key;
        long scoreTotal;

        User(String key) {
            this.key = key;
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final AtomicLong lastId = new AtomicLong();
    private final SecureRandom random = new SecureRandom();
    private final KeyStore keys = KeyStore.getInstance("PKCS12");
    private final HttpsServer server;
    private final ServerSocket proxy;

    public GiftPortal(int port) throws Exception {
        char[] password = token(16).toCharArray();
        Path store = Files.createTempDirectory("giftportal").resolve("keys.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.toString(), "-storepass", new String(password), "-alias", "portal",
                "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password);
        }
        Files.delete(store);
        Files.delete(store.getParent());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    Thread tunnel = new Thread(() -> tunnel(client));
                    tunnel.setDaemon(true);
                    tunnel.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** The port of the proxy that tunnels to the portal. */
    public int port() {
        return proxy.getLocalPort();
    }

    /** The portal's key and certificate. */
    public KeyStore keys() {
        return keys;
    }

    /** Answers CONNECT www.gift-portal.example:443 and then carries the bytes both ways between client and portal. */
    private void tunnel(Socket client) {
        try (client; Socket portal = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String head = "";
            while (!head.endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                head += (char) c;
            }
            if (!head.startsWith("CONNECT " + HOST + ":443 ")) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread upstream = new Thread(() -> {
                try {
                    in.transferTo(portal.getOutputStream());
                    portal.shutdownOutput();
                } catch (IOException e) {
                    // The tunnel is closed
                }
            });
            upstream.setDaemon(true);
            upstream.start();
            portal.getInputStream().transferTo(out);
        } catch (IOException e) {
            // The tunnel is closed
        }
    }

    private String token(int bytes) {
        return new BigInteger(bytes * 8, random).toString(16);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        int status = 404;
        String type = "text/plain", body = "not found";
        if (path.length == 3 && path[1].equals("androidApp") && path[2].equals("start")) {
            String id = String.valueOf(lastId.incrementAndGet());
            String key = token(16);
            users.put(id, new User(key));
            status = 200;
            type = "application/json";
            body = "{\"id\": \"" + id + "\", \"key\": \"" + key + "\", \"login_token\": \"" + token(32) + "\"}";
        } else if (path.length == 6 && path[1].equals("androidApp") && path[2].equals("updateScoreTotal")) {
            User user = user(path[3], path[4]);
            status = 403;
            body = "unknown user";
            if (user != null && path[5].matches("\\d{1,18}")) {
                user.scoreTotal = Long.parseLong(path[5]);
                status = 200;
                body = "OK";
            }
        } else if (path.length == 5 && path[1].equals("AndroidApp") && path[2].equals("inventory")) {
            User user = user(path[3], path[4]);
            status = 403;
            body = "unknown user";
            if (user != null) {
                status = 200;
                type = "text/html";
                body = "<html><body><h1>Your presents</h1><p>Total score: " + user.scoreTotal + "</p><ul>";
                // One present for each full 100 points
                for (long present = 1; present <= user.scoreTotal / 100; present++) {
                    body += "<li>Present " + present + "</li>";
                }
                body += "</ul></body></html>";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private User user(String id, String key) {
        User user = users.get(id);
        return user != null && user.key.equals(key) ? user : null;
    }

    public static void main(String[] args) throws Exception {
        GiftPortal portal = new GiftPortal(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Gift portal stand-in for " + HOST + " behind the HTTPS proxy 127.0.0.1:" + portal.port());
    }
}
