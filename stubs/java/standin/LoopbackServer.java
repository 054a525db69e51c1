// Stand-in for the servers that the app talks to and that can't be had here (the account server first; the other
// parts add their routes): one HTTP server on this machine, 127.0.0.1:18080, that keeps its state in memory, seeded
// from a JSON data file (stubs/server-data.json unless a run gives another), and computes each answer from the
// request and that state. Each request is kept as {path, body} for a run to read.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class LoopbackServer implements AutoCloseable {
    public static final int PORT = 18080;
    public static final String SEED = "stubs/server-data.json";

    public final JsonObject data;
    public final List<String[]> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LoopbackServer() throws IOException {
        this(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
    }

    public LoopbackServer(String seedJson) throws IOException {
        data = JsonParser.parseString(seedJson).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new String[] {path, body});
        JsonElement answer;
        synchronized (data) {
            answer = path.startsWith("/toy/") ? account(path.substring(5), parse(body)) : null;
        }
        byte[] bytes = (answer == null ? "{\"error\":\"no such route\"}" : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject parse(String body) {
        return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private JsonObject object(String name) {
        return data.has(name) ? data.getAsJsonObject(name) : new JsonObject();
    }

    static JsonObject accountAnswer(int errorCode, String errorText, JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", errorCode);
        answer.addProperty("errorText", errorText);
        if (result != null) answer.add("result", result);
        return answer;
    }

    /** The account server: POST /toy/<request> with the request's JSON body. */
    private JsonElement account(String request, JsonObject body) {
        switch (request) {
            case "getTermsList": {
                String type = body.has("type") ? body.get("type").getAsString() : "";
                if (!object("terms").has(type)) return accountAnswer(4004, "No terms of type " + type, null);
                JsonObject result = new JsonObject();
                result.add("terms", object("terms").get(type));
                return accountAnswer(0, "", result);
            }
            case "getGameInfo":
                if (!data.has("gameInfo")) return accountAnswer(4004, "No game info", null);
                return accountAnswer(0, "", data.get("gameInfo"));
            case "issueWebToken": {
                if (!signedIn(body)) return accountAnswer(5001, "The session is not valid", null);
                JsonObject result = new JsonObject();
                String state = UUID.randomUUID().toString();
                result.addProperty("state", state);
                result.addProperty("webToken", Base64.getEncoder().encodeToString((body.get("npToken").getAsString() + ":" + state).getBytes(StandardCharsets.UTF_8)));
                return accountAnswer(0, "", result);
            }
            case "registerPushToken": {
                if (!signedIn(body)) return accountAnswer(5001, "The session is not valid", null);
                if (!data.has("pushTokens")) data.add("pushTokens", new JsonObject());
                data.getAsJsonObject("pushTokens").add(body.get("npToken").getAsString(), body.get("pushToken"));
                return accountAnswer(0, "", null);
            }
            case "getCommunityBanner":
            case "getCommunityAlarmInfo": {
                if (!signedIn(body)) return accountAnswer(5001, "The session is not valid", null);
                if (!data.has("community")) return accountAnswer(3, "The community is not open", null);
                JsonObject community = object("community");
                JsonObject result = new JsonObject();
                if (request.equals("getCommunityBanner")) result.add("banners", community.get("banners"));
                else result.add("count", community.get("alarmCount"));
                return accountAnswer(0, "", result);
            }
            default:
                return null;
        }
    }

    /** Whether the request carries the token of a session that the account server signed in. */
    private boolean signedIn(JsonObject body) {
        return body.has("npToken") && data.has("sessions") && data.getAsJsonArray("sessions").contains(body.get("npToken"));
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
