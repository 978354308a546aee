// Stand-in for Play services' OnSuccessListener (play-services-tasks lives on Google's repository, not Maven Central; the ML Kit stand-in needs it).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
