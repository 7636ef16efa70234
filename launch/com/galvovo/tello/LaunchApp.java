package com.galvovo.tello;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galvovo.tello.app.MyApplication;
import com.galvovo.tello.view.FollowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app as its host does, under Robolectric: MyApplication, then the launcher
 * SplashActivity, then each screen that it opens, for launch.seconds seconds (default 10), against
 * the craft at craft.host. The screens opened on top are followed and results handed back, and a
 * screen that has finished below is destroyed, as the host does. Stand-ins for the user and the
 * decoder:
 * launch.taps, one a second on the screen on top (or its dialog): "name" clicks the view with that
 * id, "name@x:y" presses and holds at that place (fractions of the view), "name@x:y>x:y" drags and
 * lets go, "back" presses back; "follow" names the tracking overlay.
 * launch.frames: 1280x720 frames at 10 a second: dark, open, sign (gesture stand-in lumas) or
 * square (a bright square at 400,300, 120 wide, that moves right once the taps are done).
 * launch.tilt=x:y:z: the phone has an accelerometer that reads these values (m/s²) each tick;
 * without it, the phone has none.
 * A permission asked for is granted, or refused with launch.permissions=deny.
 * It prints each toast as the app shows it. At the end it saves a PNG of the control screen, and
 * of the screen on top if another, and prints their paths; once the app has ended, it says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private ShadowActivity.PermissionsRequest answered;
    private int toastsShown;

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("launch.seconds", 10);
        String[] taps = System.getProperty("launch.taps", "").isEmpty() ? new String[0] : System.getProperty("launch.taps").split(",");
        String frames = System.getProperty("launch.frames", "");
        String tilt = System.getProperty("launch.tilt", "");
        // Frames wait for the looper's clock, so animations don't move the app's clock ahead.
        ShadowChoreographer.setPaused(true);
        screens.push(Robolectric.buildActivity(SplashActivity.class).setup());
        ControlActivity control = null;
        for (int tick = 0; tick < seconds * 10; tick++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            followScreens();
            printToasts();
            if (screens.isEmpty()) break;
            answerPermissions();
            for (ActivityController<? extends Activity> screen : screens) {
                if (screen.get() instanceof ControlActivity) control = (ControlActivity) screen.get();
            }
            if (control != null && !tilt.isEmpty()) tilt(control, tilt);
            if (control != null && !frames.isEmpty()) {
                control.onUpdateFrame(frame(frames, Math.max(0, tick - taps.length * 10)), 1280, 720);
            }
            if (tick % 10 == 9 && tick / 10 < taps.length) {
                System.out.println("launch: " + taps[tick / 10] + " on " + screens.peek().get().getClass().getSimpleName());
                tap(taps[tick / 10].trim());
                printToasts();
            }
        }
        if (screens.isEmpty()) {
            System.out.println("launch: the app has ended");
        } else {
            save(control, "control-screen");
            if (screens.peek().get() != control) save(screens.peek().get(), "top-screen");
        }
        File[] media = MyApplication.SAVE_PATH == null ? new File[0] : new File(MyApplication.SAVE_PATH).listFiles();
        for (File file : media) {
            System.out.println("launch: media " + file.getName() + " " + file.length() + " bytes");
        }
    }

    private static void save(Activity screen, String name) throws Exception {
        File png = new File("target/" + name + ".png").getAbsoluteFile();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("launch: " + screen.getClass().getSimpleName() + " saved to " + png);
    }

    /** The phone's accelerometer, in the screen's own SensorManager, hands its reading to the listeners. */
    private static void tilt(Activity screen, String tilt) {
        SensorManager sensorManager = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensorManager);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            shadow.addSensor(accelerometer);
        }
        String[] xyz = tilt.split(":");
        float[] values = {Float.parseFloat(xyz[0]), Float.parseFloat(xyz[1]), Float.parseFloat(xyz[2])};
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
    }

    /** Prints each toast that the app has shown since the last call. */
    private void printToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("launch: toast " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
        }
    }

    /** Opens what was started, and closes what finished, handing back its result. */
    private void followScreens() {
        // The newest start comes first: each is opened after those started before it.
        Deque<Intent> started = new ArrayDeque<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) started.push(intent);
        }
        while (!started.isEmpty()) {
            Intent intent = started.pop();
            screens.push(Robolectric.buildActivity(classOf(intent), intent).setup());
            followScreens();
        }
        for (Activity top = screens.peek().get(); top.isFinishing(); top = screens.peek().get()) {
            screens.pop().pause().stop().destroy();
            if (screens.isEmpty()) return;
            Activity below = screens.peek().get();
            shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            screens.peek().resume();
        }
        // A screen below that has finished, as the control screen does when it opens the album, is
        // destroyed, as the host does.
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen != screens.peek() && screen.get().isFinishing()) {
                screens.remove(screen);
                screen.pause().stop().destroy();
            }
        }
    }

    /** The system's permission question: the user grants (or, with launch.permissions=deny, refuses). */
    private void answerPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(screens.peek().get()).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        if (!"deny".equals(System.getProperty("launch.permissions"))) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        screens.peek().pause().resume();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void tap(String tap) {
        Activity top = screens.peek().get();
        if (tap.equals("back")) {
            top.onBackPressed();
            return;
        }
        String name = tap.split("@")[0];
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
        View view = name.equals("follow") ? find(root, FollowView.class)
                : root.findViewById(top.getResources().getIdentifier(name, "id", top.getPackageName()) != 0
                ? top.getResources().getIdentifier(name, "id", top.getPackageName())
                : top.getResources().getIdentifier(name, "id", "android"));
        if (!tap.contains("@")) {
            view.performClick();
            return;
        }
        String[] points = tap.split("@")[1].split(">");
        float[] from = point(view, points[0]);
        touch(view, MotionEvent.ACTION_DOWN, from);
        touch(view, MotionEvent.ACTION_MOVE, from);
        if (points.length > 1) {
            float[] to = point(view, points[1]);
            for (int step = 1; step <= 10; step++) {
                touch(view, MotionEvent.ACTION_MOVE, new float[]{from[0] + (to[0] - from[0]) * step / 10, from[1] + (to[1] - from[1]) * step / 10});
            }
            touch(view, MotionEvent.ACTION_UP, to);
        }
    }

    private static float[] point(View view, String fractions) {
        String[] xy = fractions.split(":");
        return new float[]{Float.parseFloat(xy[0]) * view.getWidth(), Float.parseFloat(xy[1]) * view.getHeight()};
    }

    private static void touch(View view, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
    }

    private static View find(View view, Class<?> cls) {
        if (cls.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A frame that stands in for the decoder's output; the square moves with the ticks given. */
    private static byte[] frame(String kind, int moved) {
        byte[] y = new byte[1280 * 720];
        int luma = kind.equals("open") ? 120 : kind.equals("sign") ? 220 : 20;
        java.util.Arrays.fill(y, (byte) luma);
        if (kind.equals("square")) {
            int left = 400 + moved * 10;
            for (int row = 300; row < 420 && left < 1280; row++) {
                java.util.Arrays.fill(y, row * 1280 + left, row * 1280 + Math.min(1280, left + 120), (byte) 230);
            }
        }
        return y;
    }
}
