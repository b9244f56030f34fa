/*
 * Puts the given animated vector drawable into the image view and then starts it, so the view
 * shows the animation playing.
 */
package com.quaritec.lockscreen.util;

import android.graphics.drawable.AnimatedVectorDrawable;

import androidx.appcompat.widget.AppCompatImageView;

public class Animate {

    public static void animate(final AppCompatImageView fingerImg, final AnimatedVectorDrawable scanFingerprint) {
        fingerImg.setImageDrawable(scanFingerprint);
        scanFingerprint.start();
    }
}
