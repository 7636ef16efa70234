/*
 * Tests object tracking on the control screen. It covers a box drawn on the FollowView overlay, a
 * tracker following a square in 1280x720 frames, the go button that lets tracking steer the craft,
 * loss of the target, and the watchdog. Private fields are read with ReflectionHelpers:
 * followView, followRect, myHandler, both thread fields and sendTrackData. Some tests feed frames
 * and wait for the tracker. Others post results straight to the activity's handler through
 * sendResult.
 */
package com.galvovo.tello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.galvovo.tello.thread.TrackThread;
import com.galvovo.tello.view.FollowView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class TrackingTest extends ControlScreenCase {

    private FollowView followView() {
        return ReflectionHelpers.getField(activity, "followView");
    }

    /** Track on, a box dragged around the square at 400,300 (screen = frame * 0.625). */
    private void followSquare() {
        click(R.id.track_btn);
        FollowView view = followView();
        // The box runs from frame point (390, 290) to (530, 430), starting 10 px above and left of
        // the square's corner.
        touch(view, MotionEvent.ACTION_DOWN, 390 / 1280f, 290 / 720f);
        touch(view, MotionEvent.ACTION_MOVE, 530 / 1280f, 430 / 720f);
        touch(view, MotionEvent.ACTION_UP, 530 / 1280f, 430 / 720f);
        activity.onUpdateFrame(frame(20, 400, 300), 1280, 720);
    }

    private Rect followRect() {
        return ReflectionHelpers.getField(followView(), "followRect");
    }

    @Test
    public void theDrawnBoxFollowsAMovingSquareAndSteersTheCraft() throws Exception {
        followSquare();
        // The square moves 10 px a step from 410 to 800. Real sleeps around each frame give the
        // tracking threads wall-clock time, which advancing the looper alone does not.
        for (int left = 410; left <= 800; left += 10) {
            Thread.sleep(40);
            activity.onUpdateFrame(frame(20, left, 300), 1280, 720);
            Thread.sleep(40);
            idle();
        }
        // 700 * 0.625 = 437.5 screen px, so the box must have followed the square past frame x
        // 700.
        waitFor(() -> followRect() != null && followRect().left > 700 * 0.625);
        assertTrue(activity.findViewById(R.id.track_go_btn).isEnabled());

        click(R.id.track_go_btn);
        for (int i = 0; i < 20; i++) {
            activity.onUpdateFrame(frame(20, 800, 300), 1280, 720);
            pass(40);
        }
        // The low six bits of byte 6 carry the rotate trim. With the square held at x 800, right
        // of the 640 centre, it must rise above 16.
        byte[] packet = packet(11, p -> (p[6] & 0x3f) != 16);
        assertTrue("rotate trim turns toward the square", (packet[6] & 0x3f) > 16);

        // The square leaves the frame: lost, the box is cleared.
        for (int left = 820; left < 1300 && followRect() != null; left += 20) {
            activity.onUpdateFrame(frame(20, left < 1280 ? left : -1, 300), 1280, 720);
            pass(60);
        }
        pass(300);
        assertNull(followRect());
        assertEquals("目标丢失！", ShadowToast.getTextOfLatestToast());
        click(R.id.track_btn);
    }

    @Test
    public void trackGoWaitsForThreeResultsAndSkipsZeroFields() throws Exception {
        click(R.id.track_btn);
        View trackGo = activity.findViewById(R.id.track_go_btn);
        // Tracking shows the go button and hides the right stick.
        assertEquals(View.VISIBLE, trackGo.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.right_rv).getVisibility());
        // 100 and 110 count as two results, since the one with 0 in its first field is skipped, so
        // go stays disabled until 120 makes three.
        sendResult(new int[]{100, 100, 50, 50});
        sendResult(new int[]{0, 100, 50, 50});
        sendResult(new int[]{110, 100, 50, 50});
        assertFalse("a zero field does not count", trackGo.isEnabled());
        sendResult(new int[]{120, 100, 50, 50});
        assertTrue(trackGo.isEnabled());
        assertNotNull(followRect());
        click(R.id.track_btn);
        // Turning tracking off hides go at once; the cleanup runs later, hence the 300 ms wait.
        assertEquals(View.GONE, trackGo.getVisibility());
        pass(300);
        // After the delayed cleanup a drag on the overlay reaches no tracker.
        touch(followView(), MotionEvent.ACTION_DOWN, 0.3f, 0.4f);
        touch(followView(), MotionEvent.ACTION_MOVE, 0.4f, 0.6f);
        touch(followView(), MotionEvent.ACTION_UP, 0.4f, 0.6f);
    }

    @Test
    public void leavingTheScreenStopsTheTrackingThreads() throws Exception {
        click(R.id.track_btn);
        // Both tracking threads are read before teardown so they can be joined afterwards, for at
        // most 1 s each.
        Thread tracker = ReflectionHelpers.getField(activity, "trackThread");
        Thread calculation = ReflectionHelpers.getField(activity, "trackCalculationThread");
        controller.pause().stop().destroy();
        tracker.join(1000);
        calculation.join(1000);
        assertFalse(tracker.isAlive() || calculation.isAlive());
    }

    @Test
    public void theWatchdogStopsTrackingWhenResultsStop() throws Exception {
        click(R.id.track_btn);
        // Three results enable go, and one more after go sets sendTrackData.
        for (int x = 100; x < 130; x += 10) sendResult(new int[]{x, 100, 50, 50});
        click(R.id.track_go_btn);
        sendResult(new int[]{130, 100, 50, 50});
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "sendTrackData"));
        // With no result for 1300 ms, the watchdog clears sendTrackData and shows its toast, and
        // the hint is not left visible.
        pass(1300);
        assertFalse(ReflectionHelpers.<Boolean>getField(activity, "sendTrackData"));
        assertEquals("停止跟随", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.hint_layout).getVisibility());
        click(R.id.track_btn);
    }

    private void sendResult(int[] rect) {
        // The rect goes to the activity's own handler as a TRACK_RESULT message. idle handles it
        // before sendResult returns, so the next assertion already sees its effect.
        android.os.Handler handler = ReflectionHelpers.getField(activity, "myHandler");
        handler.obtainMessage(TrackThread.TRACK_RESULT, rect).sendToTarget();
        idle();
    }
}
