// Stand-in for Play services' activity recognition (not reachable here). A client registers a PendingIntent for
// transitions (it needs the ACTIVITY_RECOGNITION permission); sendTransitions plays the device detecting
// transitions: the events that match a registered transition are sent through that PendingIntent.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.List;

public class ActivityRecognition {
    private static ActivityTransitionRequest registeredRequest;
    private static PendingIntent registeredIntent;

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient(context);
    }

    public static class ActivityRecognitionClient {
        private final Context context;

        ActivityRecognitionClient(Context context) {
            this.context = context;
        }

        public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent intent) {
            if (context.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                return Task.forException(new SecurityException("Activity recognition permission is not granted"));
            }
            // Only one request and intent are kept, shared by all clients; a new registration
            // replaces the last, while Play services keeps one per PendingIntent.
            registeredRequest = request;
            registeredIntent = intent;
            return Task.forResult(null);
        }
    }

    /**
     * Play services has no such method; there, the device's own detection sends the transitions.
     */
    public static void sendTransitions(Context context, List<ActivityTransitionEvent> events) throws PendingIntent.CanceledException {
        if (registeredIntent == null) return;
        List<ActivityTransitionEvent> wanted = new ArrayList<>();
        for (ActivityTransitionEvent event : events) {
            for (ActivityTransition transition : registeredRequest.getTransitions()) {
                if (transition.getActivityType() == event.getActivityType() && transition.getTransitionType() == event.getTransitionType()) {
                    wanted.add(event);
                    break;
                }
            }
        }
        if (wanted.isEmpty()) return;
        Intent fill = new Intent();
        new ActivityTransitionResult(wanted).putInto(fill);
        registeredIntent.send(context, 0, fill);
    }
}
