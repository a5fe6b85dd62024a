/*
 * Follows one horizontal drag. DOWN remembers the start x, MOVE stores the distance as offset and
 * redraws, and UP or CANCEL reset offset to 0 so the handle springs back. Only UP reports to the
 * listener, comparing the final distance with a third of the width. While dragging, the handle
 * turns green to the right and red to the left.
 */
package com.syteto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round handle in the middle of a track: dragged past a third of the width to the right it
 * answers, to the left it rejects; released earlier it springs back.
 */
public class SlideToAnswerCall extends View {

    public interface OnAnswerListener {
        void onCallAnswered();

        void onCallRejected();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnAnswerListener listener;
    private float downX, offset;

    public SlideToAnswerCall(Context context) {
        this(context, null);
    }

    public SlideToAnswerCall(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x55FFFFFF);
    }

    public void setOnAnswerListener(OnAnswerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track's corner radius and the handle both come from half the height; the handle is
        // 90% of it, leaving a rim of track around it.
        float r = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, trackPaint);
        handlePaint.setColor(offset > 0 ? Color.GREEN : offset < 0 ? Color.RED : Color.WHITE);
        // The handle's centre is kept at least r from each end so it never leaves the track. For
        // width 300 and height 60, an offset of 200 would put it at 350, but it stops at 270.
        float cx = Math.max(r, Math.min(getWidth() - r, getWidth() / 2f + offset));
        canvas.drawCircle(cx, r, r * 0.9f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = event.getX() - downX;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float threshold = getWidth() / 3f;
                // The distance is taken from the UP event itself, not the stored offset. With
                // width 300 the finger must travel more than 100 pixels either way.
                float moved = event.getX() - downX;
                offset = 0;
                invalidate();
                // CANCEL only springs the handle back; it never answers or rejects.
                if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
                    if (moved > threshold)
                        listener.onCallAnswered();
                    else if (moved < -threshold)
                        listener.onCallRejected();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
