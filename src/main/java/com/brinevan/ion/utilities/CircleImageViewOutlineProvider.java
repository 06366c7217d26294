/*
 * Supplies the shape used for a view's shadow: an oval that fills the CircleImageView's current
 * bounds.
 */
package com.brinevan.ion.utilities;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Gives a CircleImageView an oval outline, so its elevation shadow is round too (API 21+).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CircleImageViewOutlineProvider extends ViewOutlineProvider {

    private final CircleImageView imageView;

    public CircleImageViewOutlineProvider(CircleImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // The size is read from the stored image view on every call, not from the view argument,
        // so it follows that view's latest layout.
        outline.setOval(0, 0, imageView.getWidth(), imageView.getHeight());
    }
}
