/*
 * Stand-in for the operator's provisioning (settings), balance, message and call-report servers,
 * used by the start and the tests. One small HTTP server on 127.0.0.1 with its data in
 * operator.txt beside this class. Bodies are encrypted the app's way (Utils.encrypt/decrypt):
 * every byte XOR 55, then Base64.
 */
package com.briletec.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OperatorServer {

    private static final String[] OPSET_TAGS = {"srs", "ps", "curl", "hmsg", "burl", "ivr", "sw",
            "k", "ua", "cmp", "mul", "t", "iurl", "murl", "pid"};
    private static final String[] XTRA_TAGS = {"u1", "u2", "u3", "u4"};

    private final Map<String, Map<String, String>> operators = new HashMap<>();
    private final Map<String, String[]> users = new HashMap<>();        // login -> password, balance
    private final List<String[]> messages = new ArrayList<>();          // id, subject, content, date, link, type
    private final Map<String, Integer> lastAcknowledged = new HashMap<>(); // did -> last message id
    private final List<String> callReports = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private OperatorServer() throws IOException {
        loadData();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "operator-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/hc/n.xml", exchange -> reply(exchange, encrypt(settings(exchange))));
        server.createContext("/balance/", exchange -> reply(exchange, balance(exchange)));
        server.createContext("/history/", exchange -> reply(exchange, "No calls"));
        server.createContext("/messages", exchange -> reply(exchange, encrypt(messages(exchange))));
        server.createContext("/info", exchange -> reply(exchange, info(exchange)));
    }

    public static OperatorServer start() throws IOException {
        OperatorServer operatorServer = new OperatorServer();
        operatorServer.server.start();
        return operatorServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String settingsUrl() {
        return baseUrl() + "/hc/n.xml?id=";
    }

    public List<String> callReports() {
        synchronized (callReports) {
            return new ArrayList<>(callReports);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void loadData() throws IOException {
        InputStream in = OperatorServer.class.getResourceAsStream("operator.txt");
        if (in == null) {
            throw new IOException("operator.txt not found beside OperatorServer on the classpath");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\|", -1);
                if (fields[0].equals("operator")) {
                    Map<String, String> settings = new LinkedHashMap<>();
                    for (int i = 2; i < fields.length; i++) {
                        int equals = fields[i].indexOf('=');
                        settings.put(fields[i].substring(0, equals), fields[i].substring(equals + 1));
                    }
                    operators.put(fields[1], settings);
                } else if (fields[0].equals("user")) {
                    users.put(fields[1], new String[] {fields[2], fields[3]});
                } else if (fields[0].equals("message")) {
                    messages.add(new String[] {fields[1], fields[2], fields[3], fields[4], fields[5], fields[6]});
                }
            }
        }
    }

    private String settings(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        String code = formParams(query == null ? "" : query).get("id");
        Map<String, String> settings = code == null ? null : operators.get(code);
        if (settings == null) {
            return "<root><error>true</error></root>";
        }
        String base = baseUrl();
        Map<String, String> values = new HashMap<>(settings);
        values.put("curl", base + "/history/$LOGIN$/$PASSWORD$");
        values.put("burl", base + "/balance/$LOGIN$/$PASSWORD$");
        values.put("iurl", base + "/info");
        values.put("murl", base + "/messages");
        StringBuilder xml = new StringBuilder("<root><error>false</error><code>");
        xml.append(code).append("</code>");
        appendElement(xml, "opset", OPSET_TAGS, values);
        appendElement(xml, "xtra", XTRA_TAGS, values);
        return xml.append("</root>").toString();
    }

    private static void appendElement(StringBuilder xml, String name, String[] tags, Map<String, String> values) {
        xml.append('<').append(name).append('>');
        for (String tag : tags) {
            xml.append('<').append(tag).append('>').append(values.getOrDefault(tag, "")).append("</").append(tag).append('>');
        }
        xml.append("</").append(name).append('>');
    }

    private String balance(HttpExchange exchange) {
        String[] parts = exchange.getRequestURI().getPath().split("/"); // "", "balance", login, password
        String[] user = parts.length == 4 ? users.get(parts[2]) : null;
        return user != null && user[0].equals(parts[3]) ? user[1] : "Invalid login";
    }

    private String messages(HttpExchange exchange) throws IOException {
        Map<String, String> params = formParams(body(exchange));
        String device = params.getOrDefault("did", "");
        synchronized (lastAcknowledged) {
            if (params.containsKey("mid")) {
                lastAcknowledged.put(device, Integer.parseInt(params.get("mid").trim()));
                return "ok";
            }
            int lastSeen = lastAcknowledged.getOrDefault(device, 0);
            StringBuilder list = new StringBuilder();
            for (String[] message : messages) {
                if (Integer.parseInt(message[0]) > lastSeen) {
                    list.append(list.length() == 0 ? "" : ",")
                            .append("{\"id\":").append(quote(message[0]))
                            .append(",\"subject\":").append(quote(message[1]))
                            .append(",\"content\":").append(quote(message[2]))
                            .append(",\"date\":").append(quote(message[3]))
                            .append(",\"link\":").append(quote(message[4]))
                            .append(",\"type\":").append(quote(message[5])).append('}');
                }
            }
            // with nothing new the answer has no message list, as the app expects
            return list.length() == 0 ? "{\"status\":\"ok\"}"
                    : "{\"status\":\"ok\",\"message\":[" + list + "]}";
        }
    }

    private String info(HttpExchange exchange) throws IOException {
        String report = decrypt(formParams(body(exchange)).getOrDefault("params", ""));
        synchronized (callReports) {
            callReports.add(report);
        }
        System.out.println("call report: " + report);
        return "ok";
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> formParams(String encoded) {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded.split("&")) {
            if (!pair.isEmpty()) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String encrypt(String plain) {
        byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= 55;
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    static String decrypt(String encrypted) {
        byte[] bytes = Base64.getMimeDecoder().decode(encrypted);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= 55;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
