/*
 * Overlay that draws up to three boxes and turns a drag into a follow request. Touch handling is
 * off until setTouch(true). A press starts a box, each move stretches it between the press point
 * and the finger, and a release with non-zero width and height hands its corners to the listener
 * and hides the guide box. After a box has been handed over, the next press first calls reFollow
 * and clears the old boxes. The owner feeds tracker results through setFollowRect, and these are
 * drawn in place of the dragged box.
 */
package com.galvovo.tello.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay on the video: shows the guide box, lets a finger drag a box around the target (handed
 * to OnFollowListener.follow in screen pixels on release) and draws the followed target.
 */
public class FollowView extends View {
    private final Paint paint = new Paint();
    private OnFollowListener onFollowListener;
    /**
     * While touch is false, onTouchEvent consumes nothing and the events go on to the parent.
     */
    private boolean touch;
    private boolean showDrawRect;
    //引导框
    private Rect drawRect;
    //手指拖出的框
    private Rect touchRect;
    //跟随结果
    private Rect followRect;
    /**
     * Set when a box has been handed to the listener; only cleanView clears it.
     */
    private boolean followed;
    private int downX, downY;

    public interface OnFollowListener {
        void follow(int left, int top, int right, int bottom);

        void reFollow();
    }

    public FollowView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setOnFollowListener(OnFollowListener onFollowListener) {
        this.onFollowListener = onFollowListener;
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public void setShowDrawRect(boolean showDrawRect) {
        this.showDrawRect = showDrawRect;
        invalidate();
    }

    public void setDrawRect(Rect drawRect) {
        this.drawRect = drawRect;
        invalidate();
    }

    public void setFollowRect(Rect followRect) {
        this.followRect = followRect;
        invalidate();
    }

    public void cleanView() {
        touchRect = null;
        followRect = null;
        followed = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touch) return false;
        int x = (int) event.getX(), y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A listener must be set before touch is enabled, since both a press after a
                // follow and a valid release call it directly.
                if (followed) {
                    onFollowListener.reFollow();
                    cleanView();
                }
                downX = x;
                downY = y;
                touchRect = new Rect(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // min and max keep left<=right and top<=bottom for a drag in any direction: a
                // press at 300,200 then a move to 100,250 gives 100,200,300,250.
                touchRect = new Rect(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
                break;
            case MotionEvent.ACTION_UP:
                // A tap with no move leaves a zero-size box, so nothing is followed; that yellow
                // box stays until the next press replaces it.
                if (touchRect != null && touchRect.width() > 0 && touchRect.height() > 0) {
                    followed = true;
                    showDrawRect = false;
                    onFollowListener.follow(touchRect.left, touchRect.top, touchRect.right, touchRect.bottom);
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDrawRect && drawRect != null) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(drawRect, paint);
        }
        // A tracker result hides the dragged box, while the guide box can still show with it if
        // showDrawRect is on.
        if (followRect != null) {
            paint.setColor(Color.GREEN);
            canvas.drawRect(followRect, paint);
        } else if (touchRect != null) {
            paint.setColor(Color.YELLOW);
            canvas.drawRect(touchRect, paint);
        }
    }
}
