// Stand-in for the GCloud SDK's lifecycle hub (vendor SDK): loads the observers it is named, when present, and
// keeps each call it gets so that a run can read what reached GCloud.
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    /** Each call as text, such as "onActivityResult 2 -1", in order. */
    public final List<String> calls = new ArrayList<>();
    private final List<Object> observers = new ArrayList<>();

    private void record(Object... call) {
        StringBuilder text = new StringBuilder();
        for (Object part : call) text.append(text.length() == 0 ? "" : " ").append(part);
        calls.add(text.toString());
    }

    public void addObserverByName(String className) {
        try {
            observers.add(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException absent) {
            record("observer absent", className);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) { record("onCreate", activity.getClass().getSimpleName()); }
    public void onStart() { record("onStart"); }
    public void onResume() { record("onResume"); }
    public void onPause() { record("onPause"); }
    public void onStop() { record("onStop"); }
    public void onRestart() { record("onRestart"); }
    public void onDestroy() { record("onDestroy"); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { record("onActivityResult", requestCode, resultCode); }
    public void onNewIntent(Intent intent) { record("onNewIntent", intent.getDataString()); }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }
}
