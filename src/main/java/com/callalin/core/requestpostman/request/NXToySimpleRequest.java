package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.result.NXToyResult;

/** A request given by its path, tag and result type, with the body's fields added by the caller. */
public class NXToySimpleRequest extends NXToyRequest {
    private final String path;
    private final int requestTag;
    private final Class<? extends NXToyResult> resultClass;

    public NXToySimpleRequest(String path, int requestTag, Class<? extends NXToyResult> resultClass) {
        this.path = path;
        this.requestTag = requestTag;
        this.resultClass = resultClass;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getRequestTag() {
        return requestTag;
    }

    @Override
    public Class<? extends NXToyResult> getResultClass() {
        return resultClass;
    }
}
