// Stand-in for Play services' activity recognition (not reachable here): the transitions carried by the intent
// that Play services sends, as (type, transition) pairs in one extra.
package com.google.android.gms.location;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;

public class ActivityTransitionResult {
    static final String EXTRA = "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT";
    private final List<ActivityTransitionEvent> events;

    public ActivityTransitionResult(List<ActivityTransitionEvent> events) {
        this.events = events;
    }

    public List<ActivityTransitionEvent> getTransitionEvents() {
        return events;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    public static ActivityTransitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) return null;
        int[] pairs = intent.getIntArrayExtra(EXTRA);
        List<ActivityTransitionEvent> events = new ArrayList<>();
        // Event times are not carried: each event is rebuilt with time zero, while Play services'
        // events keep their time.
        for (int i = 0; i + 1 < pairs.length; i += 2) events.add(new ActivityTransitionEvent(pairs[i], pairs[i + 1], 0));
        return new ActivityTransitionResult(events);
    }

    void putInto(Intent intent) {
        int[] pairs = new int[events.size() * 2];
        for (int i = 0; i < events.size(); i++) {
            pairs[2 * i] = events.get(i).getActivityType();
            pairs[2 * i + 1] = events.get(i).getTransitionType();
        }
        intent.putExtra(EXTRA, pairs);
    }
}
