// Stand-in for the maker's SDK trim: a position from 0 to 32, 16 in the middle; a touch on the
// first third steps it down by one, on the last third up by one (left/right, or bottom/top).
package com.vison.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TrimView extends View {
    private static final int MAX = 32;
    private final Paint paint = new Paint();
    private final boolean vertical;
    private volatile int position = MAX / 2;

    public TrimView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    TrimView(Context context, AttributeSet attrs, boolean vertical) {
        super(context, attrs);
        this.vertical = vertical;
    }

    public int getMax() {
        return MAX;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = Math.max(0, Math.min(MAX, position));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float along = vertical ? 1 - event.getY() / getHeight() : event.getX() / getWidth();
            if (along < 1 / 3f) setPosition(position - 1);
            else if (along > 2 / 3f) setPosition(position + 1);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0x80FFFFFF);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.YELLOW);
        float at = position / (float) MAX;
        if (vertical) {
            float y = getHeight() * (1 - at);
            canvas.drawRect(0, y - 3, getWidth(), y + 3, paint);
        } else {
            float x = getWidth() * at;
            canvas.drawRect(x - 3, 0, x + 3, getHeight(), paint);
        }
    }
}
