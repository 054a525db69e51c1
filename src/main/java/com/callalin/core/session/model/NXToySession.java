/*
 * An immutable session value: the constructor sets all four fields and only getters read them, so
 * a change of session needs a new object passed to NXToySessionManager.setSession. notLoggedIn
 * fills name, code and token with empty strings.
 */
package com.callalin.core.session.model;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

/** The signed-in session: its login type, display name, account code and token. */
public class NXToySession {
    private final int type;
    private final String displayName;
    private final String npaCode;
    private final String npToken;

    public NXToySession(int type, String displayName, String npaCode, String npToken) {
        this.type = type;
        this.displayName = displayName;
        this.npaCode = npaCode;
        this.npToken = npToken;
    }

    public static NXToySession notLoggedIn() {
        return new NXToySession(NXToyLoginType.LoginTypeNotLogined.getValue(), "", "", "");
    }

    public int getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getNpaCode() {
        return npaCode;
    }

    public String getNpToken() {
        return npToken;
    }
}
