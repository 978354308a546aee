// Stand-in for ML Kit's PoseDetector (com.google.mlkit:pose-detection is on Google's repository and its model can't be had):
// it finds coloured marker dots in the image and reports each dot's centre as the landmark of that colour.
package com.google.mlkit.vision.pose;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * Marker colours, one per landmark type (opaque RGB; each channel may be off by up to 24):
 * <pre>
 *  0 NOSE            #000055    11 LEFT_SHOULDER   #00FF00    22 RIGHT_THUMB      #55AA00
 *  1 LEFT_EYE_INNER  #0000AA    12 RIGHT_SHOULDER  #00FF55    23 LEFT_HIP         #55AA55
 *  2 LEFT_EYE        #0000FF    13 LEFT_ELBOW      #00FFAA    24 RIGHT_HIP        #55AAAA
 *  3 LEFT_EYE_OUTER  #005500    14 RIGHT_ELBOW     #00FFFF    25 LEFT_KNEE        #55AAFF
 *  4 RIGHT_EYE_INNER #005555    15 LEFT_WRIST      #550000    26 RIGHT_KNEE       #55FF00
 *  5 RIGHT_EYE       #0055AA    16 RIGHT_WRIST     #550055    27 LEFT_ANKLE       #55FF55
 *  6 RIGHT_EYE_OUTER #0055FF    17 LEFT_PINKY      #5500AA    28 RIGHT_ANKLE      #55FFAA
 *  7 LEFT_EAR        #00AA00    18 RIGHT_PINKY     #5500FF    29 LEFT_HEEL        #55FFFF
 *  8 RIGHT_EAR       #00AA55    19 LEFT_INDEX      #555500    30 RIGHT_HEEL       #AA0000
 *  9 LEFT_MOUTH      #00AAAA    20 RIGHT_INDEX     #5555AA    31 LEFT_FOOT_INDEX  #AA0055
 * 10 RIGHT_MOUTH     #00AAFF    21 LEFT_THUMB      #5555FF    32 RIGHT_FOOT_INDEX #AA00AA
 * </pre>
 * (Type t has the t-th colour when r, g, b each run over 00, 55, AA, FF with b fastest, greys skipped.)
 * A pixel counts for a landmark when it and its four neighbours all have that landmark's colour, so
 * anti-aliased dot edges are ignored; draw one dot (radius 3 px or more) per landmark. The landmark's
 * position is the centre of its counted pixels, turned by the image's rotation into upright coordinates;
 * its inFrameLikelihood is min(1, counted pixels / 9). A colour missing from the image means the landmark
 * is absent from the Pose.
 */
public class PoseDetector implements Closeable {
    private static final int LANDMARK_COUNT = 33;
    private static final int[] LEVELS = {0x00, 0x55, 0xAA, 0xFF};
    private static final int TOLERANCE = 24;
    /** Landmark type of each (r, g, b) level combination r*16 + g*4 + b, or -1. */
    private static final int[] TYPE_OF_CODE = new int[64];

    static {
        int type = 0;
        for (int code = 0; code < 64; code++) {
            int r = code >> 4;
            int g = (code >> 2) & 3;
            int b = code & 3;
            boolean grey = r == g && g == b;
            TYPE_OF_CODE[code] = !grey && type < LANDMARK_COUNT ? type++ : -1;
        }
    }

    private volatile boolean closed;

    PoseDetector() {
    }

    /** Reads the markers at once; the returned task is already complete. */
    public Task<Pose> process(InputImage image) {
        if (closed) return Tasks.forException(new IllegalStateException("The detector is closed"));
        try {
            return Tasks.forResult(detect(image.getBitmapInternal(), image.getRotationDegrees()));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    private static Pose detect(Bitmap bitmap, int rotationDegrees) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] types = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) types[i] = (byte) typeOf(pixels[i]);

        long[] sumX = new long[LANDMARK_COUNT];
        long[] sumY = new long[LANDMARK_COUNT];
        int[] count = new int[LANDMARK_COUNT];
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                byte type = types[i];
                if (type < 0) continue;
                if (types[i - 1] != type || types[i + 1] != type
                        || types[i - width] != type || types[i + width] != type) continue;
                sumX[type] += x;
                sumY[type] += y;
                count[type]++;
            }
        }

        List<PoseLandmark> landmarks = new ArrayList<>();
        for (int type = 0; type < LANDMARK_COUNT; type++) {
            if (count[type] == 0) continue;
            float cx = (float) sumX[type] / count[type] + 0.5f;
            float cy = (float) sumY[type] / count[type] + 0.5f;
            float likelihood = Math.min(1f, count[type] / 9f);
            landmarks.add(new PoseLandmark(type, upright(cx, cy, width, height, rotationDegrees), likelihood));
        }
        return new Pose(landmarks);
    }

    /** Maps a point of the stored image into the image turned clockwise by rotationDegrees. */
    private static PointF upright(float x, float y, int width, int height, int rotationDegrees) {
        switch (rotationDegrees) {
            case 90: return new PointF(height - y, x);
            case 180: return new PointF(width - x, height - y);
            case 270: return new PointF(y, width - x);
            default: return new PointF(x, y);
        }
    }

    /** The landmark type whose marker colour this pixel has, or -1. */
    private static int typeOf(int argb) {
        if ((argb >>> 24) < 0x80) return -1;
        int r = level((argb >> 16) & 0xFF);
        int g = level((argb >> 8) & 0xFF);
        int b = level(argb & 0xFF);
        if (r < 0 || g < 0 || b < 0) return -1;
        return TYPE_OF_CODE[r * 16 + g * 4 + b];
    }

    private static int level(int channel) {
        int index = Math.round(channel / 85f);
        return Math.abs(channel - LEVELS[index]) <= TOLERANCE ? index : -1;
    }
}
