package com.callalin.core.requestpostman.constants;

/** Identifies a request, and the result that answers it. */
public enum NXToyRequestTag {
    GetUserInfo(1001),
    GetTermsList(1002),
    GetGameInfo(1003),
    IssueWebToken(1004),
    GetCommunityBanner(1005),
    GetCommunityAlarmInfo(1006),
    RegisterPushToken(1007);

    private final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
