/*
 * Stand-in for the game's gift portal www.gift-portal.example, which can't be had here: a small HTTP
 * server on this machine that does the portal's work for the app. It registers users with fresh ids
 * and keys, keeps each user's total score and serves the inventory page of a known user; users live
 * in memory. The app keeps its URLs: the JVM's proxy settings http.proxyHost and http.proxyPort point
 * at this server, which answers the proxy-form requests for the portal's host.
 * Start: java stubs/giftportal/GiftPortal.java [port]
 */
package giftportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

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
    private final HttpServer server;

    public GiftPortal(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String token(int bytes) {
        return new BigInteger(bytes * 8, random).toString(16);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        String[] path = exchange.getRequestURI().getPath().split("/");
        int status = 404;
        String type = "text/plain", body = "not found";
        if (host == null || host.equals(HOST)) {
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

    public static void main(String[] args) throws IOException {
        GiftPortal portal = new GiftPortal(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Gift portal stand-in on 127.0.0.1:" + portal.port() + " for " + HOST);
    }
}
