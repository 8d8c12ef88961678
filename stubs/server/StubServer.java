// Stand-in for the app's server, which can't be had here. It holds the users of a data file
// (email,password,name,points,money,status a line) and answers the app's login, points and payment calls.
// Start: java stubs/server/StubServer.java [port, 8080] [users file, stubs/server/users.csv]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    // email -> email, password, name, points, money, status, and "1" when a payment request is pending
    private final Map<String, String[]> users = new HashMap<>();

    public static HttpServer start(int port, String usersFile) throws IOException {
        StubServer stub = new StubServer();
        for (String line : Files.readAllLines(Paths.get(usersFile))) {
            String[] user = Arrays.copyOf(line.split(","), 7);
            user[6] = "0";
            stub.users.put(user[0], user);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/server/users.csv");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        byte[] answer = answer(exchange.getRequestURI().getPath(), form).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String answer(String path, Map<String, String> form) {
        String[] user = users.get(form.get("email"));
        if (user == null) return error("No account for this email.");
        switch (path) {
            case "/login":
                if (!user[1].equals(form.get("password"))) return error("Wrong password.");
                return "{\"error\":false,\"user\":{\"name\":" + quote(user[2]) + ",\"email\":" + quote(user[0])
                        + ",\"points\":" + quote(user[3]) + ",\"money\":" + quote(user[4])
                        + ",\"request\":" + quote(user[6]) + ",\"status\":" + quote(user[5]) + "}}";
            case "/update_points":
                user[3] = String.valueOf(Integer.parseInt(user[3]) + Integer.parseInt(form.get("points")));
                return "{\"error\":false,\"user\":{\"points\":" + quote(user[3]) + "}}";
            case "/request_payment":
                if (user[6].equals("1")) return error("Your payment request is already pending.");
                user[6] = "1";
                return "{\"error\":false}";
            default:
                return error("Unknown call " + path);
        }
    }

    private static String error(String message) {
        return "{\"error\":true,\"error_msg\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
