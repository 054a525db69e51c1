package com.callalin.core.session;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.model.NXToySession;

/** Holds the current session; the sign-in sets it, and it starts not logged in. */
public class NXToySessionManager {
    private static final NXToySessionManager instance = new NXToySessionManager();
    private NXToySession session = NXToySession.notLoggedIn();

    public static NXToySessionManager getInstance() {
        return instance;
    }

    public NXToySession getSession() {
        return session;
    }

    public void setSession(NXToySession session) {
        this.session = session == null ? NXToySession.notLoggedIn() : session;
    }

    /** The session when it is signed in with a token, else null. */
    public NXToySession getValidSession() {
        boolean signedIn = session.getType() != NXToyLoginType.LoginTypeNotLogined.getValue();
        return signedIn && session.getNpToken() != null && !session.getNpToken().isEmpty() ? session : null;
    }
}
