/*
 * Exercises hand-gesture control on the control screen and the detector thread behind it. Frames
 * of a single luma are fed in one of two ways: through the activity's onUpdateFrame with pass
 * between them, or straight into a DetectorHandThread built here with a main-looper handler. The
 * screen tests check what a gesture leads to: a countdown and photo, or recording toggled on and
 * off. The thread test checks which messages fire for each luma and recording state. One test
 * checks that closing the screen ends the detector thread.
 */
package com.galvovo.tello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvovo.tello.app.MyApplication;
import com.galvovo.tello.thread.DetectorHandThread;
import com.galvovo.tello.utils.HandRecUtils;
import com.vison.macrochip.sdk.JNIManage;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GestureTest extends ControlScreenCase {
    /**
     * Frame lumas that, as the tests use them, make the detector see no hand, an open hand or a
     * sign.
     */
    private static final int NO_HAND = 20, OPEN_HAND = 120, SIGN = 220;

    private void showUntil(int luma, java.util.function.BooleanSupplier done) throws Exception {
        // Feeds up to 100 frames 60 ms apart (about 6 s), and fails if the condition is still
        // false afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            activity.onUpdateFrame(frame(luma, -1, 0), 1280, 720);
            pass(60);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aSignCountsDownThenTakesOnePhoto() throws Exception {
        TextView countDown = activity.findViewById(R.id.hand_count_down_tv);
        click(R.id.hand_btn);
        // The hand button disables tracking's button while gestures are on; the last click enables
        // it again.
        assertFalse(activity.findViewById(R.id.track_btn).isEnabled());
        showUntil(SIGN, () -> "3".equals(countDown.getText().toString()));
        // Robolectric runs each digit's 900 ms animation at once, so only the order is checked.
        List<String> shown = new ArrayList<>(List.of("3"));
        // Samples the countdown every 20 ms for up to 4 s and ends once a photo has set SAVE_PATH.
        // It therefore relies on SAVE_PATH being null when it starts, and it records only changes
        // of digit.
        for (int i = 0; i < 200 && MyApplication.SAVE_PATH == null; i++) {
            pass(20);
            String digit = countDown.getText().toString();
            if (!digit.equals(shown.get(shown.size() - 1))) shown.add(digit);
        }
        assertEquals(List.of("3", "2", "1"), shown);
        // Exactly one file in the save folder means a single sign gave a single photo.
        assertEquals(1, new File(MyApplication.SAVE_PATH).list().length);
        click(R.id.hand_btn);
        assertTrue(activity.findViewById(R.id.track_btn).isEnabled());
    }

    @Test
    public void anOpenHandStartsAndLaterStopsRecording() throws Exception {
        View videoBtn = activity.findViewById(R.id.video_btn);
        click(R.id.hand_btn);
        showUntil(OPEN_HAND, () -> (boolean) videoBtn.getTag());
        // After 3 s, the same open-hand gesture ends the recording, shown by the video button's
        // tag going false.
        pass(3000);
        showUntil(OPEN_HAND, () -> !(boolean) videoBtn.getTag());
        click(R.id.hand_btn);
    }

    @Test
    public void leavingTheScreenStopsTheDetector() throws Exception {
        click(R.id.hand_btn);
        // The detector thread is private to the activity, so it is read by reflection before
        // teardown; join then waits at most 1 s.
        Thread detector = ReflectionHelpers.getField(activity, "detectorHandThread");
        controller.pause().stop().destroy();
        detector.join(1000);
        assertFalse(detector.isAlive());
    }

    /** Runs the detector on frames of one luma and returns what it fired. */
    private List<Integer> detect(int luma, boolean recording) throws Exception {
        List<Integer> fired = new ArrayList<>();
        // Details messages are left out, so the list holds only the action messages, in order.
        DetectorHandThread thread = new DetectorHandThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what != DetectorHandThread.DETECTOR_HAND_DETAILS) fired.add(msg.what);
            }
        });
        thread.setRecording(recording);
        thread.start();
        // Six frames 450 ms apart give the thread about 2.7 s; the assertions expect one action
        // message or none from all six.
        for (int i = 0; i < 6; i++) {
            thread.setYuvInfo(frame(luma, -1, 0), 1280, 720);
            pass(450);
        }
        thread.cancel();
        return fired;
    }

    @Test
    public void detectorFiresOnlyOnTwoEqualHandResults() throws Exception {
        assertEquals(List.of(), detect(NO_HAND, false));
        // A sign while recording gives nothing. An open hand while recording gives the record
        // message, and a sign while not recording gives the photograph message.
        assertEquals("a sign is skipped while recording", List.of(), detect(SIGN, true));
        assertEquals(List.of(DetectorHandThread.DETECTOR_HAND_RECORD), detect(OPEN_HAND, true));
        assertEquals(List.of(DetectorHandThread.DETECTOR_HAND_PHOTOGRAPH), detect(SIGN, false));
        // Pointing the detector at a file that does not exist makes detectorHand return -2 and the
        // thread fire nothing. After initHandFile, a sign frame gives 1 again.
        JNIManage.setHandFile(new File(activity.getFilesDir(), "missing").getPath());
        assertEquals(-2, JNIManage.detectorHand(1280, 720, frame(SIGN, -1, 0), false));
        assertEquals(List.of(), detect(SIGN, false));
        HandRecUtils.initHandFile(activity);
        assertEquals(1, JNIManage.detectorHand(1280, 720, frame(SIGN, -1, 0), false));
    }
}
