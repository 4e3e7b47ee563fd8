/*
 * Draws a rounded track, a centred hint and a round thumb whose left edge sits at thumbOffset, all
 * sized from the view's height. Touches move thumbOffset between 0 and maxOffset. Lifting the
 * finger at maxOffset calls the listener, and every ended drag animates the thumb back to 0.
 * setAnimationImage starts a looping fade of the text, which onDetachedFromWindow cancels.
 */
package com.ralretra.weatherwidget.weather;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralretra.weatherwidget.R;

/**
 * Slide to unlock: the thumb is dragged along the bar, and reaching the end unlocks. Let go
 * before the end, the thumb slides back.
 */
public class UnlockBar extends View {
    public interface OnUnlockListener {
        void onUnlock();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private OnUnlockListener onUnlockListener;
    private ValueAnimator hintAnimator;
    private float thumbOffset;
    private boolean dragging;

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 0x66 (102 of 255) over black gives a track about 40% opaque.
        trackPaint.setColor(0x66000000);
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 16 scaled pixels follow the user's font-size setting; at a scaledDensity of 2 the text
        // is 32 px tall.
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    /**
     * Starts the hint: the text fades in and out.
     */
    public void setAnimationImage() {
        // Alpha swings from 60 to 255 and back, 1200 ms each way, so the hint dims but never
        // vanishes.
        hintAnimator = ValueAnimator.ofInt(60, 255);
        hintAnimator.setDuration(1200);
        hintAnimator.setRepeatMode(ValueAnimator.REVERSE);
        hintAnimator.setRepeatCount(ValueAnimator.INFINITE);
        hintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textPaint.setAlpha((int) animation.getAnimatedValue());
                invalidate();
            }
        });
        hintAnimator.start();
    }

    private float thumbSize() {
        // The thumb is a square as tall as the view: on a 600×100 bar it spans 100 px, and
        // maxOffset is 500.
        return getHeight();
    }

    private float maxOffset() {
        // Clamped at 0, so a bar narrower than it is tall gives the thumb no travel instead of a
        // negative one.
        return Math.max(0, getWidth() - thumbSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        canvas.drawText(getContext().getString(R.string.slide_to_unlock), getWidth() / 2f,
                radius - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        // The circle is centred half a thumb to the right of thumbOffset, at 85% of the radius,
        // leaving a margin inside the track.
        canvas.drawCircle(thumbOffset + radius, radius, radius * 0.85f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the finger lands at or left of the thumb's right edge.
                // Returning false anywhere else lets the touch go to other views.
                dragging = event.getX() <= thumbOffset + thumbSize();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Centres the thumb on the finger, then clamps it: on the 600×100 bar a finger
                    // at x=560 gives 510, clamped to 500.
                    thumbOffset = Math.max(0, Math.min(maxOffset(), event.getX() - thumbSize() / 2));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Only a real lift at the end unlocks; a cancel, or a lift short of maxOffset,
                    // just slides back.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && thumbOffset >= maxOffset()
                            && onUnlockListener != null) {
                        onUnlockListener.onUnlock();
                    }
                    // Runs after unlocking too, so the bar is reset if it stays on screen.
                    slideBack();
                }
                return true;
        }
        return false;
    }

    private void slideBack() {
        ValueAnimator back = ValueAnimator.ofFloat(thumbOffset, 0);
        back.setDuration(200);
        back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbOffset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        back.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (hintAnimator != null) {
            hintAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
