/*
 * Stand-in, not the real library: the loading-indicator library whose package the project code
 * imports (com.wang.avi) is not available here. This is our own small base class with just what the
 * project's indicators (BCUILoadingIndicatorBallPulseSync) and a view showing them need.
 */
package com.wang.avi;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * An animated loading indicator drawn as a Drawable. A subclass draws itself with
 * {@link #draw(Canvas, Paint)} within {@link #getWidth()} x {@link #getHeight()} (its bounds) and
 * makes its animators in {@link #onCreateAnimators()}, updating its state from them and calling
 * {@link #postInvalidate()}. The animators are made once the bounds are known (again when the size
 * changes) and run between {@link #start()} and {@link #stop()}. A view shows it by setting its
 * bounds and callback and calling start/stop.
 */
public abstract class Indicator extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable invalidate = this::invalidateSelf;

    private ArrayList<ValueAnimator> animators;
    private int animatorsWidth;
    private int animatorsHeight;
    private boolean running;

    protected Indicator() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Draws the indicator with the given paint (its colour and alpha set by this class). */
    public abstract void draw(Canvas canvas, Paint paint);

    /**
     * Makes the animators of the indicator; called once the bounds are known, so
     * {@link #getWidth()} and {@link #getHeight()} hold the size. The animators are started by
     * {@link #start()}.
     */
    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    /** Adds a listener to one of the animators made in {@link #onCreateAnimators()}. */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }

    /** Redraws the indicator, on the main thread. */
    public void postInvalidate() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidateSelf();
        } else {
            mainHandler.post(invalidate);
        }
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    /** The colour the indicator is drawn in (white unless set). */
    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Starts the animation, at once if the bounds are known, else as soon as they are. */
    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startAnimators();
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        endAnimators();
    }

    /** Whether the indicator has been started and not stopped since. */
    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (animators != null && (bounds.width() != animatorsWidth || bounds.height() != animatorsHeight)) {
            // The animators were made for another size: make them again for this one.
            endAnimators();
            animators = null;
        }
        if (running) {
            startAnimators();
        }
    }

    private void startAnimators() {
        if (getBounds().isEmpty()) {
            return;
        }
        if (animators == null) {
            animators = onCreateAnimators();
            if (animators == null) {
                animators = new ArrayList<>();
            }
            animatorsWidth = getWidth();
            animatorsHeight = getHeight();
        }
        for (ValueAnimator animator : animators) {
            if (!animator.isStarted()) {
                animator.start();
            }
        }
        invalidateSelf();
    }

    private void endAnimators() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            if (animator.isStarted()) {
                animator.end();
            }
        }
    }
}
