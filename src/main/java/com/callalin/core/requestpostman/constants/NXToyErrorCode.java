/*
 * Each constant carries a fixed integer that results hold in errorCode, and callers compare
 * against getCode(); for example, SUCCESS.getCode() is 0.
 */
package com.callalin.core.requestpostman.constants;

/** The SDK's error codes; SUCCESS is 0. */
public enum NXToyErrorCode {
    SUCCESS(0),
    TOYSERVER_AUTH_NOT_VALID(5001),
    SERVER_CONNECTION_FAILED(9001),
    SERVER_RESPONSE_INVALID(9002),
    PERMISSION_DENIED(9003),
    COMMUNITY_NOT_AVAILABLE(6100),
    CODE_PUSH_UNKNOWN_ERROR(7000),
    CODE_PUSH_REQUEST_TOKEN_CANCELED(7001);

    private final int code;

    NXToyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
