package com.tencent.gcloud.gpm.apm;

/** Told when the game goes to the background, comes back, and ends. */
public interface ActivityStatusChangedInterface {
    void backgroud();

    void foreground();

    void onDestroy();
}
