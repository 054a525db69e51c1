// Stand-in for the Unity engine's player view (the engine can't be had here): a plain view group that the
// game activity shows. UnitySendMessage keeps each message so that a run or a test can read what reached the engine.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Each message as {gameObject, method, argument}, in the order sent. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        synchronized (sentMessages) {
            sentMessages.add(new String[] {gameObject, method, argument});
        }
    }
}
