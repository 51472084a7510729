// Stand-in for the face SDK's DetectionFrame: a camera frame with the face box found in it, as
// fractions of the frame size.
package com.megvii.livenessdetection;

import android.graphics.RectF;

public class DetectionFrame {

    private final RectF facePos;

    public DetectionFrame(RectF facePos) {
        this.facePos = facePos;
    }

    public RectF getFacePos() {
        return facePos;
    }
}
