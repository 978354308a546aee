// Stand-in for ML Kit's Pose (com.google.mlkit:pose-detection is on Google's repository, not Maven Central).
package com.google.mlkit.vision.pose;

import java.util.Collections;
import java.util.List;

/** The landmarks found in one image, in ascending type order. */
public class Pose {
    private final List<PoseLandmark> landmarks;

    Pose(List<PoseLandmark> landmarks) {
        this.landmarks = Collections.unmodifiableList(landmarks);
    }

    public List<PoseLandmark> getAllPoseLandmarks() {
        return landmarks;
    }

    /** The landmark of that type, or null when the image does not show it. */
    public PoseLandmark getPoseLandmark(int landmarkType) {
        for (PoseLandmark landmark : landmarks) {
            if (landmark.getLandmarkType() == landmarkType) return landmark;
        }
        return null;
    }
}
