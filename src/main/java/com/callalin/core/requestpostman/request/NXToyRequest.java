package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.result.NXToyResult;
import java.util.HashMap;
import java.util.Map;

/** A request to the account server: its path, its body's fields and the result type that answers it. */
public abstract class NXToyRequest {
    protected final Map<String, Object> body = new HashMap<>();

    public abstract String getPath();

    public abstract int getRequestTag();

    public abstract Class<? extends NXToyResult> getResultClass();

    public Map<String, Object> getBody() {
        return body;
    }
}
