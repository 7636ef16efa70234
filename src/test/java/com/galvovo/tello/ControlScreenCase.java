/*
 * Base for control-screen tests. Before each test it binds a UDP socket on loopback, publishes its
 * port in craft.udpPort, resets the static MyApplication flags and starts ControlActivity through
 * Robolectric's full setup. After each test it tears the screen and the application down and
 * closes the socket. Subclasses drive the screen with click, press and touch, move time with idle,
 * pass and waitFor, and read what the app sent with packet.
 */
package com.galvovo.tello;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galvovo.tello.app.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The control screen as the app starts it, with a loopback UDP socket standing for the craft.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ControlScreenCase {
    protected DatagramSocket craft;
    protected ActivityController<ControlActivity> controller;
    protected ControlActivity activity;

    /** Until a test serves the craft's TCP side, the app's client finds no one there. */
    @BeforeClass
    public static void pointTheStatusLinkAtAFreePort() throws Exception {
        // The socket closes on leaving the try, so the recorded port is free but has no listener.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("craft.tcpPort", String.valueOf(free.getLocalPort()));
        }
    }

    @Before
    public void startControlScreen() throws Exception {
        craft = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // A 3 s receive timeout bounds how long packet waits for any single datagram.
        craft.setSoTimeout(3000);
        // The port is published before the screen is built, and each test gets a new socket and
        // port.
        System.setProperty("craft.udpPort", String.valueOf(craft.getLocalPort()));
        // These statics outlive a single test in the same process, so each test starts with
        // isHuiYuan false and no save path.
        MyApplication.isHuiYuan = false;
        MyApplication.SAVE_PATH = null;
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
        // Runs the main looper so tasks posted during setup have run before the test body starts.
        idle();
    }

    @After
    public void stopControlScreen() {
        // A test may already have destroyed the screen, and in that case the lifecycle is not
        // driven a second time.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        MyApplication.getInstance().exitApp();
        craft.close();
        MyApplication.isHuiYuan = false;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real and screen time pass together. */
    protected static void pass(long millis) throws InterruptedException {
        // Each 20 ms step sleeps in real time, which the app's background threads need, and moves
        // the looper clock by the same amount. Calls round up to whole steps: pass(50) runs three
        // steps, 60 ms.
        for (long done = 0; done < millis; done += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 checks 20 ms apart, about 5 s in all, before failing.
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) return;
            pass(20);
        }
        fail("condition not met");
    }

    protected void click(int id) {
        press(activity.findViewById(id));
    }

    /** A click, then the main looper runs, as ButterKnife's click debouncing needs. */
    protected static void press(View view) {
        view.performClick();
        idle();
    }

    protected static void touch(View view, int action, float xFraction, float yFraction) {
        long now = SystemClock.uptimeMillis();
        // Fractions map to view-local pixels: 0.5, 0.5 on an 800x400 view touches 400,200.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xFraction * view.getWidth(), yFraction * view.getHeight(), 0));
    }

    /** The next packet of that length that reaches the craft and matches. */
    protected byte[] packet(int length, Predicate<byte[]> matches) throws Exception {
        // Every packet the tests expect fits in 64 bytes; a longer datagram would be cut to 64.
        byte[] buffer = new byte[64];
        // The 5 s overall deadline ends the search when packets keep arriving but none matches; 3
        // s of silence ends it sooner through the socket timeout.
        long end = System.nanoTime() + 5_000_000_000L;
        while (System.nanoTime() < end) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                craft.receive(datagram);
            } catch (SocketTimeoutException e) {
                break;
            }
            // Only the received bytes are copied, because the buffer is reused for each datagram.
            byte[] packet = Arrays.copyOf(buffer, datagram.getLength());
            if (packet.length == length && matches.test(packet)) return packet;
        }
        fail("no such packet reached the craft");
        // fail always throws, so this line is never reached, but Java still requires a return
        // after it.
        return null;
    }

    /** A 1280x720 frame of one luma, with an optional bright square at left, top. */
    protected static byte[] frame(int luma, int squareLeft, int squareTop) {
        byte[] y = new byte[1280 * 720];
        Arrays.fill(y, (byte) luma);
        // A negative squareLeft skips the square. Rows run from squareTop to squareTop+119, and
        // the right edge is clipped at 1280, so a left of 1200 fills columns 1200 to 1279.
        for (int row = squareTop; squareLeft >= 0 && row < squareTop + 120; row++) {
            Arrays.fill(y, row * 1280 + squareLeft, row * 1280 + Math.min(1280, squareLeft + 120), (byte) 230);
        }
        return y;
    }
}
