/*
 * Stand-in for the streaming API server at http://media.streamhost.example/apps/, which cannot be
 * had here. A small HTTP server on 127.0.0.1 that does the server's work from stubs/data.json
 * (accounts, categories, channels) and serves pictures and streams from stubs/www. The app reaches
 * it through the JVM's http.proxyHost / http.proxyPort, so the host names in the code stay.
 */
package streamhost;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StreamHostServer {

    private final HttpServer server;
    private final File root;
    private final JsonObject data;
    /** Access token to the username it is bound to. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Open session uid to its access token. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Closed session uid to the closeSess log it was sent. */
    public final Map<String, String> closedSessions = new ConcurrentHashMap<>();
    private final AtomicInteger nextSession = new AtomicInteger(100);

    /** Serves the data of root/data.json and the files of root/www on a free port of 127.0.0.1. */
    public StreamHostServer(File root) throws IOException {
        this.root = root;
        try (Reader reader = Files.newBufferedReader(new File(root, "data.json").toPath())) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/apps/firetv/") && path.endsWith(".php")) {
                String call = path.substring("/apps/firetv/".length(), path.length() - 4);
                JsonObject answer = answer(call, arg1(exchange.getRequestURI().getRawQuery()));
                if (answer != null) {
                    send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if (path.startsWith("/apps/Images/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(root, "www/picture.png").toPath()));
                return;
            } else if (path.startsWith("/apps/streams/")) {
                File stream = new File(root, "www/streams/" + new File(path).getName());
                if (stream.isFile()) {
                    send(exchange, 200, "audio/wav", Files.readAllBytes(stream.toPath()));
                    return;
                }
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject arg1(String rawQuery) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("arg1=")) {
                    String json = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                    return JsonParser.parseString(json).getAsJsonObject();
                }
            }
        }
        return new JsonObject();
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private JsonObject account(String username) {
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            if (text(account.getAsJsonObject(), "username").equals(username)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject boundAccount(JsonObject arg) {
        String username = tokens.get(text(arg, "accToken"));
        return username == null ? null : account(username);
    }

    private static JsonObject retval(String retval) {
        JsonObject answer = new JsonObject();
        answer.addProperty("retval", retval);
        return answer;
    }

    private static JsonObject channels(String opStatus, String sessUid, String errorMsg, JsonArray channels) {
        JsonObject answer = new JsonObject();
        answer.addProperty("opStatus", opStatus);
        answer.addProperty("sessUid", sessUid);
        answer.addProperty("errorMsg", errorMsg);
        answer.add("channels", channels);
        return answer;
    }

    private String openSession(JsonObject arg) {
        String uid = String.valueOf(nextSession.getAndIncrement());
        sessions.put(uid, text(arg, "accToken"));
        return uid;
    }

    /** The answer to one call, or null for a call the server does not know. */
    private JsonObject answer(String call, JsonObject arg) {
        JsonObject account = boundAccount(arg);
        switch (call) {
            case "checkToken": {
                if (account != null) {
                    JsonObject answer = retval("1");
                    answer.addProperty("country", text(account, "country"));
                    return answer;
                }
                JsonObject answer = retval("0");
                answer.addProperty("accessToken", UUID.randomUUID().toString());
                return answer;
            }
            case "doLogin": {
                JsonObject user = account(text(arg, "userId"));
                if (user == null || !text(user, "password").equals(text(arg, "password"))) {
                    JsonObject answer = retval("0");
                    answer.addProperty("errorMsg", "Usuario o contraseña incorrectos;Inténtelo de nuevo");
                    return answer;
                }
                tokens.put(text(arg, "accToken"), text(user, "username"));
                JsonObject answer = retval("1");
                answer.addProperty("country", text(user, "country"));
                return answer;
            }
            case "getPassword": {
                JsonObject user = account(text(arg, "userId"));
                if (user == null) {
                    JsonObject answer = retval("0");
                    answer.addProperty("errorMsg", "El usuario no existe");
                    return answer;
                }
                JsonObject answer = retval("1");
                answer.addProperty("email", text(user, "email"));
                return answer;
            }
            case "getCatsEs":
            case "getCatsNoes": {
                JsonObject answer = new JsonObject();
                answer.add("data", data.getAsJsonObject("categories").get(call.equals("getCatsEs") ? "ES" : "NOES"));
                return answer;
            }
            case "getChansEs":
            case "getChansNoes":
            case "openSession": {
                String catCode = text(arg, "catCode");
                if (account == null) {
                    return channels("0", "0", "Sesión caducada", new JsonArray());
                }
                if (!account.getAsJsonArray("cats").contains(new JsonPrimitive(catCode))) {
                    return channels("0", "1", "Su paquete no incluye esta categoría;Contacte con atención al cliente", new JsonArray());
                }
                JsonArray list = call.equals("openSession") ? new JsonArray() : data.getAsJsonObject("channels").getAsJsonArray(catCode);
                return channels("1", openSession(arg), "", list);
            }
            case "closeSession": {
                String uid = text(arg, "sessUid");
                if (sessions.remove(uid) == null) {
                    return retval("0");
                }
                closedSessions.put(uid, text(arg, "closeSess"));
                return retval("1");
            }
            case "getUserinf": {
                JsonObject client = new JsonObject();
                if (account != null) {
                    for (String field : new String[]{"fname", "lname", "phone", "username", "ccnum", "lastpay", "products"}) {
                        client.addProperty(field, text(account, field));
                    }
                }
                return client;
            }
            case "logout":
                return retval(tokens.remove(text(arg, "accToken")) != null ? "1" : "0");
            default:
                return null;
        }
    }
}
