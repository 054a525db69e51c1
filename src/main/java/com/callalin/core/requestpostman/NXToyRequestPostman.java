/*
 * A single-thread executor runs send for each posted request, one at a time in posting order, and
 * the main-looper Handler then delivers the result. send copies the request's fields and adds the
 * token, reads the whole answer, parses it into the request's result class and stamps the
 * request's tag on it. A null parse, or an exception inside the connection block, becomes an error
 * result, so the callback gets a result object instead of an exception.
 */
package com.callalin.core.requestpostman;

import android.os.Handler;
import android.os.Looper;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts requests to the account server (POST &lt;server URL&gt;/&lt;path&gt;, a JSON body with the session's
 * token) off the main thread, and hands the typed result to the callback on the main thread.
 */
public class NXToyRequestPostman {
    public interface Callback {
        void onComplete(NXToyResult result);
    }

    private static final NXToyRequestPostman instance = new NXToyRequestPostman();
    /**
     * One thread, so a slow request holds back every later one.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static NXToyRequestPostman getInstance() {
        return instance;
    }

    public void postRequest(NXToyRequest request, Callback callback) {
        worker.execute(() -> {
            NXToyResult result = send(request);
            mainThread.post(() -> callback.onComplete(result));
        });
    }

    private NXToyResult send(NXToyRequest request) {
        // Copying keeps the request's own map free of npToken, and a request field named npToken
        // is overwritten here.
        Map<String, Object> body = new HashMap<>(request.getBody());
        body.put("npToken", NXToySessionManager.getInstance().getSession().getNpToken());
        HttpURLConnection connection = null;
        try {
            // getServerUrl calls getInstance(true), so a config manager that is not initialized
            // throws here, and the catch turns that into SERVER_CONNECTION_FAILED.
            URL url = new URL(NXPApplicationConfigManager.getInstance().getServerUrl() + "/" + request.getPath());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(NXJsonUtil.toJsonString(body).getBytes(StandardCharsets.UTF_8));
            }
            String answer;
            // getInputStream throws for HTTP error statuses, so those also end as
            // SERVER_CONNECTION_FAILED, with the exception's text as errorText.
            try (InputStream in = connection.getInputStream()) {
                answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            NXToyResult result = NXJsonUtil.fromObject(answer, request.getResultClass());
            // Gson gives null for an empty answer, which becomes SERVER_RESPONSE_INVALID (9002).
            if (result == null) {
                return new NXToyResult(NXToyErrorCode.SERVER_RESPONSE_INVALID.getCode(), "empty answer", "", request.getRequestTag());
            }
            result.requestTag = request.getRequestTag();
            return result;
        } catch (Exception e) {
            return new NXToyResult(NXToyErrorCode.SERVER_CONNECTION_FAILED.getCode(), e.toString(), "", request.getRequestTag());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
