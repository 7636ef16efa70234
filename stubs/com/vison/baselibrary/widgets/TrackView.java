// Stand-in for the maker's SDK trajectory pad: a path drawn with a finger is played back as stick
// values that follow its direction, one point every 50 ms, then the values rest at centre.
package com.vison.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TrackView extends View {
    private static final long STEP_MS = 50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<PointF> points = new ArrayList<>();
    private int maxX = 127, maxY = 127;
    private volatile int xv = 63, yv = 63;
    private int playIndex;

    private final Runnable playStep = new Runnable() {
        @Override
        public void run() {
            if (++playIndex >= points.size()) {
                xv = maxX / 2;
                yv = maxY / 2;
                return;
            }
            PointF from = points.get(playIndex - 1), to = points.get(playIndex);
            double length = Math.hypot(to.x - from.x, to.y - from.y);
            if (length > 0) {
                xv = (int) Math.round(maxX / 2 + (to.x - from.x) / length * maxX / 2);
                yv = (int) Math.round(maxY / 2 - (to.y - from.y) / length * maxY / 2);
            }
            postDelayed(this, STEP_MS);
        }
    };

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.GREEN);
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
        xv = maxX / 2;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
        yv = maxY / 2;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getXV() {
        return Math.max(0, Math.min(maxX, xv));
    }

    public int getYV() {
        return Math.max(0, Math.min(maxY, yv));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(playStep);
                xv = maxX / 2;
                yv = maxY / 2;
                points.clear();
                points.add(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                points.add(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                playIndex = 0;
                post(playStep);
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0x40FFFFFF);
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) path.moveTo(points.get(i).x, points.get(i).y);
            else path.lineTo(points.get(i).x, points.get(i).y);
        }
        canvas.drawPath(path, paint);
    }
}
