// Stand-in for ML Kit's PoseDetection (com.google.mlkit:pose-detection is on Google's repository, not Maven Central;
// its model can't be had): hands out the marker-reading PoseDetector described there.
package com.google.mlkit.vision.pose;

import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions;

public final class PoseDetection {
    private PoseDetection() {
    }

    /** Stream and single-image mode read the markers the same way. */
    public static PoseDetector getClient(PoseDetectorOptions options) {
        return new PoseDetector();
    }
}
