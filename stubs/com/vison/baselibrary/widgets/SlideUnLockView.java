// Stand-in for the maker's SDK slide-to-unlock: the thumb follows the finger along the track;
// let go at the end it unlocks, let go before it springs back.
package com.vison.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlideUnLockView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnUnLockListener onUnLockListener;
    private float thumbX;

    public interface OnUnLockListener {
        void onSuccess();
    }

    public SlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUnLockListener(OnUnLockListener listener) {
        onUnLockListener = listener;
    }

    private float end() {
        return getWidth() - getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getX() > thumbX + getHeight()) return false;
        thumbX = Math.max(0, Math.min(end(), event.getX() - getHeight() / 2f));
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (thumbX >= end() && onUnLockListener != null) {
                onUnLockListener.onSuccess();
            }
            thumbX = 0;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.rgb(0, 150, 255));
        canvas.drawRect(thumbX, 0, thumbX + getHeight(), getHeight(), paint);
    }
}
