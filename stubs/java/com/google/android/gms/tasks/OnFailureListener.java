// Stand-in for Play services' tasks (not reachable here).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
