// Stand-in for Play services' OnFailureListener (play-services-tasks lives on Google's repository, not Maven Central; the ML Kit stand-in needs it).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
