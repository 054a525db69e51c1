// Stand-in for Firebase Cloud Messaging (not reachable here): the device's registration token, made when first
// asked for and kept until deleted. Setting failure to an exception makes the token calls fail with it.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private String token;
    public static Exception failure;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (failure != null) return Task.forException(failure);
        if (token == null) token = "fcm-" + UUID.randomUUID();
        return Task.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        if (failure != null) return Task.forException(failure);
        token = null;
        return Task.forResult(null);
    }
}
