/*
 * Every 50 ms, turns the tracked rectangle's centre and a scale factor into three control values:
 * rotation trim, distance and vertical. Callers push measurements through the setters and read
 * results through the getters. On each pass the loop re-reads MyApplication.isHuiYuan and
 * droneEnum to choose one of three formulas, each with its own neutral value, deadband and clamp
 * range. The constructor picks proportional gains for the mode current at construction.
 * cancelCalculation recentres inputs and outputs, and cancel ends the loop.
 */
package com.galvovo.tello.thread;

import com.vison.baselibrary.model.DroneEnum;
import com.vison.baselibrary.utils.LogUtils;
import com.galvovo.tello.app.MyApplication;

public class TrackCalculationThread extends Thread {
    //目标帧的中心点X坐标
    private final static int CENTER_WIDTH = 640;
    /**
     * Static, so a gain set by one instance's constructor applies to every instance.
     */
    private static float VERTICAL_PID_KP = 0.18f;
    private float targetScaleFactor, nowScaleFactor;
    private float ROTATE_TRIM_PID_KP = 0.03f, ROTATE_TRIM_PID_KI = 0.1f;
    private float rotateTrimPidI = 0;
    //跟随矩形X坐标赋值
    private float nowRectWidthCenter = CENTER_WIDTH;
    //偏移结果
    private int rotateTrimResult = 16;
    private float DISTANCE_PID_KP = 90f, DISTANCE_PID_KI = 0.0075f, DISTANCE_PID_KD = 0.0075f;
    private float distancePidLastErr = 0, distancePidI = 0;
    //偏移结果
    private int distanceResult = 63;
    /**
     * With CENTER_WIDTH 640 this is the point the rectangle centre is steered toward;
     * setTargetVertical moves it.
     */
    private int VERTICAL_TARGET = 360;
    //跟随矩形Y坐标赋值
    private int nowRectHeight;
    private float nowRectHeightCenter = VERTICAL_TARGET;
    private int verticalResult = 63;
    //是否运行
    private boolean run = true;

    public TrackCalculationThread() {
        // Gains follow the mode at construction, but run() re-reads the mode each pass, so a later
        // mode change uses the new formula with the old gains.
        if (MyApplication.isHuiYuan) {
            DISTANCE_PID_KP = 130;
            ROTATE_TRIM_PID_KP = 0.1f;
            VERTICAL_PID_KP = 0.18f;
        } else {
            if (DroneEnum.drone3 != MyApplication.droneEnum) {
                DISTANCE_PID_KP = 150;
                ROTATE_TRIM_PID_KP = 0.03f;
                VERTICAL_PID_KP = 0.08f;
            } else {
                DISTANCE_PID_KP = 90f;
                ROTATE_TRIM_PID_KP = 0.03f;
                VERTICAL_PID_KP = 0.18f;
            }
        }
    }

    @Override
    public void run() {
        super.run();
        while (run) {
            if (MyApplication.isHuiYuan) {
                droneHuiYuan();
            } else {
                if (DroneEnum.drone3 != MyApplication.droneEnum) {
                    droneB();
                } else {
                    drone3();
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    private void droneHuiYuan() {
        distanceResult = 127;
        //左右
        float targetScaleOffset = targetScaleFactor - nowScaleFactor;
        // Scale differences under 0.08 either way count as zero.
        if (Math.abs(targetScaleOffset) < 0.08f) {
            targetScaleOffset = 0;
        }
        // Neutral is 128 with the sign opposite to the other modes, clamped to 48..210. For
        // example, target 1.5 and now 1.0 give 0.5*130 = 65, so 128-65 = 63.
        distanceResult = 128 - (int) (targetScaleOffset * DISTANCE_PID_KP);
        if (distanceResult < 48) {
            distanceResult = 48;
        } else if (distanceResult > 210) {
            distanceResult = 210;
        }
        //前后
        verticalResult = 127 - (int) ((VERTICAL_TARGET - nowRectHeightCenter) * VERTICAL_PID_KP);
        // Neutral is 127 in this mode, range 0..255. For example, centre 260 against target 360
        // gives 127 - 100*0.18 = 109.
        if (verticalResult < 0) {
            verticalResult = 0;
        } else if (verticalResult > 255) {
            verticalResult = 255;
        }
        //自旋
        float rotateOffset = CENTER_WIDTH - nowRectWidthCenter;
        //如果小于某个值，就不旋转
        if (nowRectWidthCenter < 500 || nowRectWidthCenter > 780) {
            // Outside 500..780 the offset is pulled 70 toward zero; inside it, rotation is zero.
            if (rotateOffset > 0) {
                rotateOffset = rotateOffset - 70;
            } else {
                rotateOffset = rotateOffset + 70;
            }
        } else {
            rotateTrimPidI = 0;
            rotateOffset = 0;
        }
        // 16 means no rotation, clamped to 0..32. For example, centre 440 gives (200-70)*0.1 = 13,
        // so the trim is 3.
        rotateTrimResult = 16 - (int) (rotateOffset * ROTATE_TRIM_PID_KP);
        if (rotateTrimResult > 32) {
            rotateTrimResult = 32;
        } else if (rotateTrimResult < 0) {
            rotateTrimResult = 0;
        }
    }

    private void drone3() {
        //左右
        float targetScaleOffset = targetScaleFactor - nowScaleFactor;
        if (Math.abs(targetScaleOffset) < 0.08f) {
            targetScaleOffset = 0;
        }
        // Neutral is 64, gain 90, range 34..92. For example, a scale offset of 0.5 gives 64+45 =
        // 109, clamped to 92.
        distanceResult = 64 + (int) (targetScaleOffset * DISTANCE_PID_KP);
        if (distanceResult < 34) {
            distanceResult = 34;
        } else if (distanceResult > 92) {
            distanceResult = 92;
        }
        //前后
        verticalResult = 63 - (int) ((VERTICAL_TARGET - nowRectHeightCenter) * VERTICAL_PID_KP);
        // Neutral is 63, range 0..127.
        if (verticalResult < 0) {
            verticalResult = 0;
        } else if (verticalResult > 127) {
            verticalResult = 127;
        }
        //自旋
        float rotateOffset = CENTER_WIDTH - nowRectWidthCenter;
        //如果小于某个值，就不旋转
        if (nowRectWidthCenter < 500 || nowRectWidthCenter > 780) {
            if (rotateOffset > 0) {
                rotateOffset = rotateOffset - 70;
            } else {
                rotateOffset = rotateOffset + 70;
            }
        } else {
            rotateTrimPidI = 0;
            rotateOffset = 0;
        }
        float rot = rotateOffset * ROTATE_TRIM_PID_KP;
        rotateTrimResult = 16 - (int) rot;
        if (rotateTrimResult > 32) {
            rotateTrimResult = 32;
        } else if (rotateTrimResult < 0) {
            rotateTrimResult = 0;
        }
        // While the rotation term is 3 or more either way, distance is held at neutral 64, so it
        // only changes while the turn is small. For example, centre 470 gives (170-70)*0.03 = 3,
        // so the trim is 13 and the distance is 64.
        if (Math.abs(rot) >= 3) {
            distanceResult = 64;
        }
    }

    /**
     * Leaves verticalResult untouched, so getVertical keeps its last value, which is 63 after
     * construction or cancelCalculation.
     */
    private void droneB() {
        //左右
        float targetScaleOffset = targetScaleFactor - nowScaleFactor;
        if (Math.abs(targetScaleOffset) < 0.08f) {
            targetScaleOffset = 0;
        }
        // Neutral is 64, gain 150 by default, range 0..127.
        distanceResult = 64 + (int) (targetScaleOffset * DISTANCE_PID_KP);
        if (distanceResult < 0) {
            distanceResult = 0;
        } else if (distanceResult > 127) {
            distanceResult = 127;
        }
        //自旋
        float rotateOffset = CENTER_WIDTH - nowRectWidthCenter;
        //如果小于某个值，就不旋转
        if (nowRectWidthCenter < 540 || nowRectWidthCenter > 740) {
            if (rotateOffset > 0) {
                rotateOffset = rotateOffset - 50;
            } else {
                rotateOffset = rotateOffset + 50;
            }
        } else {
            rotateTrimPidI = 0;
            rotateOffset = 0;
        }
        // The deadband here is narrower, 540..740, with a 50 pull-in. For example, centre 340
        // gives (300-50)*0.03 = 7.5, which truncates to 7, so the trim is 9.
        rotateTrimResult = 16 - (int) (rotateOffset * ROTATE_TRIM_PID_KP);
        if (rotateTrimResult > 32) {
            rotateTrimResult = 32;
        } else if (rotateTrimResult < 0) {
            rotateTrimResult = 0;
        }
    }

    public void setNowRectWidthCenter(float nowRectWidthCenter) {
        this.nowRectWidthCenter = nowRectWidthCenter;
    }

    /**
     * Moves only the vertical set point; cancelCalculation recentres nowRectHeightCenter to 360,
     * not to this value.
     */
    public void setTargetVertical(int targetVertical) {
        this.VERTICAL_TARGET = targetVertical;
        LogUtils.i("--targetRectHeight--", targetVertical);
    }

    public void setNowRectHeight(int nowRectHeight) {
        this.nowRectHeight = nowRectHeight;
    }

    public void setNowRectHeightCenter(float nowRectHeightCenter) {
        this.nowRectHeightCenter = nowRectHeightCenter;
    }

    public int getRotateTrim() {
        return rotateTrimResult;
    }

    public int getDistance() {
        return distanceResult;
    }

    public int getVertical() {
        return verticalResult;
    }

    public int getNowRectHeight() {
        return nowRectHeight;
    }

    public void setTargetScaleFactor(float targetScaleFactor) {
        this.targetScaleFactor = targetScaleFactor;
    }

    public void setNowScaleFactor(float nowScaleFactor) {
        this.nowScaleFactor = nowScaleFactor;
    }

    public float getTargetScaleFactor() {
        return targetScaleFactor;
    }

    public float getNowScaleFactor() {
        return nowScaleFactor;
    }

    /**
     * The loop keeps running, so within 50 ms it recomputes outputs from these reset inputs and
     * the unchanged scale factors and target. Distance then follows those factors rather than
     * staying at 63.
     */
    public void cancelCalculation() {
        nowRectWidthCenter = CENTER_WIDTH;
        nowRectHeightCenter = 360;
        nowRectHeight = 0;
        distancePidI = 0;
        distancePidLastErr = 0;
        rotateTrimResult = 16;
        verticalResult = 63;
        distanceResult = 63;
    }

    public void cancel() {
        // There is no interrupt, so the loop ends only after its current 50 ms sleep.
        run = false;
    }
}
