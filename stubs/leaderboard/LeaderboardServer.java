/*
 * Stand-in for the game's online leaderboard server (the real one is gone); scores are kept in memory only.
 * Start: javac -d out LeaderboardServer.java && java -cp out leaderboard.LeaderboardServer [port]   (default port 8765)
 */
package leaderboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LeaderboardServer implements HttpHandler {

    private final SecureRandom random = new SecureRandom();
    private final Set<String> logins = new HashSet<String>();
    private final List<String> names = new ArrayList<String>();
    private final List<Integer> scores = new ArrayList<Integer>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = start(port);
        System.out.println("leaderboard stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/ppg");
    }

    /** Creates, starts and returns the server bound to 127.0.0.1; port 0 picks any free port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ppg", new LeaderboardServer());
        server.start();
        return server;
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"GET".equals(ex.getRequestMethod())) {
                reply(ex, 404, "NOT FOUND");
            } else if ("/ppg/login".equals(path)) {
                reply(ex, 200, newLogin());
            } else if ("/ppg/submit".equals(path)) {
                submit(ex, parseQuery(ex.getRequestURI().getRawQuery()));
            } else {
                reply(ex, 404, "NOT FOUND");
            }
        } finally {
            ex.close();
        }
    }

    private void submit(HttpExchange ex, Map<String, String> params) throws IOException {
        if (!isIssued(params.get("login"))) {
            reply(ex, 403, "DENIED");
            return;
        }
        String name = params.get("name");
        int score;
        try {
            score = Integer.parseInt(params.get("score"));
        } catch (NumberFormatException e) { // also covers a missing score (null)
            reply(ex, 400, "BAD");
            return;
        }
        if (name == null || name.isEmpty()) {
            reply(ex, 400, "BAD");
            return;
        }
        reply(ex, 200, Integer.toString(store(name, score)));
    }

    synchronized String newLogin() {
        String id;
        do {
            id = String.format("%016x", random.nextLong());
        } while (!logins.add(id));
        return id;
    }

    synchronized boolean isIssued(String id) {
        return id != null && logins.contains(id);
    }

    /** Stores the score and returns its rank: 1 + number of stored scores strictly greater. */
    synchronized int store(String name, int score) {
        names.add(name);
        scores.add(score);
        int rank = 1;
        for (int s : scores) {
            if (s > score) {
                rank++;
            }
        }
        return rank;
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException e) {
                // malformed %-escape: skip this parameter
            }
        }
        return params;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
