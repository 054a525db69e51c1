package kr.co.callalin.npaccount.listener;

/** Hears when the community view is closed. */
public interface NPCloseListener {
    void onClose(String flag, int bottomPadding);
}
