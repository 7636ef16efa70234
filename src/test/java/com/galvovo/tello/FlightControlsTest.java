/*
 * Drives the control screen's sticks, trim bars, drawn-trajectory pad and tilt mode through
 * touches and sensor events. Each effect is checked in the 11-byte control packets that packet
 * picks out with a test on their bytes. Every test first clicks more_btn. All assertions read
 * fixed byte positions, so together the cases pin the layout: bytes 4 and 5 for the right stick, 2
 * for the left, and 6 to 8 for the trims.
 */
package com.galvovo.tello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.vison.baselibrary.widgets.TrimView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

public class FlightControlsTest extends ControlScreenCase {

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void sticksMoveThePacketAndRecentreOrStay() throws Exception {
        click(R.id.more_btn);
        View right = view(R.id.right_rv), left = view(R.id.left_rv);
        // A touch past the pad's top-right corner (x 1.5, y -0.5) still gives end values, and the
        // next touch at the bottom-left gives the opposite ends. So byte 5 follows x (0 left, 127
        // right) and byte 4 follows y (0 top, 127 bottom).
        touch(right, MotionEvent.ACTION_DOWN, 1.5f, -0.5f);
        packet(11, p -> p[5] == 127 && p[4] == 0);
        touch(right, MotionEvent.ACTION_DOWN, 0f, 1f);
        packet(11, p -> p[5] == 0 && p[4] == 127);
        touch(right, MotionEvent.ACTION_UP, 0f, 1f);
        // Release recentres the right stick to 63 on byte 5 and 64 on byte 4, the centred values
        // every later check expects.
        packet(11, p -> p[5] == 63 && p[4] == 64);
        // The left stick pushed to the top and released keeps byte 2 at 254 instead of recentring.
        touch(left, MotionEvent.ACTION_DOWN, 0.5f, 0f);
        touch(left, MotionEvent.ACTION_UP, 0.5f, 0f);
        packet(11, p -> p[2] == (byte) 254);
    }

    @Test
    public void trimsStepAtTheirEndsAndCalibrationRecentres() throws Exception {
        click(R.id.more_btn);
        TrimView rotate = activity.findViewById(R.id.rotate_htv);
        // A touch near a trim bar's end steps it by one from the centre of 16. Rotate near its
        // right end gives 17; forward near its top and left-right near its left both give 15.
        touch(rotate, MotionEvent.ACTION_DOWN, 0.9f, 0.5f);
        packet(11, p -> p[6] == 17);
        touch(view(R.id.forward_vtv), MotionEvent.ACTION_DOWN, 0.5f, 0.1f);
        packet(11, p -> p[7] == 15);
        touch(view(R.id.left_right_htv), MotionEvent.ACTION_DOWN, 0.1f, 0.5f);
        packet(11, p -> p[8] == 15);
        // At the bounds 32 and 0, a further touch toward that end leaves the position unchanged,
        // so trims stay within 0 to 32.
        rotate.setPosition(32);
        touch(rotate, MotionEvent.ACTION_DOWN, 0.9f, 0.5f);
        assertEquals(32, rotate.getPosition());
        rotate.setPosition(0);
        touch(rotate, MotionEvent.ACTION_DOWN, 0.1f, 0.5f);
        assertEquals(0, rotate.getPosition());
        // Calibration must bring all three trims back to 16; 1100 ms are let pass before the
        // packet is read.
        click(R.id.calibration_btn);
        pass(1100);
        packet(11, p -> p[6] == 16 && p[7] == 16 && p[8] == 16);
    }

    @Test
    public void aDrawnTrajectoryPlaysBackAsTheRightStick() throws Exception {
        click(R.id.more_btn);
        click(R.id.trajectory_btn);
        View pad = view(R.id.trajectory_view);
        assertEquals(View.VISIBLE, pad.getVisibility());
        // The path goes up from (0.5, 0.9) to the middle, then right to (0.9, 0.5). The expected
        // packets follow its strokes: up gives byte 4 = 0 with byte 5 centred, right gives byte 5
        // = 127 with byte 4 centred, and then both return to centre.
        touch(pad, MotionEvent.ACTION_DOWN, 0.5f, 0.9f);
        touch(pad, MotionEvent.ACTION_MOVE, 0.5f, 0.5f);
        touch(pad, MotionEvent.ACTION_MOVE, 0.9f, 0.5f);
        touch(pad, MotionEvent.ACTION_UP, 0.9f, 0.5f);
        pass(20);
        packet(11, p -> p[4] == 0 && p[5] == 63);
        pass(50);
        packet(11, p -> p[4] == 64 && p[5] == 127);
        pass(100);
        packet(11, p -> p[4] == 64 && p[5] == 63);
    }

    @Test
    public void tiltDrivesTheRightStickWhereThereIsAnAccelerometer() throws Exception {
        click(R.id.more_btn);
        click(R.id.gravity_btn);
        // With no accelerometer registered, the gravity button shows this toast.
        assertEquals("device not support gravity", ShadowToast.getTextOfLatestToast());

        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensorManager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registering an accelerometer with the shadow sensor manager lets the second click turn
        // tilt mode on, shown by the button's tag.
        shadow.addSensor(accelerometer);
        click(R.id.gravity_btn);
        assertTrue((boolean) view(R.id.gravity_btn).getTag());
        // A reading of 9 on the y axis drives byte 5 to 127 while byte 4 stays at 64. Clicking
        // again turns tilt off and byte 5 returns to 63.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9f, 0}).build());
        packet(11, p -> p[5] == 127 && p[4] == 64);
        click(R.id.gravity_btn);
        packet(11, p -> p[5] == 63);
    }
}
