package com.callalin.core.requestpostman.result;

/** The result of every SDK request: errorCode 0 is success. Subclasses add their own result field. */
public class NXToyResult {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    public int requestTag;

    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
        this.requestTag = requestTag;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errorCode=" + errorCode + ", errorText='" + errorText + "', errorDetail='" + errorDetail + "', requestTag=" + requestTag + "}";
    }
}
