package com.callalin.core.requestpostman.constants;

/** How the session signed in. The main providers are real accounts, unlike a guest or no login. */
public enum NXToyLoginType {
    LoginTypeNotLogined(0),
    LoginTypeGuest(1),
    LoginTypeNXCom(2),
    LoginTypeEmail(3),
    LoginTypeGoogle(4),
    LoginTypeApple(5);

    private final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static boolean isMainProviderType(int type) {
        return type != LoginTypeNotLogined.value && type != LoginTypeGuest.value;
    }
}
