// Stand-in for the maker's SDK stick: the finger's place in the view gives X (0 at the left) and
// Y (0 at the bottom), each from 0 to its maximum; at rest both sit at max/2.
package com.vison.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RockerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxX = 127, maxY = 127;
    private volatile int xv = 63, yv = 63;
    private boolean centre = true;
    private boolean manual = true;

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
        xv = maxX / 2;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
        yv = maxY / 2;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getXV() {
        return xv;
    }

    public int getYV() {
        return yv;
    }

    public void setXV(int xv) {
        this.xv = Math.max(0, Math.min(maxX, xv));
    }

    public void setYV(int yv) {
        this.yv = Math.max(0, Math.min(maxY, yv));
    }

    /** Whether the knob springs back to centre on release. */
    public void setCentre(boolean centre) {
        this.centre = centre;
    }

    /** Whether touch moves the knob. */
    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public void Refresh() {
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!manual) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (centre) {
                xv = maxX / 2;
                yv = maxY / 2;
            }
        } else {
            setXV(Math.round(event.getX() / getWidth() * maxX));
            setYV(Math.round((1 - event.getY() / getHeight()) * maxY));
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(0x80FFFFFF);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(Color.rgb(0, 150, 255));
        float x = getWidth() * xv / (float) maxX;
        float y = getHeight() * (1 - yv / (float) maxY);
        canvas.drawCircle(x, y, radius / 4, paint);
    }
}
