// Stand-in for the slide-to-act library, which no registry here serves: a track with a round thumb.
// Dragging the thumb from the start to the far end calls the listener once; a shorter drag springs
// back and calls nothing.
package com.ncorti.slidetoact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlideToActView extends View {

    public interface a_2 {
        void a(SlideToActView view);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private a_2 listener;
    private float thumbOffset;
    private float touchStart = -1;
    private boolean completed;

    public SlideToActView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.rgb(0x33, 0x66, 0xcc));
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSlideCompleteListener(a_2 listener) {
        this.listener = listener;
    }

    private float maxOffset() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a drag.
                if (completed || event.getX() < thumbOffset || event.getX() > thumbOffset + getHeight()) {
                    return false;
                }
                touchStart = event.getX() - thumbOffset;
                return true;
            case MotionEvent.ACTION_MOVE:
                thumbOffset = Math.min(maxOffset(), Math.max(0, event.getX() - touchStart));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                thumbOffset = Math.min(maxOffset(), Math.max(0, event.getX() - touchStart));
                if (event.getActionMasked() == MotionEvent.ACTION_UP && thumbOffset >= maxOffset()) {
                    completed = true;
                    if (listener != null) listener.a(this);
                } else {
                    thumbOffset = 0;
                }
                invalidate();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        canvas.drawCircle(thumbOffset + radius, radius, radius * 0.8f, thumbPaint);
    }
}
