package com.callalin.core.session;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.model.NXToySession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the current session; the sign-in sets it, and it starts not logged in. Observers hear each change. */
public class NXToySessionManager {
    public interface Observer {
        void onSessionChanged(NXToySession session);
    }

    private static final NXToySessionManager instance = new NXToySessionManager();
    private NXToySession session = NXToySession.notLoggedIn();
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    public static NXToySessionManager getInstance() {
        return instance;
    }

    public NXToySession getSession() {
        return session;
    }

    public void setSession(NXToySession session) {
        this.session = session == null ? NXToySession.notLoggedIn() : session;
        for (Observer observer : observers) observer.onSessionChanged(this.session);
    }

    public void addObserver(Observer observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    /** The session when it is signed in with a token, else null. */
    public NXToySession getValidSession() {
        boolean signedIn = session.getType() != NXToyLoginType.LoginTypeNotLogined.getValue();
        return signedIn && session.getNpToken() != null && !session.getNpToken().isEmpty() ? session : null;
    }
}
