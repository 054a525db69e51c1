// Stand-in for the ITLogin SSO SDK (sign-in service, not rebuilt): a failed login or validation.
package com.tencent.itlogin.network;

public class ITLoginError {
    private final int statusId;
    private final String msg;

    public ITLoginError(int statusId, String msg) {
        this.statusId = statusId;
        this.msg = msg;
    }

    public int getStatus_id() {
        return statusId;
    }

    public String getMsg() {
        return msg;
    }
}
