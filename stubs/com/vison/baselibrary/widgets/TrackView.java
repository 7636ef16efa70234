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

import java.util.ArrayList;
import java.util.List;

public class TrackView extends RockerView {
    private static final long STEP_MS = 50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<PointF> points = new ArrayList<>();
    private int playIndex;

    private final Runnable playStep = new Runnable() {
        @Override
        public void run() {
            if (++playIndex >= points.size()) {
                rest();
                return;
            }
            PointF from = points.get(playIndex - 1), to = points.get(playIndex);
            double length = Math.hypot(to.x - from.x, to.y - from.y);
            if (length > 0) {
                setXV((int) Math.round(getMaxX() / 2 + (to.x - from.x) / length * getMaxX() / 2));
                setYV((int) Math.round(getMaxY() / 2 - (to.y - from.y) / length * getMaxY() / 2));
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

    private void rest() {
        setXV(getMaxX() / 2);
        setYV(getMaxY() / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(playStep);
                rest();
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
