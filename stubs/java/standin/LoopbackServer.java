// Stand-in for the servers that the app talks to and that can't be had here: the account server, the user-test
// SDK's Parse cloud functions (POST /functions/<name>), the app-test routes, the forum (ForumServer) and the media
// storage (PUT /s3/<key>). One server on this machine, HTTP on 127.0.0.1:18080 and
// HTTPS on 127.0.0.1:443 for the fixed hosts that stubs/hosts maps here (the device trusts its certificate). It
// keeps its state in memory, seeded from a JSON data file (stubs/server-data.json unless a run gives another), and
// computes each answer from the request and that state. Each request is kept as {path, body} for a run to read.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;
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
    private final ForumServer forum;
    /** The media storage's files by key; a run may put its own. */
    public final java.util.Map<String, byte[]> media = new java.util.concurrent.ConcurrentHashMap<>();
    private final HttpServer server;
    private final HttpsServer secureServer;
    /** The user code of the game's last TOY login. */
    private String toyUserCode;

    public LoopbackServer() throws IOException {
        this(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
    }

    public LoopbackServer(String seedJson) throws IOException {
        data = JsonParser.parseString(seedJson).getAsJsonObject();
        forum = new ForumServer(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        AndroidOpenSSL.install();
        try {
            secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            secureServer.setHttpsConfigurator(AndroidOpenSSL.serverTls());
        } catch (Exception e) {
            server.stop(0);
            throw new IOException("The HTTPS side can't start", e);
        }
        secureServer.createContext("/", this::handle);
        secureServer.setExecutor(Executors.newCachedThreadPool());
        secureServer.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] bytes0 = exchange.getRequestBody().readAllBytes();
        String body = path.startsWith("/s3/") ? "" : new String(bytes0, StandardCharsets.UTF_8);
        requests.add(new String[] {path, body});
        JsonElement answer;
        int status = 200;
        synchronized (data) {
            try {
                // A key with no stored file gets 404 with an empty body in this stub, whereas
                // Amazon S3 answers a missing key with 404 and an XML NoSuchKey error body.
                if (path.startsWith("/s3/") && exchange.getRequestMethod().equals("GET")) {
                    byte[] file = media.get(path.substring(4));
                    exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        if (file != null) out.write(file);
                    }
                    return;
                }
                // Every method other than GET stores the request body under the key here, so a
                // DELETE or POST on /s3/<key> also writes the file, whereas on Amazon S3 a DELETE
                // removes the object.
                if (path.startsWith("/s3/")) answer = store(path.substring(4), bytes0);
                else if (path.startsWith("/toy/")) answer = account(path.substring(5), parse(body));
                else if (path.startsWith("/functions/")) answer = parseResult(parseFunction(path.substring(11), parse(body)));
                else answer = appTest(path.substring(1), exchange.getRequestHeaders().getFirst("userCode"),
                        exchange.getRequestHeaders().getFirst("loginCode"), parse(body));
            } catch (Refusal refusal) {
                status = 400;
                answer = refusal.answer;
            }
        }
        if (answer == null) status = 404;
        byte[] bytes = (answer == null ? "{\"error\":\"no such route\"}" : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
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

    /** A request the server refuses, with the error body it answers (HTTP 400). */
    static final class Refusal extends RuntimeException {
        final JsonObject answer;

        Refusal(int code, String error) {
            super(error);
            answer = new JsonObject();
            answer.addProperty("code", code);
            answer.addProperty("error", error);
        }
    }

    private static JsonElement parseResult(JsonElement result) {
        if (result == null) return null;
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private JsonArray array(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    /** The user-test SDK's Parse cloud functions: POST /functions/<name>, answered {"result": …} or {code, error}. */
    private JsonElement parseFunction(String function, JsonObject body) {
        switch (function) {
            case "getCampaignParticipantWithProjectDetails": {
                String campaignId = string(body, "campaignId");
                JsonObject result = new JsonObject();
                for (JsonElement detail : array("projectDetails")) {
                    JsonObject project = detail.getAsJsonObject();
                    if (campaignId != null && campaignId.equals(string(project.getAsJsonObject("campaign"), "objectId"))) {
                        result.add(string(project.getAsJsonObject("participant"), "objectId"), project);
                    }
                }
                if (result.size() == 0) throw new Refusal(101, "No participation in the campaign " + campaignId);
                return result;
            }
            case "getUsersWithObjectIds": {
                JsonArray ids = body.has("objectIds") ? body.getAsJsonArray("objectIds") : new JsonArray();
                JsonArray users = new JsonArray();
                for (JsonElement user : array("users")) {
                    if (ids.contains(user.getAsJsonObject().get("objectId"))) users.add(user);
                }
                return users;
            }
            case "getBankInfo":
                return array("banks");
            case "updateBankInfo":
                if (!data.has("bankAccounts")) data.add("bankAccounts", new JsonArray());
                data.getAsJsonArray("bankAccounts").add(body);
                return new JsonObject();
            case "getMyProfileSurveyCompletionObject":
            case "getMyProfileCompletionObject": {
                String pack = string(body, "packId");
                JsonObject completions = data.has("profileCompletions") ? data.getAsJsonObject("profileCompletions") : new JsonObject();
                if (pack == null || !completions.has(pack)) throw new Refusal(101, "No completion of the pack " + pack);
                return completions.get(pack);
            }
            case "MobileUxTaskCompletion":
            case "MobileUxCompletion":
                return mobileUxCompletion(body);
            default:
                JsonElement surveyAnswer = sectionSurvey(function, body);
                if (surveyAnswer != null) return surveyAnswer;
                JsonElement forumAnswer = forum.answer(function, body, string(body, "userCode"));
                if (forumAnswer != null) return forumAnswer;
                throw new Refusal(141, "Invalid function: \"" + function + "\"");
        }
    }

    private JsonObject appTestState() {
        if (!data.has("appTest")) data.add("appTest", new JsonObject());
        return data.getAsJsonObject("appTest");
    }

    /** Keeps a request under <holder>.received.<route>, in the order the requests came. */
    private static void keep(JsonObject holder, String route, JsonObject request) {
        if (!holder.has("received")) holder.add("received", new JsonObject());
        JsonObject received = holder.getAsJsonObject("received");
        if (!received.has(route)) received.add(route, new JsonArray());
        received.getAsJsonArray(route).add(request);
    }

    private static JsonObject envelope(JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        answer.addProperty("status", "success");
        answer.addProperty("code", 200);
        return answer;
    }

    private static JsonObject failure(String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("error", error);
        return answer;
    }

    /**
     * The app-test server's routes (POST /<route>, the user code in the header userCode, the login code in
     * loginCode), answered {"result", "status", "code"} or {"status": "error", "error"}; and the SDK server's
     * /getSurveyPack, /getJanusRoomInfo and /log, answered with the object itself. Every request a route takes is
     * kept under appTest.received.<route> with its user code.
     */
    private JsonElement appTest(String route, String userCode, String loginCode, JsonObject body) {
        JsonObject state = appTestState();
        JsonObject users = state.has("users") ? state.getAsJsonObject("users") : new JsonObject();
        if (userCode != null && !users.has(userCode)) userCode = decryptUserCode(state, userCode);
        if (userCode == null) userCode = toyUserCode;
        if (route.startsWith("toy")) return toy(route.substring(3), state, body);
        if (route.equals("login")) {
            if (loginCode == null || !users.has(loginCode)) return failure("Invalid login code");
        } else if (!route.equals("getSurveyPack") && !route.equals("log") && !route.equals("getJanusRoomInfo") && (userCode == null || !users.has(userCode))) {
            return failure("Unknown user");
        }
        JsonObject request = body.deepCopy();
        request.addProperty("userCode", userCode);
        keep(state, route, request);
        JsonObject byKey;
        switch (route) {
            case "login":
                return envelope(users.get(loginCode));
            case "getInitialSettingInfo": {
                JsonObject result = new JsonObject();
                result.add("authMethod", state.get("authMethod"));
                return envelope(result);
            }
            case "getEventTriggers":
                return envelope(state.has("eventTriggers") ? state.get("eventTriggers") : new JsonArray());
            case "event": {
                JsonObject result = new JsonObject();
                String name = string(body, "eventName");
                byKey = state.has("events") ? state.getAsJsonObject("events") : new JsonObject();
                result.addProperty("eventName", name);
                if (name != null && byKey.has(name)) result.add("surveyPack", byKey.get(name));
                return envelope(result);
            }
            case "getSurveyPack": {
                byKey = state.has("surveyPacks") ? state.getAsJsonObject("surveyPacks") : new JsonObject();
                String command = string(body, "commandID");
                return command != null && byKey.has(command) ? byKey.get(command) : failure("No survey pack for " + command);
            }
            case "inAppSections": {
                byKey = state.has("inAppSections") ? state.getAsJsonObject("inAppSections") : new JsonObject();
                String pack = string(body, "surveyPackId");
                JsonObject result = new JsonObject();
                result.add("sections", pack != null && byKey.has(pack) ? byKey.get(pack) : new JsonArray());
                return envelope(result);
            }
            case "getJanusRoomInfo":
            case "getJanusRoomInfoForMobileUX": {
                byKey = state.has("janusRooms") ? state.getAsJsonObject("janusRooms") : new JsonObject();
                String command = string(body, "commandID");
                if (command == null || !byKey.has(command)) return failure("No room for " + command);
                JsonObject room = byKey.getAsJsonObject(command);
                JsonObject answer = envelope(room);
                for (String field : room.keySet()) answer.add(field, room.get(field));
                return answer;
            }
            case "mobileUxTaskCompletion":
            case "mobileUxCompletion":
                return envelope(mobileUxCompletion(body));
            case "MobileUxTaskCompletion":
            case "MobileUxCompletion":
                return mobileUxCompletion(body);
            case "debugTestCode": {
                JsonObject result = new JsonObject();
                result.addProperty("testCode", userCode);
                return envelope(result);
            }
            default:
                JsonElement surveyAnswer = sectionSurvey(route, body);
                if (surveyAnswer != null) return envelope(surveyAnswer);
                JsonElement forumAnswer = forum.answer(route, body, userCode);
                if (route.equals("getMyParticipant")) return forumAnswer;
                return envelope(forumAnswer != null ? forumAnswer : new JsonObject());
        }
    }

    /**
     * The SDK server's side for a game (TOY SDK), over appTest.toyUsers.<guid> {npToken, userCode}: Login with the
     * guid and NP token answers that user's login (appTest.users.<userCode>), whose code then stands for the requests
     * that bring none; Jobs hands out the guid's jobs (appTest.jobs.<guid>) once each; EditJob keeps a job's status
     * under appTest.jobStatus. Each request is kept under appTest.received.toy<route>.
     */
    private JsonElement toy(String route, JsonObject state, JsonObject body) {
        JsonObject toyUsers = state.has("toyUsers") ? state.getAsJsonObject("toyUsers") : new JsonObject();
        String guid = string(body, "guid");
        JsonObject user = guid != null && toyUsers.has(guid) ? toyUsers.getAsJsonObject(guid) : null;
        if (user == null || !string(user, "npToken").equals(string(body, "npToken"))) throw new Refusal(401, "Invalid guid or NP token");
        keep(state, "toy" + route, body.deepCopy());
        switch (route) {
            case "Login":
                toyUserCode = string(user, "userCode");
                return state.getAsJsonObject("users").get(toyUserCode);
            case "Jobs": {
                JsonObject jobs = state.has("jobs") ? state.getAsJsonObject("jobs") : new JsonObject();
                return jobs.has(guid) ? jobs.remove(guid) : new JsonArray();
            }
            case "EditJob": {
                if (!state.has("jobStatus")) state.add("jobStatus", new JsonObject());
                state.getAsJsonObject("jobStatus").add(string(body, "jobId"), body.get("status"));
                JsonObject answer = new JsonObject();
                answer.add("objectId", body.get("jobId"));
                answer.add("status", body.get("status"));
                return answer;
            }
            default:
                return null;
        }
    }

    /**
     * An encrypted user code (AES/CBC of "<code>**<seconds>", Base64) opened with one of appTest.userCodeKeys
     * ([key, iv] pairs); the code as sent when none opens it.
     */
    private static String decryptUserCode(JsonObject state, String sent) {
        JsonArray keys = state.has("userCodeKeys") ? state.getAsJsonArray("userCodeKeys") : new JsonArray();
        for (JsonElement pair : keys) {
            try {
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE,
                        new javax.crypto.spec.SecretKeySpec(pair.getAsJsonArray().get(0).getAsString().getBytes(StandardCharsets.UTF_8), "AES"),
                        new javax.crypto.spec.IvParameterSpec(pair.getAsJsonArray().get(1).getAsString().getBytes(StandardCharsets.UTF_8)));
                String plain = new String(cipher.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
                if (plain.contains("**")) return plain.substring(0, plain.lastIndexOf("**"));
            } catch (Exception wrongKey) {
                // the next pair may open it
            }
        }
        return sent;
    }

    /**
     * The section survey's routes over data.sectionSurveys: getSurveySection (the asked section, or the pack's first
     * one under firstSections), getSurveyQuestion, surveySectionCompletion, createUserImageUpload and createRecordingObject, each kept
     * under sectionSurveys.received.<route>; null for any other route.
     */
    private JsonElement sectionSurvey(String route, JsonObject body) {
        if (!data.has("sectionSurveys")) return null;
        JsonObject surveys = data.getAsJsonObject("sectionSurveys");
        JsonObject answer = new JsonObject();
        switch (route) {
            case "getSurveySection": {
                String section = string(body, "sectionId");
                if (section == null) section = string(surveys.getAsJsonObject("firstSections"), string(body, "packId"));
                JsonObject sections = surveys.getAsJsonObject("sections");
                if (section == null || !sections.has(section)) throw new Refusal(101, "No section " + section);
                answer = sections.getAsJsonObject(section);
                break;
            }
            case "getSurveyQuestion": {
                JsonObject questions = surveys.getAsJsonObject("questions");
                String question = string(body, "objectId");
                if (question == null || !questions.has(question)) throw new Refusal(101, "No question " + question);
                answer.add("question", questions.get(question));
                break;
            }
            case "surveySectionCompletion":
                answer.addProperty("completionId", "completion-" + string(body, "sectionId"));
                break;
            case "createUserImageUpload":
            case "createRecordingObject":
                answer.addProperty("objectId", (route.equals("createRecordingObject") ? "recording-" : "upload-") + UUID.randomUUID());
                answer.add("file", body.get("file"));
                break;
            default:
                return null;
        }
        keep(surveys, route, body.deepCopy());
        return answer;
    }

    /** The media storage (S3): PUT /s3/<key> keeps the file (its size under data.s3) and answers its URL; GET gives it back. */
    private JsonElement store(String key, byte[] file) {
        // A PUT here answers with a JSON body holding the file's URL, unlike Amazon S3, whose
        // PutObject answers 200 with an empty body and gives the object's ETag in a response
        // header.
        if (!data.has("s3")) data.add("s3", new JsonObject());
        data.getAsJsonObject("s3").addProperty(key, file.length);
        media.put(key, file);
        JsonObject answer = new JsonObject();
        answer.addProperty("url", "https://main-api.example/s3/" + key);
        return answer;
    }

    /** Records a completed mobile-UX task, if the request names one, and answers the tasks completed so far. */
    private JsonObject mobileUxCompletion(JsonObject body) {
        if (!data.has("completedTaskIds")) data.add("completedTaskIds", new JsonArray());
        JsonArray done = data.getAsJsonArray("completedTaskIds");
        if (body.has("mobileUxTaskId") && !done.contains(body.get("mobileUxTaskId"))) done.add(body.get("mobileUxTaskId"));
        JsonObject completion = new JsonObject();
        completion.addProperty("objectId", "completion-" + string(body, "mobileUxId"));
        completion.add("completedTaskIds", done.deepCopy());
        return completion;
    }

    @Override
    public void close() {
        server.stop(0);
        secureServer.stop(0);
    }
}
