package kr.co.callalin.npaccount.listener;

/** Hears when the community's alarm count arrives. */
public interface NXPCommunityAlarmInfoListener {
    void onAlarmInfo(int code, String text, int count);
}
