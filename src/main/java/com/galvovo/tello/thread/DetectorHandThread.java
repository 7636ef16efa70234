/*
 * Runs native hand detection in the background on the latest YUV frame passed in through
 * setYuvInfo and reports to the Handler given at construction. Each processed frame posts
 * DETECTOR_HAND_DETAILS with the detection time and the results. When the same result is seen
 * twice in a row, it posts DETECTOR_HAND_RECORD for result 0 or DETECTOR_HAND_PHOTOGRAPH for any
 * other result. It then pauses itself through action until setAction(true) is called. Results -1
 * and -2 make the loop sleep before the next frame, and cancel ends the loop.
 */
package com.galvovo.tello.thread;

import android.os.Handler;
import android.os.Message;

import com.vison.baselibrary.utils.LogUtils;
import com.vison.macrochip.sdk.JNIManage;

public class DetectorHandThread extends Thread {
    /**
     * Message.what codes sent to callBackHandler.
     */
    public final static int DETECTOR_HAND_DETAILS = 180500;
    public final static int DETECTOR_HAND_PHOTOGRAPH = 180501;
    public final static int DETECTOR_HAND_RECORD = 180502;

    //手势识别
    private int nowHand = -1;
    private int lastHand = -1;
    /**
     * Cleared once a gesture fires; while it is false, incoming frames are not processed.
     */
    private volatile boolean action = true;
    //是否run
    private volatile boolean run = true;
    private volatile byte[] nowYuvData;
    private int yuvWidth;
    private int yuvHeight;
    private boolean recording;
    private Handler callBackHandler;

    public DetectorHandThread(Handler mHandler) {
        callBackHandler = mHandler;
    }

    @Override
    public void run() {
        super.run();
        while (run) {
            if (null != nowYuvData && action) {
                long startTime = System.currentTimeMillis();
                nowHand = JNIManage.detectorHand(yuvWidth, yuvHeight, nowYuvData, false);
                long endTime = System.currentTimeMillis();
                String result = "手势检测耗时=" + (endTime - startTime) + "\n" +
                        "结果=" + JNIManage.handConvert(nowHand) + "  " + lastHand + "  " + nowHand;
                LogUtils.i(result);

                Message message = new Message();
                message.what = DETECTOR_HAND_DETAILS;
                message.obj = result;
                callBackHandler.sendMessage(message);
                //如果正在录像 并且 不是空手
                if (recording && nowHand != 0) {
                    // In this branch the frame is not cleared and lastHand is not updated, so the
                    // same frame is detected again after 400 ms unless a new one arrives.
                    LogUtils.i("录像中，跳过");
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (-2 == nowHand) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (-1 == nowHand) {
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (nowHand == lastHand) {
                        // Fires only on two equal results in a row. For example, 3 then 3 posts
                        // PHOTOGRAPH and 0 then 0 posts RECORD, while 3 then 5 only updates
                        // lastHand.
                        action = false;
                        if (nowHand == 0) {
                            callBackHandler.sendEmptyMessage(DETECTOR_HAND_RECORD);
                        } else {
                            callBackHandler.sendEmptyMessage(DETECTOR_HAND_PHOTOGRAPH);
                        }
                    }
                    lastHand = nowHand;
                    nowYuvData = null;
                }
            }
        }
    }

    public void setAction(boolean action) {
        this.action = action;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setNowHand(int nowHand) {
        this.nowHand = nowHand;
    }

    public void setLastHand(int lastHand) {
        this.lastHand = lastHand;
    }

    /**
     * Width and height are written before the volatile array, so the detector thread that sees the
     * new array also sees its matching size.
     */
    public void setYuvInfo(byte[] nowYuvData, int yuvWidth, int yuvHeight) {
        this.yuvWidth = yuvWidth;
        this.yuvHeight = yuvHeight;
        this.nowYuvData = nowYuvData;
    }

    public void cancel() {
        run = false;
        // The interrupt wakes any pending sleep; its exception is caught, and the loop then sees
        // run false and exits.
        interrupt();
    }
}
