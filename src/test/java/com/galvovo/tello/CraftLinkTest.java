/*
 * Checks the app's link to the craft end to end: control packets sent over UDP as buttons are
 * pressed, status frames received over TCP or handed to MyApplication directly, the switch to
 * 20-byte packets, the surround commands, and how DataUtils splits status frames and dispatches
 * them by type. Each test gets a fresh control screen and loopback socket from ControlScreenCase.
 * Captured packets are picked by length and content rather than by their order.
 */
package com.galvovo.tello;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.galvovo.tello.app.MyApplication;
import com.galvovo.tello.utils.DataUtils;
import com.vison.baselibrary.utils.ObjectUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class CraftLinkTest extends ControlScreenCase {

    /** A type-00 status frame: marker, length, type, then data[0] (warning) and data[1] (battery). */
    private static byte[] statusFrame(int warning, int battery) {
        // 28 bytes with 25 in the length byte, the 28 minus the two marker bytes and the length
        // byte itself; the type byte frame[3] stays 0.
        byte[] frame = new byte[28];
        frame[0] = (byte) 0xff;
        frame[1] = (byte) 0xfe;
        frame[2] = 25;
        frame[4] = (byte) warning;
        frame[5] = (byte) battery;
        return frame;
    }

    @Test
    public void packetsFollowTheButtonsWithTheirChecksum() throws Exception {
        // The throttle is parked at 0 just after the sender starts.
        byte[] packet = packet(11, p -> p[2] == 0);
        // Header ff 08, with bytes 4 and 6 at 64 and 16 before any button is pressed.
        assertEquals((byte) 0xff, packet[0]);
        assertEquals(0x08, packet[1]);
        assertEquals(64, packet[4]);
        assertEquals(16, packet[6]);
        // The checksum is 255 minus the sum of bytes 1..9 wrapped to a byte: a sum of 300 wraps to
        // 44, giving 211.
        int sum = 0;
        for (int i = 1; i < 10; i++) sum += packet[i];
        assertEquals((byte) (255 - (byte) sum), packet[10]);

        click(R.id.speed_btn);
        click(R.id.no_head_btn);
        // After these two clicks, byte 9 holds exactly 0x11, which is bits 0 and 4.
        packet(11, p -> p[9] == (1 | 1 << 4));
        click(R.id.more_btn);
        click(R.id.altitude_hold_btn);
        click(R.id.fly_btn);
        // After the next three clicks, byte 6 carries 0x80 on top of its resting 16, and bit 6 of
        // byte 9 is set.
        packet(11, p -> (p[6] & 0xff) == (0x80 | 16) && (p[9] & 0x40) != 0);
        click(R.id.calibration_btn);
        packet(11, p -> (p[6] & 0x40) != 0);
        // Within 1.1 s, both bit-6 flags must have cleared again.
        pass(1100);
        packet(11, p -> (p[9] & 0x40) == 0 && (p[6] & 0x40) == 0);
    }

    @Test
    public void aStatusFrameFromTheCraftChangesTheBattery() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("craft.tcpPort", String.valueOf(server.getLocalPort()));
            server.setSoTimeout(5000);
            // accept waits up to 5 s for the app's client to reach the new port.
            try (Socket app = server.accept()) {
                OutputStream out = app.getOutputStream();
                // Warning 40 and battery byte 50 are expected to show as 60%, so the label is not
                // the raw byte.
                out.write(statusFrame(40, 50));
                out.flush();
                TextView powerTv = activity.findViewById(R.id.power_tv);
                waitFor(() -> "60%".equals(powerTv.getText().toString()));
            }
        }
    }

    @Test
    public void aHuiYuanPacketSwitchesTo20BytePackets() throws Exception {
        // A frame starting 0x66 and ending 0x99 sets isHuiYuan, and with byte 1 at 40 the screen
        // shows 76%.
        MyApplication.getInstance().onTcpReceiveData(new byte[]{0x66, 40, 0, 0, 0, 0, 0, 0, 0, (byte) 0x99});
        assertTrue(MyApplication.isHuiYuan);
        assertEquals("101617 shows the battery", "76%", ((TextView) activity.findViewById(R.id.power_tv)).getText().toString());
        activity.findViewById(R.id.power_tv).requestLayout();
        // Time passes so the 20-byte sender has run before the socket is read.
        pass(100);
        byte[] packet = packet(20, p -> true);
        assertEquals(0x66, packet[0]);
        assertEquals((byte) 0x99, packet[19]);
        int xor = 0;
        // The 20-byte packet is checked with an XOR of bytes 2..17 stored in byte 18, between the
        // 0x66 head and the 0x99 tail.
        for (int i = 2; i < 18; i++) xor ^= packet[i] & 0xff;
        assertEquals((byte) xor, packet[18]);
        // While 20-byte packets keep arriving, the 11-byte search runs to its 5 s deadline; the
        // 300 ms timeout only shortens it once the craft hears nothing.
        craft.setSoTimeout(300);
        pass(100);
        packet(20, p -> true);
        try {
            packet(11, p -> true);
            throw new IllegalStateException("11-byte packets still sent");
        } catch (AssertionError expected) {
            // only the 20-byte sender runs
        }
    }

    @Test
    public void surroundSendsEightCommands() throws Exception {
        // Both calls send one command eight times, in two framings: ff fd for the first and 66 ff
        // for the second.
        DataUtils.sendSurround(true);
        for (int i = 0; i < 8; i++) {
            assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xfd, 3, 0x10, (byte) 0xff, (byte) 0xec}, packet(6, p -> true));
        }
        DataUtils.sendSurroundHuiYuan(false);
        for (int i = 0; i < 8; i++) {
            assertArrayEquals(new byte[]{0x66, (byte) 0xff, 3, 0x10, 0, 0x13}, packet(6, p -> true));
        }
    }

    @Test
    public void backOnceWarnsAndTwiceExits() {
        // The first back only shows exit_alert; the second, straight after, finishes the screen.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartFinishesAllAndOpensTheLauncher() {
        // restart finishes the current screen and starts SplashActivity, read here from the
        // shadow's list of started intents.
        MyApplication.getInstance().restart(activity);
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void framesAreSplitOnTheirMarkerAndLength() {
        List<String> seen = new ArrayList<>();
        MyApplication.getInstance().setAnalysisListener((type, data) -> seen.add(type + ":" + ObjectUtils.bytesToHexString(data)));
        // Three frames in one read: a 10 (surround) frame, a 02 frame whose payload holds ff fe,
        // a 01 (photo) frame; then a bad length.
        MyApplication.getInstance().onTcpReceiveData(ObjectUtils.hexStringToByte("00fffe031001aafffe0502fffe33eefffe030107bbfffe0901"));
        // The leading 00 is skipped until ff fe. 03 10 01 aa gives type 10 with 01, and the last
        // byte of each frame is left out. 05 02 ff fe 33 ee gives fffe33, so an inner ff fe is not
        // taken as a marker. 03 01 07 bb gives 07. The final 09 claims more bytes than remain, so
        // it gives nothing.
        assertEquals(List.of("101616:01", "101610:fffe33", "101611:07"), seen);
    }

    @Test
    public void eachStatusTypeKeepsItsLengthGuard() {
        List<String> seen = new ArrayList<>();
        com.vison.baselibrary.listeners.AnalysisListener listener = (type, data) -> seen.add(type + ":" + ObjectUtils.bytesToHexString(data));
        // Of these four frames, only the type-03 one is long enough for its type; the others,
        // including a type-10 frame with one data byte, give nothing.
        DataUtils.visonGps(listener, ObjectUtils.hexStringToByte("fffe0500"));
        DataUtils.visonGps(listener, ObjectUtils.hexStringToByte("fffe0400aa"));
        DataUtils.visonGps(listener, ObjectUtils.hexStringToByte("fffe040301020304"));
        DataUtils.visonGps(listener, ObjectUtils.hexStringToByte("fffe0410aa"));
        assertEquals("short frames give nothing", List.of("101612:01020304"), seen);
        seen.clear();
        // Frames with 05 in the length byte are dispatched on the next byte, each to its own
        // reported type, with the last byte left out of the data.
        DataUtils.visonGps(listener, ObjectUtils.hexStringToByte("fffe0502112233ee"));
        DataUtils.visonGps(listener, ObjectUtils.hexStringToByte("fffe050607ee"));
        DataUtils.visonGps(listener, ObjectUtils.hexStringToByte("fffe050508ee"));
        DataUtils.visonGps(listener, ObjectUtils.hexStringToByte("fffe0504a1a2ee"));
        DataUtils.visonGps(listener, ObjectUtils.hexStringToByte("fffe051002ee"));
        assertEquals(List.of("101610:112233", "101613:07", "101614:08", "101615:a1a2", "101616:02"), seen);
        seen.clear();
        // A full 28-byte type-00 frame fans out into nine reports, the first carrying the warning
        // and battery bytes.
        DataUtils.visonGps(listener, statusFrame(1, 2));
        assertEquals(9, seen.size());
        assertEquals("101601:0102", seen.get(0));
        // flyControl given only two bytes adds nothing, so the count stays at nine.
        DataUtils.flyControl(listener, new byte[]{0x66, (byte) 0xff});
        assertEquals(9, seen.size());
    }
}
