// Stand-in for Play services' OnCompleteListener (play-services-tasks lives on Google's repository, not Maven Central; the ML Kit stand-in needs it).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
