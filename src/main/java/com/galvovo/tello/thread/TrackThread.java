/*
 * Runs the native tracker off the main thread. setYuvInfo drops the latest frame into a one-slot
 * field, and the loop takes it and clears it. A pending box from setFollowData starts tracking on
 * that frame, and while follow holds, later frames go to JNIManage.track. Frames that arrive
 * faster than the loop runs overwrite each other, so only the newest is processed.
 * setFollow(false) stops following and drops any pending box, and cancel ends the loop.
 */
package com.galvovo.tello.thread;

import android.os.Handler;
import android.os.Message;

import com.vison.macrochip.sdk.JNIManage;

/**
 * Follows the box given by setFollowData on each new 1280x720 frame from setYuvInfo. Each result
 * goes to the handler as TRACK_RESULT with int[]{x, y, width, height}; a lost target sends
 * TRACK_LOST once and following stops.
 */
public class TrackThread extends Thread {
    public final static int TRACK_LOST = 180600;
    public final static int TRACK_RESULT = 180601;

    private volatile boolean run = true;
    private volatile boolean follow = false;
    //跟随框：左上右下
    private volatile int[] followData;
    private volatile byte[] nowYuvData;
    private int yuvWidth;
    private int yuvHeight;
    private Handler callBackHandler;

    public TrackThread(Handler mHandler) {
        callBackHandler = mHandler;
    }

    @Override
    public void run() {
        super.run();
        while (run) {
            // The volatile field is read once into a local, so a frame stored mid-iteration is not
            // mixed with the one being tracked.
            byte[] yuv = nowYuvData;
            if (yuv == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // Clearing the slot before tracking means each frame is handled once; a newer frame
            // stored meanwhile waits for the next turn.
            nowYuvData = null;
            int[] start = followData;
            if (start != null) {
                followData = null;
                // A new box takes precedence over ongoing tracking. follow becomes whatever
                // startTrack returns, so a failed start leaves the thread idle until another box
                // arrives.
                follow = JNIManage.startTrack(yuv, yuvWidth, yuvHeight, start[0], start[1], start[2], start[3]);
            } else if (follow) {
                int[] result = JNIManage.track(yuv, yuvWidth, yuvHeight);
                // setFollow(false) may run on another thread while track is working; the result is
                // then dropped without a message.
                if (!follow) continue;
                if (result == null) {
                    follow = false;
                    callBackHandler.sendEmptyMessage(TRACK_LOST);
                } else {
                    Message message = new Message();
                    message.what = TRACK_RESULT;
                    message.obj = result;
                    callBackHandler.sendMessage(message);
                }
            }
        }
    }

    public void setFollowData(int[] followData) {
        this.followData = followData;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
        // Clearing the pending box stops a box set just before this call from starting tracking on
        // the next frame.
        if (!follow) followData = null;
    }

    public void setYuvInfo(byte[] nowYuvData, int yuvWidth, int yuvHeight) {
        this.yuvWidth = yuvWidth;
        this.yuvHeight = yuvHeight;
        this.nowYuvData = nowYuvData;
    }

    public void cancel() {
        run = false;
        // interrupt wakes the 10 ms sleep; the loop then sees run false and exits.
        interrupt();
    }
}
