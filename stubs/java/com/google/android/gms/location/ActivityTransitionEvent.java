// Stand-in for Play services' activity recognition (not reachable here): a transition that happened.
package com.google.android.gms.location;

public class ActivityTransitionEvent {
    private final int activityType;
    private final int transitionType;

    public ActivityTransitionEvent(int activityType, int transitionType, long elapsedRealTimeNanos) {
        this.activityType = activityType;
        this.transitionType = transitionType;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getTransitionType() {
        return transitionType;
    }
}
