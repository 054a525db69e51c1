// Stand-in for the ITLogin SSO SDK (sign-in service, not rebuilt): the signed-in user's credential.
package com.tencent.itlogin.entity;

public class Credential {
    private final String key;

    public Credential(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public int getProtocolVersion() {
        return 1;
    }
}
