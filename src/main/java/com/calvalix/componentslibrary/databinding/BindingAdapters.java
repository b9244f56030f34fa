/*
 * Static helpers that push values into views. Four loadImage variants hand a non-empty URI to
 * Picasso, optionally with an error fallback and a 300 ms fade-in, or with an observer flag raised
 * while loading. The remaining methods flip a TransitionDrawable background, change TextSwitcher
 * text only when it differs, and start or stop a blink animation. Every method returns quietly on
 * null or empty input and catches and prints exceptions instead of throwing.
 */
package com.calvalix.componentslibrary.databinding;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.calvalix.componentslibrary.R;

public class BindingAdapters {

    private static final DisplayImageOptions mImageLoaderConfig;

    /**
     * The options ask Universal Image Loader to cache on disk and decode to RGB_565, which takes 2
     * bytes per pixel instead of 4 for ARGB_8888 and drops the alpha channel.
     */
    static
    {
        mImageLoaderConfig = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static void loadImage(final ImageView imageView, String uri)
    {
        // A null or empty URI leaves whatever the view already shows, and Picasso is never called.
        if (uri == null || uri.isEmpty()) {
            return;
        }

        try {
            Picasso.with(imageView.getContext()).load(uri).into(imageView);
        }
        catch (Exception ex) {
            // Any failure while starting the load is printed and swallowed, so it never reaches
            // the caller.
            ex.printStackTrace();
        }
    }

    public static void loadImage(final ImageView imageView, String uri, int resId)
    {
        if (uri == null || uri.isEmpty()) {
            return;
        }

        try {
            // The view is hidden before the request, and both callbacks fade it back to full
            // opacity over 300 ms. That way either the loaded image or the resId fallback appears
            // with the same fade. An empty URI returns before this line, so alpha is left
            // untouched.
            imageView.setAlpha(0.0f);
            Picasso.with(imageView.getContext()).load(uri).error(resId).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    imageView.animate().setDuration(300).alpha(1.0f).start();
                }

                @Override
                public void onError() {
                    imageView.animate().setDuration(300).alpha(1.0f).start();
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadImage(final ImageView imageView, String uri, Drawable drawable)
    {
        if (uri == null || uri.isEmpty()) {
            return;
        }

        try {
            imageView.setAlpha(0.0f);
            // Same fade-in scheme as the resId variant, but the error fallback is an already built
            // Drawable.
            Picasso.with(imageView.getContext()).load(uri).error(drawable).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    imageView.animate().setDuration(300).alpha(1.0f).start();
                }

                @Override
                public void onError() {
                    imageView.animate().setDuration(300).alpha(1.0f).start();
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadImageWithObserver(ImageView imageView, String uri, final IImageLoadingObserver imageLoadingObserver)
    {
        if (uri == null || uri.isEmpty()) {
            return;
        }

        try {
            // The flag is raised before the request is queued and lowered in both onSuccess and
            // onError, so the observer sees loading end whichever way the request finishes.
            imageLoadingObserver.setIsLoading(true);
            Picasso.with(imageView.getContext()).load(uri).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    imageLoadingObserver.setIsLoading(false);
                }

                @Override
                public void onError() {
                    imageLoadingObserver.setIsLoading(false);
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setTranslationDrawableScheduler(View v, boolean direct)
    {
        Drawable drawable = v.getBackground();
        if (drawable == null) {
            return;
        }

        // Any other background type is left alone, because the reset and start calls exist only on
        // TransitionDrawable.
        if (!(drawable instanceof TransitionDrawable)) {
            return;
        }

        // A direct switch snaps back to the first layer at once. Otherwise the drawable is reset
        // to the first layer and then cross-fades to the second over 300 ms, so each call replays
        // the full transition.
        if (direct) {
            ((TransitionDrawable)drawable).resetTransition();
        }
        else {
            ((TransitionDrawable)drawable).resetTransition();
            ((TransitionDrawable)drawable).startTransition(300);
        }
    }

    public static void setAnimatedText(TextSwitcher view, String text)
    {
        if (view == null) {
            return;
        }

        try {
            // Skipping equal text keeps the switcher from running its in/out animation for an
            // unchanged value. A child that is not a TextView throws ClassCastException, which the
            // catch absorbs.
            if (view.getCurrentView() != null && ((TextView) view.getCurrentView()).getText().equals(text)) return;
            view.setText(text);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setAnimatedText(View view, boolean enableBlink)
    {
        if (view == null) {
            return;
        }

        if (view.getContext() == null) {
            return;
        }

        try {
            // True loads R.anim.blink and starts it on the view; false stops any animation running
            // on it.
            if (enableBlink) {
                Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.blink);
                view.startAnimation(anim);
            } else {
                view.clearAnimation();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
