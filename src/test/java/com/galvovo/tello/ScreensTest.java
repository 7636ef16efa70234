/*
 * Walks the screens around the control screen: the fly-mode chooser and its result, and the
 * slide-to-unlock dialog for a chosen mode. It also covers the long-distance and surround modes,
 * the help pages with their saved show-help flag, the settings switch for that flag, and the
 * connect screen. Screens are built one by one with Robolectric, and results are handed back with
 * receiveResult. Mode effects are read from view visibility and tags, from packets, and from
 * reports sent in through activity.data.
 */
package com.galvovo.tello;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.galvovo.tello.mode.HintEnum;
import com.galvovo.tello.utils.DataUtils;
import com.galvovo.tello.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ScreensTest extends ControlScreenCase {

    /**
     * Drains the started-activity queue and returns each intent's short class name. Calling it and
     * ignoring the result clears starts left from earlier steps.
     */
    private List<String> startedScreens() {
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getShortClassName());
        }
        return started;
    }

    /** The mode as FlyModeActivity returns it, then a slide on the unlock dialog to that point. */
    private Dialog chooseMode(int button, float slideTo) {
        startedScreens();
        click(R.id.function_btn);
        // receiveResult finds the request by this intent, so the same object is used to build
        // FlyModeActivity and passed back with its result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<FlyModeActivity> flyMode = Robolectric.buildActivity(FlyModeActivity.class, request).setup();
        press(flyMode.get().findViewById(button));
        assertTrue(flyMode.get().isFinishing());
        shadowOf(activity).receiveResult(request,
                shadowOf(flyMode.get()).getResultCode(), shadowOf(flyMode.get()).getResultIntent());
        idle();
        // The mode result opens the unlock dialog. The slide starts near its left end (x 0.05) and
        // is released at slideTo, a fraction of the slider's width.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View slider = dialog.findViewById(com.galvovo.tello.R.id.slide_unlock_view);
        touch(slider, MotionEvent.ACTION_DOWN, 0.05f, 0.5f);
        touch(slider, MotionEvent.ACTION_MOVE, slideTo, 0.5f);
        touch(slider, MotionEvent.ACTION_UP, slideTo, 0.5f);
        idle();
        return dialog;
    }

    @Test
    public void flyModesReturnTheirIndexAndBackReturnsNone() {
        startedScreens();
        click(R.id.function_btn);
        // The chooser is started for result with code 100. Built on its own, it returns result
        // code 200 and MODE_INDEX 2 for surround, and back gives RESULT_CANCELED.
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        ActivityController<FlyModeActivity> flyMode = Robolectric.buildActivity(FlyModeActivity.class).setup();
        press(flyMode.get().findViewById(R.id.surround_btn));
        assertEquals(200, shadowOf(flyMode.get()).getResultCode());
        assertEquals(2, shadowOf(flyMode.get()).getResultIntent().getIntExtra("MODE_INDEX", 0));
        ActivityController<FlyModeActivity> back = Robolectric.buildActivity(FlyModeActivity.class).setup();
        back.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back.get()).getResultCode());
    }

    @Test
    public void longDistanceFlightUnlocksHoldsItsBytesAndEnds() throws Exception {
        View hint = activity.findViewById(R.id.hint_layout);
        // A slide released halfway leaves the dialog showing and the mode's hint hidden.
        Dialog dialog = chooseMode(R.id.long_distance_btn, 0.5f);
        assertEquals(activity.getString(R.string.long_distance_flight_mode_hint),
                ((TextView) dialog.findViewById(R.id.unlock_title_tv)).getText().toString());
        assertTrue("let go halfway: still locked", dialog.isShowing());
        assertEquals(View.GONE, hint.getVisibility());

        // A full slide starts the mode: the hint shows tagged LONG_DISTANCE, and recording starts.
        chooseMode(R.id.long_distance_btn, 1f);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(HintEnum.LONG_DISTANCE, activity.findViewById(R.id.hint_cancel_btn).getTag());
        assertTrue((boolean) activity.findViewById(R.id.video_btn).getTag());
        View left = activity.findViewById(R.id.left_rv);
        // The same left-stick push that gives byte 2 = 254 in normal flight gives 0x94 here, with
        // byte 4 at 0x6c instead of centre.
        touch(left, MotionEvent.ACTION_DOWN, 0.5f, 0f);
        touch(left, MotionEvent.ACTION_UP, 0.5f, 0f);
        packet(11, p -> p[2] == (byte) 0x94 && p[4] == 0x6c);
        // Cancelling hides the hint and stops the recording.
        click(R.id.hint_cancel_btn);
        assertEquals(View.GONE, hint.getVisibility());
        assertFalse((boolean) activity.findViewById(R.id.video_btn).getTag());

        chooseMode(R.id.long_distance_btn, 1f);
        // Left alone for 20 s of looper time, the mode ends and hides its hint.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void surroundFlightAsksTheCraftAndFollowsItsReports() throws Exception {
        chooseMode(R.id.surround_btn, 1f);
        for (int i = 0; i < 8; i++) {
            // After the unlock, the screen sends a fixed six-byte request, and eight packets in a
            // row must match it.
            assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xfd, 3, 0x10, (byte) 0xff, (byte) 0xec}, packet(6, p -> true));
        }
        View hint = activity.findViewById(R.id.hint_layout);
        // A surround report of 1 shows the hint tagged SURROUND and disables tracking.
        activity.data(DataUtils.NOTIFY_TYPE_SURROUND, new byte[]{1});
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(HintEnum.SURROUND, activity.findViewById(R.id.hint_cancel_btn).getTag());
        assertFalse(activity.findViewById(R.id.track_btn).isEnabled());
        click(R.id.hint_cancel_btn);
        // Cancel sends another fixed request, but the hint stays until the craft reports 2. idle
        // lets that report be handled before the hint and track button are checked.
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xfd, 3, 0x10, 0, 0x13}, packet(6, p -> true));
        assertEquals("the screen waits for the craft", View.VISIBLE, hint.getVisibility());
        activity.data(DataUtils.NOTIFY_TYPE_SURROUND, new byte[]{2});
        idle();
        assertEquals(View.GONE, hint.getVisibility());
        assertTrue(activity.findViewById(R.id.track_btn).isEnabled());
    }

    @Test
    public void helpShowsUntilSeenAndTheSettingBringsItBack() {
        // Setup of the control screen started the connect screen and, with the flag still set, the
        // help pages.
        assertEquals(List.of(".ConnectActivity", ".HelpImagePageActivity"), startedScreens());
        ActivityController<HelpImagePageActivity> early = Robolectric.buildActivity(HelpImagePageActivity.class).setup();
        // Backing out before the last page leaves the flag set.
        early.get().onBackPressed();
        assertTrue("leaving before the last page keeps help", new SPUtils(activity).isShowHelp());

        ActivityController<HelpImagePageActivity> help = Robolectric.buildActivity(HelpImagePageActivity.class).setup();
        // Three presses of next reach the end, which finishes help and clears the flag. A new
        // control screen then starts only the connect screen.
        for (int page = 0; page < 3; page++) press(help.get().findViewById(R.id.help_next_btn));
        assertTrue(help.get().isFinishing());
        assertFalse(new SPUtils(activity).isShowHelp());
        Robolectric.buildActivity(ControlActivity.class).setup().pause().stop().destroy();
        assertEquals(List.of(".ConnectActivity"), startedScreens());

        // The settings switch shows the cleared flag, and one click sets it again.
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        Switch showHelp = setting.get().findViewById(R.id.show_help_switch);
        assertFalse(showHelp.isChecked());
        showHelp.performClick();
        assertTrue(new SPUtils(activity).isShowHelp());
    }

    @Test
    public void connectReturnsToTheControlScreen() {
        ActivityController<ConnectActivity> connect = Robolectric.buildActivity(ConnectActivity.class).setup();
        // The connect screen's back button finishes it.
        press(connect.get().findViewById(R.id.connect_back_btn));
        assertTrue(connect.get().isFinishing());
    }
}
