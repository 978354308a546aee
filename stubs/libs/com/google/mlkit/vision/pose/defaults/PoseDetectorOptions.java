// Stand-in for ML Kit's PoseDetectorOptions (com.google.mlkit:pose-detection is on Google's repository, not Maven Central).
package com.google.mlkit.vision.pose.defaults;

/**
 * Holds only the detector mode chosen on the builder, stream mode unless set.
 */
public final class PoseDetectorOptions {
    public static final int STREAM_MODE = 1;
    public static final int SINGLE_IMAGE_MODE = 2;

    private final int detectorMode;

    private PoseDetectorOptions(int detectorMode) {
        this.detectorMode = detectorMode;
    }

    public int getDetectorMode() {
        return detectorMode;
    }

    public static final class Builder {
        private int detectorMode = STREAM_MODE;

        public Builder setDetectorMode(int detectorMode) {
            this.detectorMode = detectorMode;
            return this;
        }

        public PoseDetectorOptions build() {
            return new PoseDetectorOptions(detectorMode);
        }
    }
}
