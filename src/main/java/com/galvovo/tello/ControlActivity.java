/*
 * Runs the flight-control screen, where on-screen sticks, trims and buttons are read by a
 * background sender that builds a command packet and writes it over UDP, either 11 bytes every 20
 * ms or 20 bytes every 50 ms, chosen by MyApplication.isHuiYuan when the first layout pass starts
 * the sender. Telemetry comes back through data(), which updates the battery display, turns the
 * craft's photo and record bits into captures, and switches the surround-flight lockout on and
 * off. Camera frames from onUpdateFrame feed the gesture detector and the two tracking threads,
 * which report to myHandler on the main thread, where their results are applied to views. One-shot
 * commands such as take-off, land, stop and calibration are fields set to 1 by a button and
 * cleared by a delayed handler message one second later, so the sender repeats them for that
 * second. Much state lives in view tags and visibility: videoBtn's tag is the recording flag, and
 * flyBtn's visibility becomes a bit in every packet.
 */
package com.galvovo.tello;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fh.lib.PlayInfo;
import com.photoalbum.activity.MediaActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.vison.baselibrary.base.BaseFilterActivity;
import com.vison.baselibrary.helper.FunctionHelper;
import com.vison.baselibrary.listeners.AnalysisListener;
import com.vison.baselibrary.listeners.OnPhotographListener;
import com.vison.baselibrary.listeners.OnRecordListener;
import com.vison.baselibrary.listeners.OnRevListener;
import com.vison.baselibrary.listeners.OnSwitchVRModeListener;
import com.vison.baselibrary.model.DroneEnum;
import com.vison.baselibrary.model.MediaPixel;
import com.vison.baselibrary.utils.AppUtils;
import com.vison.baselibrary.utils.GravityUtils;
import com.vison.baselibrary.utils.LogUtils;
import com.vison.baselibrary.utils.ScreenUtils;
import com.vison.baselibrary.utils.SoundPoolUtil;
import com.vison.baselibrary.utils.ViewUtils;
import com.vison.baselibrary.widgets.CustomButton;
import com.vison.baselibrary.widgets.RockerView;
import com.vison.baselibrary.widgets.SlideUnLockView;
import com.vison.baselibrary.widgets.TrackView;
import com.vison.baselibrary.widgets.TrimView;
import com.vison.baselibrary.widgets.VerticalTrimView;
import com.vison.macrochip.sdk.JNIManage;
import com.galvovo.tello.app.MyApplication;
import com.galvovo.tello.mode.HintEnum;
import com.galvovo.tello.mode.TrackResultBean;
import com.galvovo.tello.thread.DetectorHandThread;
import com.galvovo.tello.thread.TrackCalculationThread;
import com.galvovo.tello.thread.TrackThread;
import com.galvovo.tello.utils.DataUtils;
import com.galvovo.tello.utils.SPUtils;
import com.galvovo.tello.view.FollowView;
import com.galvovo.tello.view.UnLookDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements AnalysisListener so MyApplication can deliver parsed telemetry to data(); the
 * listener is registered at the end of onCreate and cleared in onDestroy.
 */
public class ControlActivity extends BaseFilterActivity implements AnalysisListener {

    //切换摄像头位置
    private final static int NOTIFY_CAMERA_SWITCH = 2018;

    //校准
    private final static int NOTIFY_CALIBRATION = 103001;
    //拍照（手势）
    private final static int NOTIFY_PHOTO = 103003;
    //重启手势
    private final static int NOTIFY_CONTINUE_DETECTOR = 103004;
    //取消跟随
    private final static int NOTIFY_CANCEL_TRACK = 103005;
    //取消绘制跟随框
    private final static int NOTIFY_CANCEL_TRACK_RECT = 103006;
    //停止长距离飞行
    private final static int NOTIFY_STOP_LONG_DISTANCE = 103007;
    //停止360旋转飞行
    private final static int NOTIFY_STOP_SURROUND = 103008;


    /**
     * Full-screen image that is faded out by message 2004 once the first callback with code 5
     * arrives, and reused as the white flash after a gesture photo.
     */
    @BindView(R.id.background_iv)
    ImageView backgroundIv;
    @BindView(R.id.calibration_btn)
    CustomButton calibrationBtn;
    @BindView(R.id.fly_btn)
    CustomButton flyBtn;
    @BindView(R.id.stop_btn)
    CustomButton stopBtn;
    @BindView(R.id.land_btn)
    CustomButton landBtn;
    @BindView(R.id.video_time_chronometer)
    Chronometer videoTimeChronometer;
    @BindView(R.id.video_btn)
    CustomButton videoBtn;
    @BindView(R.id.photo_btn)
    CustomButton photoBtn;
    /**
     * When checked, the 11-byte sender takes right-stick X from seekBar1 and the rotate trim from
     * seekBar2 instead of from the stick and the trim view.
     */
    @BindView(R.id.switch1)
    Switch switch1;
    @BindView(R.id.seek_bar1)
    SeekBar seekBar1;
    @BindView(R.id.seek_bar1_value_tv)
    TextView seekBar1ValueTv;
    @BindView(R.id.seek_bar2)
    SeekBar seekBar2;
    @BindView(R.id.seek_bar2_value_tv)
    TextView seekBar2ValueTv;
    @BindView(R.id.top_layout)
    LinearLayout topLayout;
    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.btn_double_screen)
    CustomButton btnDoubleScreen;


    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.function_btn)
    CustomButton functionBtn;
    @BindView(R.id.hand_btn)
    CustomButton handBtn;
    @BindView(R.id.rev_btn)
    CustomButton revBtn;
    @BindView(R.id.setting_btn)
    CustomButton settingBtn;
    /**
     * Trim views are centred at position 16, the value NOTIFY_CALIBRATION restores and addTrim
     * treats as no offset; forward trim goes out inverted, as max minus position, in the 11-byte
     * packet.
     */
    @BindView(R.id.forward_vtv)
    VerticalTrimView forwardVtv;
    @BindView(R.id.rotate_htv)
    TrimView rotateHtv;
    @BindView(R.id.left_right_htv)
    TrimView leftRightHtv;
    @BindView(R.id.speed_btn)
    CustomButton speedBtn;
    @BindView(R.id.more_btn)
    CustomButton moreBtn;
    /**
     * Its Boolean tag records whether altitude hold is on; initView sets it to false, so every
     * later cast of the tag finds a value.
     */
    @BindView(R.id.altitude_hold_btn)
    CustomButton altitudeHoldBtn;
    @BindView(R.id.gravity_btn)
    CustomButton gravityBtn;
    @BindView(R.id.trajectory_btn)
    CustomButton trajectoryBtn;
    @BindView(R.id.trajectory_view)
    TrackView trajectoryView;
    @BindView(R.id.no_head_btn)
    CustomButton noHeadBtn;
    /**
     * Its Boolean tag is true while tracking is active and is read by the handler to decide
     * whether the guide rectangle is drawn again after tracking stops.
     */
    @BindView(R.id.track_btn)
    CustomButton trackBtn;
    @BindView(R.id.track_go_btn)
    CustomButton trackGoBtn;
    @BindView(R.id.vr_btn)
    CustomButton vrBtn;
    /**
     * Stick maxima are 255 for the 20-byte format and 127 otherwise (initView); the senders
     * compare Y against 127 or 63, half of each maximum, to decide when tracking or long-distance
     * values replace the stick value.
     */
    @BindView(R.id.left_rv)
    RockerView leftRv;
    @BindView(R.id.right_rv)
    RockerView rightRv;

    @BindView(R.id.ht_trim_layout)
    LinearLayout htTrimLayout;
    @BindView(R.id.forward_trim_layout)
    RelativeLayout forwardTrimLayout;

    @BindView(R.id.log_tv)
    TextView logTv;

    @BindView(R.id.power_iv)
    ImageView powerIv;
    @BindView(R.id.power_tv)
    TextView powerTv;

    /**
     * Low-battery overlay; the fly-info telemetry path sets its tag once it has shown it, so
     * dismissing it with no_electricity_button does not bring it back from that path.
     */
    @BindView(R.id.no_electricity_layout)
    LinearLayout noElectricityLayout;
    @BindView(R.id.no_electricity_iv)
    ImageView noElectricityIv;
    @BindView(R.id.no_electricity_button)
    Button noElectricityButton;

    @BindView(R.id.hand_count_down_tv)
    TextView handCountDownTv;

    /**
     * Banner shown during long-distance and surround flight; hintCancelBtn's tag holds the
     * HintEnum that tells the cancel click which mode to end.
     */
    @BindView(R.id.hint_layout)
    LinearLayout hintLayout;
    @BindView(R.id.hint_message_tv)
    TextView hintMessageTv;
    @BindView(R.id.hint_cancel_btn)
    Button hintCancelBtn;


    @BindView(R.id.more_layout)
    LinearLayout moreLayout;


    //绘制跟随矩形的view
    private FollowView followView;
    //手势识别
    private DetectorHandThread detectorHandThread;
    /**
     * Set once, on the first press of the hand or track button, so setOutputVideo(true) is called
     * only once; nothing in this class turns it back off.
     */
    private boolean isOutVideo = false;//是否编码

    //轨迹跟随
    private double coefficientX = 0;//X
    /**
     * Frame pixels per screen pixel, computed lazily from the 1280x720 tracking frame; 0 means not
     * yet computed. On a 1920x1080 screen both are 0.667, so a frame x of 200 maps to screen x
     * 300.
     */
    private double coefficientY = 0;//Y
    //轨迹跟随计算算法线程
    private TrackCalculationThread trackCalculationThread;
    //解析图像线程
    private TrackThread trackThread;
    /**
     * ORed into the mode byte at bit 2 (11-byte packet) or the flag byte at bit 3 (20-byte
     * packet); no code in this class assigns it, so it stays 0.
     */
    private int m360RollValue;
    /**
     * Calibration pulse, 0 or 1: the calibration button sets 1 and NOTIFY_CALIBRATION clears it 1
     * s later, so about 50 packets at 20 ms carry it.
     */
    private int mCalibrationValue;
    /**
     * Stop pulse set by stop_btn and cleared by message 2007 after 1 s; sent as bit 5 of the mode
     * byte or bit 1 of the first flag byte.
     */
    private int mStopValue;
    /**
     * Speed level cycling 0, 1, 2; sent in the low bits of the 11-byte mode byte and used by
     * speedLimit to scale stick travel to 30 %, 60 % or 100 % in the 20-byte packet. Tracking,
     * trajectory and long-distance modes force it to a fixed level.
     */
    private int mSpeedValue;
    /**
     * Take-off pulse cleared by message 2005 after 1 s; on the 20-byte format the land button also
     * sets it.
     */
    private int mToFlyValue;
    /**
     * Land pulse cleared by message 2006 after 1 s; only the 11-byte packet carries it, at bit 7
     * of the mode byte.
     */
    private int mToLandValue;
    /**
     * No-head toggle, 0 or 1, flipped by no_head_btn and forced to 0 when long-distance or
     * surround flight starts.
     */
    private int mNoHeadValue;
    private SPUtils spUtils;

    private GravityUtils gravityUtils;//陀螺仪工具类

    /**
     * Only one sender is meant to run: the layout listener starts one of these two, and onDestroy
     * cancels and clears both.
     */
    private SendControlThread mSendControlThread;
    private SendHuiYuanThread mSendHuiYuanThread;

    //长距离飞行模式
    private boolean longDistance = false;
    /**
     * Mirrors the surround state the craft reports, so repeated reports of the same state neither
     * re-run the lockout nor re-post the exit message.
     */
    private boolean surround = false;

    /**
     * Edge detectors for the craft's record and photo bits: isVideo is set while the record bit is
     * 1 and acted on when it returns to 0; isPhoto is re-armed while the photo bit is 0 and
     * consumed on the next 1.
     */
    private boolean isVideo = false;
    private boolean isPhoto = false;


    /**
     * Latches after the first low reading on the 20-byte telemetry path so the warning overlay is
     * raised only once.
     */
    private boolean isLowPower = false;
    /**
     * True from initView until the first onCbData call with code 5, which triggers the one-time
     * background fade.
     */
    private boolean isBackground = false;

    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper;
     * worker threads post here whenever a result has to change a view or a delayed reset is
     * needed.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Several cases below are delayed resets: a button sets a field or disables a view and
            // posts one of these codes with a delay, and the case here undoes it.
            switch (msg.what) {
                case NOTIFY_CALIBRATION:
                    mCalibrationValue = 0;
                    // Position 16 is the middle of the trim range, the point where addTrim adds
                    // nothing, so calibration also recentres all three trims.
                    rotateHtv.setPosition(16);//旋转微调归中
                    leftRightHtv.setPosition(16);//左右微调归中
                    forwardVtv.setPosition(16);//前后微调归中
                    break;
                // Last step of the gesture countdown: takes the photo through the button's click
                // path, then shows a white overlay that fades from 0.9 to 0 alpha over 800 ms.
                case NOTIFY_PHOTO:
                    photoBtn.callOnClick();
                    backgroundIv.setBackgroundColor(0xFFFFFFFF);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(backgroundIv, "alpha", 0.9f, 0f);
                    objectAnimator.setDuration(800);
                    objectAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            backgroundIv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backgroundIv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    objectAnimator.start();
                    // The detector is re-armed 1200 ms later, after the 800 ms flash has finished,
                    // so the same pose is not taken as a new gesture straight away.
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 1200);
                    break;
                // Re-enables gesture detection and clears the current and last hand values to -1,
                // so the next pose is compared against no earlier one.
                case NOTIFY_CONTINUE_DETECTOR:
                    LogUtils.i("---clean---");
                    if (detectorHandThread != null) {
                        detectorHandThread.setAction(true);
                        detectorHandThread.setNowHand(-1);
                        detectorHandThread.setLastHand(-1);
                    }
                    break;
                // Watchdog for active tracking: every TRACK_RESULT while sendTrackData is true
                // pushes this message 1 s into the future, so it fires only if no result arrives
                // for a full second.
                case NOTIFY_CANCEL_TRACK:
                    showToast("停止跟随");
                    if (trackCalculationThread != null) {
                        trackCalculationThread.cancelCalculation();
                    }
                    sendTrackData = false;
                    trackGoBtn.setImageResource(R.drawable.ic_track_go_off);
                    // Brings the guide rectangle back only if tracking mode itself is still on;
                    // the rectangle and averaging window are cleared 200 ms later by
                    // NOTIFY_CANCEL_TRACK_RECT.
                    if ((boolean) trackBtn.getTag()) {
                        followView.setShowDrawRect(true);
                    }
                    if (trackThread != null) {
                        trackThread.setFollow(false);
                        sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 200);
                    }
                    break;
                // Drops the averaging window and the drawn rectangle, and lets the user draw a new
                // target only while the tracking thread still exists; trackGoBtn is disabled until
                // three new results refill the window.
                case NOTIFY_CANCEL_TRACK_RECT:
                    resultRectList.clear();
                    followView.cleanView();
                    followView.setTouch(trackThread != null);
                    sendTrackData = false;
                    trackGoBtn.setImageResource(R.drawable.ic_track_go_off);
                    ViewUtils.setEnabledByAlpha(trackGoBtn, false);
                    break;
                // Posted 20 s after long-distance flight starts, or at once from the hint cancel
                // button; it ends the mode, stops the recording the mode started, and re-enables
                // the buttons the mode disabled.
                case NOTIFY_STOP_LONG_DISTANCE:
                    longDistance = false;
                    hintLayout.setVisibility(View.GONE);
                    // videoBtn's tag is the recording flag kept by record()'s listener, so
                    // recording is stopped only if it is running.
                    if ((boolean) videoBtn.getTag()) {
                        record(false);
                    }
                    ViewUtils.setEnabledByAlpha(handBtn, true);
                    ViewUtils.setEnabledByAlpha(functionBtn, true);
                    ViewUtils.setEnabledByAlpha(settingBtn, true);
                    ViewUtils.setEnabledByAlpha(settingBtn, true);
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, true);
                    ViewUtils.setEnabledByAlpha(speedBtn, true);
                    ViewUtils.setEnabledByAlpha(gravityBtn, true);
                    ViewUtils.setEnabledByAlpha(moreBtn, true);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, true);
                    ViewUtils.setEnabledByAlpha(noHeadBtn, true);
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                    break;
                // Runs when the craft reports surround has ended; it clears the surround lockout
                // the same way the long-distance case does and stops the recording started at
                // entry.
                case NOTIFY_STOP_SURROUND:
                    surround = false;
                    hintLayout.setVisibility(View.GONE);
                    if ((boolean) videoBtn.getTag()) {
                        record(false);
                    }
                    ViewUtils.setEnabledByAlpha(handBtn, true);
                    ViewUtils.setEnabledByAlpha(functionBtn, true);
                    ViewUtils.setEnabledByAlpha(settingBtn, true);
                    ViewUtils.setEnabledByAlpha(settingBtn, true);
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, true);
                    ViewUtils.setEnabledByAlpha(speedBtn, true);
                    ViewUtils.setEnabledByAlpha(gravityBtn, true);
                    ViewUtils.setEnabledByAlpha(moreBtn, true);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, true);
                    ViewUtils.setEnabledByAlpha(noHeadBtn, true);
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                    break;
                // Delayed end of the camera-switch lockout started by btn_double_screen.
                case NOTIFY_CAMERA_SWITCH:
                    ViewUtils.setEnabledByAlpha(btnDoubleScreen, true);
                    break;
                // Debug text built by SendControlThread; it is posted here because the sender runs
                // off the main thread and cannot set the TextView itself.
                case 2345:
                    logTv.setText((String) msg.obj);
                    break;
                // Codes 2005, 2006 and 2007 end the take-off, land and stop pulses one second
                // after their buttons set them.
                case 2005:
                    mToFlyValue = 0;
                    break;
                case 2006:
                    mToLandValue = 0;
                    break;
                case 2007:
                    mStopValue = 0;
                    break;
                // One-time fade of the background image over 1 s, posted from onCbData on the
                // first callback with code 5.
                case 2004:
                    ObjectAnimator backgroundAlpha = ObjectAnimator.ofFloat(backgroundIv, "alpha", 1f, 0f);
                    backgroundAlpha.setDuration(1000);
                    backgroundAlpha.start();
                    break;
                // Countdown driven by re-posting this same message: the first arrives with no obj
                // and shows 3, each step posts the next digit 1 s later, and after 1 it posts
                // NOTIFY_PHOTO, so the photo follows about 3 s after the gesture.
                case DetectorHandThread.DETECTOR_HAND_PHOTOGRAPH://手势倒计时（手势拍照）
                    SoundPoolUtil.play(getContext(), R.raw.countdown);
                    AnimationSet animationSet = new AnimationSet(true);
                    // The digit shrinks from 18 times its size to normal while fading from opaque
                    // to clear over 900 ms, finishing just before the next 1 s step.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(18.0f, 1.0f, 18.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(900);
                    animationSet.addAnimation(scaleAnimation);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(900);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setFillAfter(true);
                    String digit;
                    if (msg.obj == null) digit = "3";
                    else digit = (String) msg.obj;
                    handCountDownTv.setText(digit);
                    handCountDownTv.startAnimation(animationSet);
                    Message countDownMsg = new Message();
                    countDownMsg.what = DetectorHandThread.DETECTOR_HAND_PHOTOGRAPH;
                    // Example trace: obj null shows 3 and posts 2; 2 posts 1; 1 falls to default
                    // and posts NOTIFY_PHOTO. Any digit other than 3 or 2 ends the countdown.
                    switch (digit) {
                        case "3":
                            countDownMsg.obj = "2";
                            myHandler.sendMessageDelayed(countDownMsg, 1000);
                            break;
                        case "2":
                            countDownMsg.obj = "1";
                            myHandler.sendMessageDelayed(countDownMsg, 1000);
                            break;
                        default:
                            myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO, 1000);
                    }
                    break;
                // A record gesture toggles recording through the video button, and detection is
                // re-armed 3 s later so the same pose does not toggle it again at once.
                case DetectorHandThread.DETECTOR_HAND_RECORD://手势录像
                    videoBtn.callOnClick();
                    SoundPoolUtil.play(getContext(), R.raw.video_rec);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 3000);
                    break;
                // Tracking lost the target: stop the controller, clear the window, and restore the
                // guide rectangle if tracking mode is still on before the delayed clean-up.
                case TrackThread.TRACK_LOST://目标信息丢失！
                    showToast("目标丢失！");
                    resultRectList.clear();
                    if (trackCalculationThread != null) {
                        trackCalculationThread.cancelCalculation();
                    }
                    if ((boolean) trackBtn.getTag()) {
                        followView.setShowDrawRect(true);
                    }
                    sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 200);
                    break;
                // Each result is the target box in 1280x720 frame pixels as x, y, width and
                // height, because onUpdateFrame passes only 1280x720 frames to the tracker.
                case TrackThread.TRACK_RESULT:
                    int[] data = (int[]) msg.obj;
                    // A result with any zero component is not drawn or averaged, but it still
                    // feeds the watchdog below.
                    if (data[0] != 0 && data[1] != 0 && data[2] != 0 && data[3] != 0) {

                        Rect followRect = new Rect();
                        // Frame to screen: divide by the frame-per-screen coefficient. With
                        // coefficientX 0.667, a frame box at x 200 and width 100 becomes screen x
                        // 300 and width 150.
                        followRect.left = (int) (data[0] / coefficientX);
                        followRect.top = (int) (data[1] / coefficientY);
                        followRect.right = followRect.left + (int) (data[2] / coefficientX);
                        followRect.bottom = followRect.top + (int) (data[3] / coefficientY);

                        followView.setFollowRect(followRect);

                        // The raw frame box is stored with the scale factor JNIManage reports at
                        // that moment, so averages are taken in frame units rather than screen
                        // units.
                        resultRectList.add(new TrackResultBean(JNIManage.getCurrentScaleFactor(), data));

                        // Moving average over three results: once three are held, the average is
                        // taken and the oldest dropped, leaving two, so every later result
                        // produces a new three-result average.
                        if (resultRectList.size() >= 3) {

                            int allHeight = 0;
                            int allCenterX = 0;
                            int allCenterY = 0;
                            float allScaleFactor = 0;
                            // The centre of each box is x plus half the width and y plus half the
                            // height, in integer arithmetic. Heights of 100, 110 and 120 average
                            // to 110.
                            for (TrackResultBean trackResultBean : resultRectList) {
                                allHeight += trackResultBean.getRect()[3];
                                allCenterX += trackResultBean.getRect()[0] + trackResultBean.getRect()[2] / 2;
                                allCenterY += trackResultBean.getRect()[1] + trackResultBean.getRect()[3] / 2;
                                allScaleFactor += trackResultBean.getScaleFactor();
                            }
                            int averageHeight = allHeight / resultRectList.size();
                            int averageCenterX = allCenterX / resultRectList.size();
                            int averageCenterY = allCenterY / resultRectList.size();
                            float averageScaleFactor = allScaleFactor / resultRectList.size();


                            // Removing the oldest after averaging keeps the window at two entries
                            // between results.
                            resultRectList.remove(0);

                            ViewUtils.setEnabledByAlpha(trackGoBtn, true);
                            if (trackCalculationThread != null) {
                                // While following, the averages feed the controller as the current
                                // position; before following starts they set the vertical and
                                // scale targets, so pressing track_go_btn holds the target where
                                // it was when pressed.
                                if (sendTrackData) {
                                    trackCalculationThread.setNowRectWidthCenter(averageCenterX);
                                    trackCalculationThread.setNowRectHeight(averageHeight);
                                    trackCalculationThread.setNowRectHeightCenter(averageCenterY);
                                    trackCalculationThread.setNowScaleFactor(averageScaleFactor);
                                } else {
                                    trackCalculationThread.setTargetVertical(averageCenterY);
                                    trackCalculationThread.setTargetScaleFactor(averageScaleFactor);
                                }
                            }

                        } else {
                            // Following cannot start until the window has filled with three valid
                            // results.
                            ViewUtils.setEnabledByAlpha(trackGoBtn, false);
                        }

                    }

                    // Each result while following pushes the 1 s loss watchdog back; see
                    // NOTIFY_CANCEL_TRACK.
                    if (sendTrackData) {
                        removeMessages(NOTIFY_CANCEL_TRACK);
                        sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setShowPhotoAnimation(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        ButterKnife.bind(this);
        followView = new FollowView(getContext());
        // Index 1 places the overlay above the first child of mLayout and below any later
        // children, so it draws over the video while taking touches for target selection.
        mLayout.addView(followView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // initView must run before checkStatus because it creates spUtils, which checkStatus
        // reads.
        initView();
        initSettingFlyView();
        checkStatus();
        // Registering last means data() only receives telemetry once every view and helper it uses
        // has been set up.
        MyApplication.getInstance().setAnalysisListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both send threads stop here, so this screen sends no more packets once it is destroyed.
        // So do the gesture detector and the tracking threads, so no result reaches it.
        if (mSendControlThread != null) {
            mSendControlThread.cancel();
            mSendControlThread = null;
        }
        if (mSendHuiYuanThread != null) {
            mSendHuiYuanThread.cancel();
            mSendHuiYuanThread = null;
        }
        if (detectorHandThread != null) {
            detectorHandThread.cancel();
            detectorHandThread = null;
        }
        if (trackThread != null) {
            trackThread.cancel();
            trackThread = null;
            trackCalculationThread.cancel();
            trackCalculationThread = null;
        }
        // Stops any recording, and clears the telemetry listener so data() is not called on a
        // destroyed screen.
        record(false);
        MyApplication.getInstance().setAnalysisListener(null);
    }

    /**
     * Time of the last back press that only showed the exit hint; a second press within 2000 ms of
     * it exits the app.
     */
    private long lastExitTime;

    @Override
    public void onBackPressed() {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a press at 10 000 ms shows the hint, a press at 11 500 ms exits, and a press at
        // 12 500 ms would only show the hint again.
        if (currentTimeMillis - lastExitTime < 2000) {
            MyApplication.getInstance().exitApp();
        } else {
            lastExitTime = currentTimeMillis;
            showToast(R.string.exit_alert);
        }
    }

    /**
     * Called per decoded frame with its Y plane; the frame is handed to whichever analysis threads
     * are running.
     */
    @Override
    public void onUpdateFrame(byte[] pY, int width, int height) {
        super.onUpdateFrame(pY, width, height);

        if (detectorHandThread != null) {
            detectorHandThread.setYuvInfo(pY, width, height);
            // The detector is told whether recording is on on every frame.
            detectorHandThread.setRecording((boolean) videoBtn.getTag());
        }
        if (trackThread != null) {
            // Only 1280x720 frames reach the tracker, the size that coefficientX and coefficientY
            // assume when mapping its results to the screen.
            if (width == 1280 && height == 720) {
                trackThread.setYuvInfo(pY, width, height);
            }
        }
    }

    /**
     * Recording is stopped whenever the screen leaves the foreground, and only if videoBtn's tag
     * says it is running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if ((boolean) videoBtn.getTag()) {
            record(false);
        }
    }

    /**
     * Handles the result of FlyModeActivity, started with request code 100 by function_btn; the
     * chosen mode comes back in MODE_INDEX with result code 200.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 200) {
            // A matching result without an Intent carries no mode, so nothing is done.
            if (data == null) return;
            LogUtils.i(data.getIntExtra("MODE_INDEX", 0));
            int mode = data.getIntExtra("MODE_INDEX", 0);
            // Mode 1, long-distance flight, starts only after the slide-to-unlock dialog succeeds;
            // the UI is then forced into a fixed state and most controls are disabled until
            // NOTIFY_STOP_LONG_DISTANCE.
            if (1 == mode) {
                final UnLookDialog unLookDialog = new UnLookDialog(getContext());
                unLookDialog.setTitle(R.string.long_distance_flight_mode_hint);
                unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        unLookDialog.dismiss();
                        ViewUtils.setEnabledByAlpha(handBtn, false);
                        ViewUtils.setEnabledByAlpha(functionBtn, false);
                        ViewUtils.setEnabledByAlpha(settingBtn, false);
                        ViewUtils.setEnabledByAlpha(settingBtn, false);
                        ViewUtils.setEnabledByAlpha(altitudeHoldBtn, false);
                        flyBtn.setVisibility(View.VISIBLE);
                        landBtn.setVisibility(View.VISIBLE);
                        stopBtn.setVisibility(View.VISIBLE);
                        // Shows the flight buttons and centres the left stick, as turning altitude
                        // hold on does, so the sender sets the flyBtn visibility bit and the fixed
                        // long-distance values can apply at stick centre.
                        leftRv.setCentre(true);
                        altitudeHoldBtn.setImageResource(R.drawable.ic_altitude_hold_on);
                        ViewUtils.setEnabledByAlpha(speedBtn, false);
                        // Speed is forced to level 0, and gravity, trajectory and no-head control
                        // are switched off so only the two sticks drive the packet.
                        mSpeedValue = 0;
                        speedBtn.setImageResource(R.drawable.ic_speed_0);
                        ViewUtils.setEnabledByAlpha(gravityBtn, false);
                        gravityUtils.closeGravityControl();
                        rightRv.setCentre(true);
                        rightRv.setManual(true);
                        gravityBtn.setTag(false);
                        gravityBtn.setImageResource(R.drawable.ic_gravity_off);
                        leftRv.setVisibility(View.VISIBLE);
                        rightRv.setVisibility(View.VISIBLE);
                        htTrimLayout.setVisibility(View.VISIBLE);
                        forwardTrimLayout.setVisibility(View.VISIBLE);
                        moreBtn.setImageResource(R.drawable.ic_more_on);
                        ViewUtils.setEnabledByAlpha(moreBtn, false);
                        ViewUtils.setEnabledByAlpha(trajectoryBtn, false);
                        trajectoryView.setVisibility(View.INVISIBLE);
                        trajectoryBtn.setImageResource(R.drawable.ic_trajectory_off);
                        ViewUtils.setEnabledByAlpha(noHeadBtn, false);
                        mNoHeadValue = 0;
                        noHeadBtn.setImageResource(R.drawable.ic_no_head_off);
                        ViewUtils.setEnabledByAlpha(trackBtn, false);
                        // Recording starts only if it is not already running, and
                        // NOTIFY_STOP_LONG_DISTANCE stops it again.
                        if (!(boolean) videoBtn.getTag())
                            record(true);
                        hintMessageTv.setText(R.string.long_distance_flighting);
                        hintCancelBtn.setTag(HintEnum.LONG_DISTANCE);
                        hintLayout.setVisibility(View.VISIBLE);
                        // longDistance makes both senders substitute fixed values for a stick
                        // whose Y sits at its centre value; the mode ends by itself 20 000 ms
                        // later.
                        longDistance = true;
                        myHandler.sendEmptyMessageDelayed(NOTIFY_STOP_LONG_DISTANCE, 20000);
                    }
                });
                unLookDialog.show();
            } else if (2 == mode) {
                final UnLookDialog unLookDialog = new UnLookDialog(getContext());
                unLookDialog.setTitle(R.string.one_360_flight_mode_hint);
                unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                    @Override
                    public void onSuccess() {
                        unLookDialog.dismiss();

                        // Mode 2 only sends the request. The screen switches once the craft
                        // reports surround through NOTIFY_TYPE_SURROUND or the
                        // HY_NOTIFY_TYPE_PLANE_V status bit.
                        if (MyApplication.isHuiYuan)
                            DataUtils.sendSurroundHuiYuan(true);
                        else
                            DataUtils.sendSurround(true);
                    }
                });
                unLookDialog.show();
            }
        }
    }

    /**
     * Prepares helpers and the initial control layout, sizes the sticks for the packet format in
     * use, wires the target-selection overlay and starts the sender after layout.
     */
    private void initView() {
        gravityUtils = new GravityUtils(getContext());
        spUtils = new SPUtils(this);
        // isBackground stays true until onCbData sees code 5 and fades the background away.
        isBackground = true;
        videoBtn.setTag(false);
        // Stick ranges match the packet format: 0 to 255 for the 20-byte packet, which sends them
        // nearly as they are, and 0 to 127 for the 11-byte packet, which doubles left Y and
        // inverts right Y.
        if (MyApplication.isHuiYuan) {
            leftRv.setMaxY(255);
            leftRv.setMaxX(255);
            rightRv.setMaxY(255);
            rightRv.setMaxX(255);
            trajectoryView.setMaxY(255);
            trajectoryView.setMaxX(255);
        } else {
            leftRv.setMaxY(127);
            leftRv.setMaxX(127);
            rightRv.setMaxY(127);
            rightRv.setMaxX(127);
            trajectoryView.setMaxY(127);
            trajectoryView.setMaxX(127);
        }
        // Sticks, trims and flight buttons start hidden; the more button shows the sticks and the
        // altitude-hold button shows the flight buttons.
        flyBtn.setVisibility(View.INVISIBLE);
        landBtn.setVisibility(View.INVISIBLE);
        stopBtn.setVisibility(View.INVISIBLE);
        leftRv.setVisibility(View.INVISIBLE);
        rightRv.setVisibility(View.INVISIBLE);
        htTrimLayout.setVisibility(View.INVISIBLE);
        forwardTrimLayout.setVisibility(View.INVISIBLE);
        // Tags are seeded before any click handler casts them to boolean.
        altitudeHoldBtn.setTag(false);
        ViewUtils.setEnabledByAlpha(altitudeHoldBtn, false);
        ViewUtils.setEnabledByAlpha(gravityBtn, false);
        ViewUtils.setEnabledByAlpha(trajectoryBtn, false);
        gravityBtn.setTag(false);
        // The overlay reports a user-drawn target in screen pixels through follow(), and
        // reFollow() when the user starts a new selection.
        followView.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void follow(int left, int top, int right, int bottom) {
                // Coefficients are computed here too, in case a target is drawn before track_btn
                // has computed them. Example: a 1920-pixel-wide screen gives 1280/1920 = 0.667, so
                // a touch at x 300 becomes frame x 200.
                if (coefficientX == 0 || coefficientY == 0) {
                    coefficientX = 1280.0f / ScreenUtils.getPxWidth(ControlActivity.this);
                    coefficientY = 720.0f / ScreenUtils.getPxHeight(ControlActivity.this);
                }
                // Screen to frame, the inverse of the division in the TRACK_RESULT case. followData
                // carries corners, not width and height.
                int x1 = (int) (left * coefficientX);
                int y1 = (int) (top * coefficientY);
                int x2 = (int) (right * coefficientX);
                int y2 = (int) (bottom * coefficientY);

                // The tracker receives the box as left, top, right and bottom in 1280x720 frame
                // pixels.
                int[] followData = new int[]{x1, y1, x2, y2};
                LogUtils.i("开始跟随", x1, y1, x2, y2);
                trackThread.setFollowData(followData);
            }

            // Starting a new selection stops following and empties the averaging window, so
            // results for the old target are not averaged with the new one.
            @Override
            public void reFollow() {
                trackThread.setFollow(false);
                resultRectList.clear();
            }
        });

        // The listener fires on every layout pass; the null checks mean only the first pass starts
        // a sender.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (MyApplication.isHuiYuan) {
                    if (mSendHuiYuanThread == null) {
                        // The 11-byte sender may have started before the craft was known to be
                        // this model; only one send thread runs.
                        if (mSendControlThread != null) mSendControlThread.cancel();
                        mSendHuiYuanThread = new SendHuiYuanThread();
                        mSendHuiYuanThread.start();
                        // The left stick starts in the non-centring state with Y at 0, the same
                        // state turning altitude hold off uses, so the first packets carry a left
                        // Y of 0.
                        leftRv.setCentre(false);
                        leftRv.setYV(0);
                    }
                } else {
                    if (mSendControlThread == null) {
                        mSendControlThread = new SendControlThread();
                        mSendControlThread.start();
                        leftRv.setCentre(false);
                        leftRv.setYV(0);
                    }
                }
            }
        });
    }

    /**
     * Wires the hidden debug panel: two seek bars whose values show in text and, when switch1 is
     * checked, replace right-stick X and rotate trim in the 11-byte packet.
     */
    private void initSettingFlyView() {
        // The debug button is hidden at once, so its click listener below runs only if something
        // makes the button visible again.
        findViewById(R.id.debug_btn).setVisibility(View.GONE);
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar1ValueTv.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar2ValueTv.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Toggles the fly-settings panel between visible and gone.
        findViewById(R.id.debug_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.layout_setting_fly).getVisibility() == View.GONE) {
                    findViewById(R.id.layout_setting_fly).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_setting_fly).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Opens the help pages when the stored preference asks for them, and the connect screen when
     * PlayInfo has no firmware version yet.
     */
    private void checkStatus() {
        if (spUtils.isShowHelp()) {
            startActivity(HelpImagePageActivity.class);
        }
        if (PlayInfo.firmwareVer == null) {
            startActivity(ConnectActivity.class);
        }
    }

    /**
     * Extra handling on top of the base callback: the first code 5 hides the background image.
     */
    @Override
    public void onCbData(int code, byte[] data, int size) {
        super.onCbData(code, data, size);
        // isBackground is cleared before posting, so later code 5 callbacks do not repeat the
        // fade.
        if (code == 5) {
            if (isBackground) {
                isBackground = false;
                myHandler.sendEmptyMessage(2004);
            }
        }
    }

    /**
     * Telemetry entry point for AnalysisListener: dispatches on dataType, taking button bits, mode
     * reports and battery readings from data.
     */
    @Override
    public void data(int dataType, byte[] data) {
        switch (dataType) {
            // Type 215 carries the craft's photo button in bit 0 and record button in bit 1 of
            // data[1].
            case 215:
                byte photo = (byte) ((data[1] >> 0) & 1);  //拍照
                byte record = (byte) ((data[1] >> 1) & 1);  //录像

                // Edge-triggered photo: the bit must be seen as 0 to arm isPhoto, and the next 1
                // fires once. Trace 0, 1, 1, 0, 1 takes two photos, not three.
                if (photo == 1 && isPhoto) {
                    photograph();
                    isPhoto = false;
                }
                if (photo == 0) {
                    isPhoto = true;
                }

                // Record toggles on release: the bit at 1 marks a press, and when it returns to 0
                // the chronometer's visibility tells whether to start or stop.
                if (record == 1) {
                    isVideo = true;
                }
                if (record == 0) {
                    // Clearing isVideo in the first branch keeps the second branch from undoing
                    // the start in the same call.
                    if (isVideo && videoTimeChronometer.getVisibility() == View.GONE) {
                        record(true);
                        isVideo = false;
                    }
                    if (isVideo && videoTimeChronometer.getVisibility() == View.VISIBLE) {
                        record(false);
                        isVideo = false;
                    }
                }
                break;
            case 2008:
                photograph();
                break;
            case 2009:
                record(!((boolean) videoBtn.getTag()));
                break;
            case 2010: // 请求 录像开始
                if (!(boolean) videoBtn.getTag())
                    record(true);
                break;
            case 2011: // 请求  录像结束
                if ((boolean) videoBtn.getTag())
                    record(false);
                break;
            // The craft reports surround on with data[0] 1 and off with data[0] 2; entry runs only
            // when not already in surround, exit only when in it.
            case DataUtils.NOTIFY_TYPE_SURROUND:
                // Entry applies the same forced UI state as long-distance flight, with the
                // surround hint and HintEnum.SURROUND on the cancel button; there is no time
                // limit, and it ends on the craft's report.
                if (1 == data[0] && !surround) {
                    ViewUtils.setEnabledByAlpha(handBtn, false);
                    ViewUtils.setEnabledByAlpha(functionBtn, false);
                    ViewUtils.setEnabledByAlpha(settingBtn, false);
                    ViewUtils.setEnabledByAlpha(settingBtn, false);
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, false);
                    flyBtn.setVisibility(View.VISIBLE);
                    landBtn.setVisibility(View.VISIBLE);
                    stopBtn.setVisibility(View.VISIBLE);
                    leftRv.setCentre(true);
                    altitudeHoldBtn.setImageResource(R.drawable.ic_altitude_hold_on);
                    ViewUtils.setEnabledByAlpha(speedBtn, false);
                    mSpeedValue = 0;
                    speedBtn.setImageResource(R.drawable.ic_speed_0);
                    ViewUtils.setEnabledByAlpha(gravityBtn, false);
                    gravityUtils.closeGravityControl();
                    rightRv.setCentre(true);
                    rightRv.setManual(true);
                    gravityBtn.setTag(false);
                    gravityBtn.setImageResource(R.drawable.ic_gravity_off);
                    leftRv.setVisibility(View.VISIBLE);
                    rightRv.setVisibility(View.VISIBLE);
                    htTrimLayout.setVisibility(View.VISIBLE);
                    forwardTrimLayout.setVisibility(View.VISIBLE);
                    moreBtn.setImageResource(R.drawable.ic_more_on);
                    ViewUtils.setEnabledByAlpha(moreBtn, false);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, false);
                    trajectoryView.setVisibility(View.INVISIBLE);
                    trajectoryBtn.setImageResource(R.drawable.ic_trajectory_off);
                    ViewUtils.setEnabledByAlpha(noHeadBtn, false);
                    mNoHeadValue = 0;
                    noHeadBtn.setImageResource(R.drawable.ic_no_head_off);
                    ViewUtils.setEnabledByAlpha(trackBtn, false);
                    if (!(boolean) videoBtn.getTag())
                        record(true);
                    hintMessageTv.setText(R.string.one_360_flighting);
                    hintCancelBtn.setTag(HintEnum.SURROUND);
                    hintLayout.setVisibility(View.VISIBLE);
                    surround = true;
                } else if (2 == data[0] && surround) {
                    myHandler.removeMessages(NOTIFY_STOP_SURROUND);
                    myHandler.sendEmptyMessage(NOTIFY_STOP_SURROUND);
                }
                break;
            // Status for the 20-byte format: data[1] is the raw battery value and data[2] holds
            // the photo bit 0, record bit 1 and surround bit 2.
            case DataUtils.HY_NOTIFY_TYPE_PLANE_V:
                byte sub_battery = data[1];  //电池电量

                byte sub_photo = (byte) ((data[2] >> 0) & 1);  //拍照

                byte sub_record = (byte) ((data[2] >> 1) & 1);  //录像

                byte sub_surround360 = (byte) ((data[2] >> 2) & 1);  //环绕 0=关   1=开


                // The warning is raised once per screen, at a raw value of 34 or lower, and only
                // if the overlay is not already visible.
                if (sub_battery <= 34 && !isLowPower) {
                    if (!ViewUtils.isVisible(noElectricityLayout)) {
                        noElectricityLayout.setVisibility(View.VISIBLE);
                        noElectricityIv.setVisibility(View.VISIBLE);
                    }
                    isLowPower = true;
                }
                // Readings of 0 or less, which includes bytes above 127 because Java bytes are
                // signed, leave the display unchanged.
                if (sub_battery > 0) {
                    // The raw value is capped at 100 before conversion.
                    byte battery = sub_battery < 100 ? sub_battery : 100;
                    // Percentage = (raw - 32) * 100 / 10.5, truncated. Example: raw 37 gives 500 /
                    // 10.5 = 47.6, shown as 47 %; raw 34 gives 19 %.
                    int b = (int) ((battery - 32) * 100 / 10.5);
                    powerTv.setText(b + "%");
                    // The icon has five steps, with the bottom step at 32 % or less in this path
                    // and at 20 % or less in the fly-info path.
                    if (b <= 32) {
                        powerIv.setImageResource(R.drawable.img_power1);
                    } else if (b <= 40) {
                        powerIv.setImageResource(R.drawable.img_power2);
                    } else if (b <= 60) {
                        powerIv.setImageResource(R.drawable.img_power3);
                    } else if (b <= 80) {
                        powerIv.setImageResource(R.drawable.img_power4);
                    } else {
                        powerIv.setImageResource(R.drawable.img_power5);
                    }
                }
                // The camera-switch button appears once the first status of this format arrives.
                btnDoubleScreen.setVisibility(View.VISIBLE);

                // The status bit drives the same surround entry and exit as NOTIFY_TYPE_SURROUND.
                if (1 == sub_surround360 && !surround) {
                    // Entry mirrors the NOTIFY_TYPE_SURROUND case step for step; a change to one
                    // copy has to be made in all three places that apply this lockout, including
                    // the long-distance one.
                    ViewUtils.setEnabledByAlpha(handBtn, false);
                    ViewUtils.setEnabledByAlpha(functionBtn, false);
                    ViewUtils.setEnabledByAlpha(settingBtn, false);
                    ViewUtils.setEnabledByAlpha(settingBtn, false);
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, false);
                    flyBtn.setVisibility(View.VISIBLE);
                    landBtn.setVisibility(View.VISIBLE);
                    stopBtn.setVisibility(View.VISIBLE);
                    leftRv.setCentre(true);
                    altitudeHoldBtn.setImageResource(R.drawable.ic_altitude_hold_on);
                    ViewUtils.setEnabledByAlpha(speedBtn, false);
                    mSpeedValue = 0;
                    speedBtn.setImageResource(R.drawable.ic_speed_0);
                    ViewUtils.setEnabledByAlpha(gravityBtn, false);
                    gravityUtils.closeGravityControl();
                    rightRv.setCentre(true);
                    rightRv.setManual(true);
                    gravityBtn.setTag(false);
                    gravityBtn.setImageResource(R.drawable.ic_gravity_off);
                    leftRv.setVisibility(View.VISIBLE);
                    rightRv.setVisibility(View.VISIBLE);
                    htTrimLayout.setVisibility(View.VISIBLE);
                    forwardTrimLayout.setVisibility(View.VISIBLE);
                    moreBtn.setImageResource(R.drawable.ic_more_on);
                    ViewUtils.setEnabledByAlpha(moreBtn, false);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, false);
                    trajectoryView.setVisibility(View.INVISIBLE);
                    trajectoryBtn.setImageResource(R.drawable.ic_trajectory_off);
                    ViewUtils.setEnabledByAlpha(noHeadBtn, false);
                    mNoHeadValue = 0;
                    noHeadBtn.setImageResource(R.drawable.ic_no_head_off);
                    ViewUtils.setEnabledByAlpha(trackBtn, false);
                    if (!(boolean) videoBtn.getTag())
                        record(true);
                    hintMessageTv.setText(R.string.one_360_flighting);
                    hintCancelBtn.setTag(HintEnum.SURROUND);
                    hintLayout.setVisibility(View.VISIBLE);
                    surround = true;
                } else if (0 == sub_surround360 && surround) {
                    myHandler.removeMessages(NOTIFY_STOP_SURROUND);
                    myHandler.sendEmptyMessage(NOTIFY_STOP_SURROUND);
                }

                // Same edge-triggered photo and release-triggered record logic as type 215,
                // reading data[2] instead of data[1].
                if (sub_photo == 1 && isPhoto) {
                    photograph();
                    isPhoto = false;
                }
                if (sub_photo == 0) {
                    isPhoto = true;
                }

                if (sub_record == 1) {
                    isVideo = true;
                }
                if (sub_record == 0) {
                    if (isVideo && videoTimeChronometer.getVisibility() == View.GONE) {
                        record(true);
                        isVideo = false;
                    }
                    if (isVideo && videoTimeChronometer.getVisibility() == View.VISIBLE) {
                        record(false);
                        isVideo = false;
                    }
                }
                break;
            // Fly-info status: data[0] is checked against a low threshold of 18 for the warning,
            // and data[1] is the level that gets displayed.
            case DataUtils.NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V:
                //当前电池电量
                if (data[0] <= 18) {
                    // The overlay tag marks that this path has already shown the warning, so it is
                    // raised at most once even after the user dismisses it.
                    if (noElectricityLayout.getTag() == null && !ViewUtils.isVisible(noElectricityLayout)) {
                        noElectricityLayout.setTag(true);
                        noElectricityLayout.setVisibility(View.VISIBLE);
                        noElectricityIv.setVisibility(View.VISIBLE);
                    }
                    // A low data[0] forces the held level down to at most 20 before data[1] is
                    // compared.
                    lessBattery = 20;
                }
                // lessBattery holds the level shown last time, and a reading replaces it only if
                // lower; a shown 60 followed by a reading of 55 gives 55 before scaling, and a
                // reading of 70 would leave 60.
                if (data[1] < lessBattery)
                    lessBattery = data[1];

                // Readings under 20 show 0% and readings over 100 show 100%. The rest are scaled
                // by 1.2, so 50 shows 60%, and capped at 100%.
                if (lessBattery < 20) {
                    lessBattery = 0;
                } else if (lessBattery > 100) {
                    lessBattery = 100;
                } else {
                    lessBattery = Math.min(100, (int) (lessBattery * 1.2));
                }
                // The scaled value is both shown and kept as the level that the next reading is
                // compared against.
                powerTv.setText(lessBattery + "%");
                if (lessBattery <= 20) {
                    powerIv.setImageResource(R.drawable.img_power1);
                } else if (lessBattery <= 40) {
                    powerIv.setImageResource(R.drawable.img_power2);
                } else if (lessBattery <= 60) {
                    powerIv.setImageResource(R.drawable.img_power3);
                } else if (lessBattery <= 80) {
                    powerIv.setImageResource(R.drawable.img_power4);
                } else {
                    powerIv.setImageResource(R.drawable.img_power5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts at 100 so the first fly-info reading below 100 is taken.
     */
    private int lessBattery = 100;

    /**
     * One handler for every button on the screen; ButterKnife routes each listed id here after
     * ButterKnife.bind in onCreate.
     */
    @OnClick({R.id.album_btn, R.id.trajectory_btn, R.id.rev_btn, R.id.no_electricity_button,
            R.id.gravity_btn, R.id.altitude_hold_btn, R.id.hand_btn, R.id.setting_btn,
            R.id.function_btn, R.id.track_go_btn, R.id.photo_btn, R.id.calibration_btn,
            R.id.video_btn, R.id.btn_double_screen, R.id.stop_btn, R.id.vr_btn,
            R.id.more_btn, R.id.land_btn, R.id.track_btn, R.id.fly_btn,
            R.id.back_btn, R.id.speed_btn, R.id.no_head_btn, R.id.hint_cancel_btn})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_btn:
                // Storage permissions must be granted before the album opens; on success the save
                // path is prepared, the media screen opens with this class as its return target,
                // and this screen finishes, which stops its threads in onDestroy.
                new RxPermissions(this)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) {
                                if (aBoolean) {
                                    MyApplication.getInstance().initMainSaveFilePath();
                                    startActivity(MediaActivity.intent(getContext(), ControlActivity.class, MyApplication.SAVE_PATH));
                                    finish();
                                } else {
                                    Toast.makeText(getContext(), R.string.permissions_alert, Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtils.e(throwable);
                                Toast.makeText(getContext(), R.string.permissions_alert, Toast.LENGTH_LONG).show();
                            }
                        });

                break;
            case R.id.altitude_hold_btn:
                // The tag holds the current state. Turning hold on shows the flight buttons and
                // centres the left stick, and the senders turn flyBtn's visibility into the
                // altitude-hold bit.
                if (!(boolean) altitudeHoldBtn.getTag()) {
                    flyBtn.setVisibility(View.VISIBLE);
                    landBtn.setVisibility(View.VISIBLE);
                    stopBtn.setVisibility(View.VISIBLE);
                    leftRv.setCentre(true);
                    altitudeHoldBtn.setImageResource(R.drawable.ic_altitude_hold_on);
                    altitudeHoldBtn.setTag(true);
                } else {
                    // Turning hold off hides the flight buttons, which clears that bit, and puts
                    // left Y at 0 without centring.
                    flyBtn.setVisibility(View.INVISIBLE);
                    landBtn.setVisibility(View.INVISIBLE);
                    stopBtn.setVisibility(View.INVISIBLE);
                    leftRv.setCentre(false);
                    leftRv.setYV(0);
                    leftRv.Refresh();
                    altitudeHoldBtn.setImageResource(R.drawable.ic_altitude_hold_off);
                    altitudeHoldBtn.setTag(false);
                }
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.btn_double_screen:
                switchCamera();
                // The icon follows PlayInfo.streamMode after the switch, and the button stays
                // disabled for 5 s until NOTIFY_CAMERA_SWITCH.
                if (PlayInfo.streamMode == 1)
                    btnDoubleScreen.setBackgroundResource(R.drawable.ic_double_screen_no);
                else
                    btnDoubleScreen.setBackgroundResource(R.drawable.ic_double_screen_off);
                ViewUtils.setEnabledByAlpha(btnDoubleScreen, false);
                myHandler.sendEmptyMessageDelayed(NOTIFY_CAMERA_SWITCH, 5000);
                break;

            // Calibration is a 1 s pulse; NOTIFY_CALIBRATION also recentres the trims when it
            // ends.
            case R.id.calibration_btn:
                mCalibrationValue = 1;
                myHandler.sendEmptyMessageDelayed(NOTIFY_CALIBRATION, 1000);
                break;
            // Take-off is a 1 s pulse: about 50 packets at 20 ms, or 20 at 50 ms, carry the bit.
            case R.id.fly_btn:
                mToFlyValue = 1;
                myHandler.sendEmptyMessageDelayed(2005, 1000);
                break;
            // The chosen flight mode comes back in onActivityResult under request code 100.
            case R.id.function_btn:
                startActivityForResult(new Intent(this, FlyModeActivity.class), 100);
                break;
            case R.id.gravity_btn:
                if (!(boolean) gravityBtn.getTag()) {
                    // startGravityControl returns false when the device cannot provide gravity
                    // control, and then nothing changes but a toast. On success the right stick
                    // stops centring and is not manual, so GravityUtils drives it instead of the
                    // finger.
                    if (gravityUtils.startGravityControl(rightRv)) {
                        rightRv.setCentre(false);
                        rightRv.setManual(false);
                        gravityBtn.setTag(true);
                        gravityBtn.setImageResource(R.drawable.ic_gravity_on);
                        // Trajectory and the more button are disabled while gravity drives the
                        // right stick, because either would hide or replace that stick.
                        ViewUtils.setEnabledByAlpha(trajectoryBtn, false);
                        ViewUtils.setEnabledByAlpha(moreBtn, false);
                    } else {
                        showToast("device not support gravity");
                    }
                } else {
                    gravityUtils.closeGravityControl();
                    rightRv.setCentre(true);
                    rightRv.setManual(true);
                    gravityBtn.setTag(false);
                    gravityBtn.setImageResource(R.drawable.ic_gravity_off);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, true);
                    ViewUtils.setEnabledByAlpha(moreBtn, true);
                }
                break;
            case R.id.hand_btn:
                // Video output is enabled on the first press before the detector needs frames.
                if (!isOutVideo) {
                    setOutputVideo(true);
                    isOutVideo = true;
                }
                // A null thread means detection is off. Starting it disables tracking and the
                // flight-mode screen until it is stopped; stopping cancels the thread and clears
                // the field so onUpdateFrame stops feeding it.
                if (detectorHandThread == null) {
                    detectorHandThread = new DetectorHandThread(myHandler);
                    detectorHandThread.start();
                    handBtn.setImageResource(R.drawable.ic_hand_on);
                    ViewUtils.setEnabledByAlpha(trackBtn, false);
                    ViewUtils.setEnabledByAlpha(functionBtn, false);
                } else {
                    detectorHandThread.cancel();
                    detectorHandThread = null;
                    handBtn.setImageResource(R.drawable.ic_hand_off);
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                    ViewUtils.setEnabledByAlpha(functionBtn, true);
                }
                break;
            case R.id.hint_cancel_btn:
                HintEnum hintEnum = (HintEnum) hintCancelBtn.getTag();
                switch (hintEnum) {
                    // Removing the pending 20 s message before sending it now makes the stop run
                    // once instead of again later.
                    case LONG_DISTANCE:
                        myHandler.removeMessages(NOTIFY_STOP_LONG_DISTANCE);
                        myHandler.sendEmptyMessage(NOTIFY_STOP_LONG_DISTANCE);
                        break;
                    // Surround is only asked to stop here; the UI leaves surround when the craft
                    // reports it has ended.
                    case SURROUND:
                        if (MyApplication.isHuiYuan)
                            DataUtils.sendSurroundHuiYuan(false);
                        else
                            DataUtils.sendSurround(false);
                        break;
                }
                break;
            // On either format this is a 1 s pulse cleared by the matching delayed message.
            case R.id.land_btn:
                if (MyApplication.isHuiYuan) {//isHuiYuan 机型的降落使用起飞位
                    mToFlyValue = 1;
                    myHandler.sendEmptyMessageDelayed(2005, 1000);
                } else {
                    mToLandValue = 1;
                    myHandler.sendEmptyMessageDelayed(2006, 1000);
                }
                break;
            case R.id.more_btn:
                // The left stick's visibility decides the direction. Hiding sets the flight
                // buttons to GONE, which also clears the altitude-hold bit in the packets even
                // when hold is on.
                if (ViewUtils.isVisible(leftRv)) {
                    leftRv.setVisibility(View.INVISIBLE);
                    rightRv.setVisibility(View.INVISIBLE);
                    htTrimLayout.setVisibility(View.INVISIBLE);
                    forwardTrimLayout.setVisibility(View.INVISIBLE);
                    flyBtn.setVisibility(View.GONE);
                    stopBtn.setVisibility(View.GONE);
                    landBtn.setVisibility(View.GONE);
                    moreBtn.setImageResource(R.drawable.ic_more_off);
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, false);
                    ViewUtils.setEnabledByAlpha(gravityBtn, false);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, false);
                } else {
                    leftRv.setVisibility(View.VISIBLE);
                    rightRv.setVisibility(View.VISIBLE);
                    htTrimLayout.setVisibility(View.VISIBLE);
                    forwardTrimLayout.setVisibility(View.VISIBLE);
                    moreBtn.setImageResource(R.drawable.ic_more_on);
                    // When the sticks come back, the flight buttons return only if altitude hold
                    // is on, restoring that bit.
                    if ((boolean) altitudeHoldBtn.getTag()) {
                        flyBtn.setVisibility(View.VISIBLE);
                        stopBtn.setVisibility(View.VISIBLE);
                        landBtn.setVisibility(View.VISIBLE);
                    }
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, true);
                    ViewUtils.setEnabledByAlpha(gravityBtn, true);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, true);
                }
                break;
            case R.id.no_electricity_button:
                noElectricityLayout.setVisibility(View.GONE);
                break;
            // Sent as bit 4 of the 11-byte mode byte or bit 0 of the second flag byte in the
            // 20-byte packet.
            case R.id.no_head_btn:
                if (mNoHeadValue == 0) {
                    mNoHeadValue = 1;
                    noHeadBtn.setImageResource(R.drawable.ic_no_head_on);
                } else {
                    mNoHeadValue = 0;
                    noHeadBtn.setImageResource(R.drawable.ic_no_head_off);
                }
                break;
            case R.id.photo_btn:
                photograph();
                break;
            // Starts the library's reverse switch; neither callback does anything here.
            case R.id.rev_btn:
                FunctionHelper.switchRev(new OnRevListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd() {

                    }
                });
                break;
            case R.id.setting_btn:
                startActivity(SettingActivity.class);
                break;
            // Cycles 0 → 1 → 2 → 0; any other value also returns to 0.
            case R.id.speed_btn:
                if (mSpeedValue == 0) {
                    mSpeedValue = 1;
                    speedBtn.setImageResource(R.drawable.ic_speed_1);
                } else if (mSpeedValue == 1) {
                    mSpeedValue = 2;
                    speedBtn.setImageResource(R.drawable.ic_speed_2);
                } else {
                    mSpeedValue = 0;
                    speedBtn.setImageResource(R.drawable.ic_speed_0);
                }
                break;
            // Stop is a 1 s pulse cleared by message 2007.
            case R.id.stop_btn:
                mStopValue = 1;
                myHandler.sendEmptyMessageDelayed(2007, 1000);
                break;

            case R.id.track_btn:
                if (!isOutVideo) {
                    setOutputVideo(true);
                    isOutVideo = true;
                }
                // The coefficients must exist before the guide rectangle is converted below.
                if (coefficientX == 0 || coefficientY == 0) {
                    coefficientX = 1280.0f / ScreenUtils.getPxWidth(this);
                    coefficientY = 720.0f / ScreenUtils.getPxHeight(this);
                }
                // A null trackThread means tracking is off. Starting it fixes speed at level 1,
                // hides the sticks and flight buttons, disables conflicting buttons and starts
                // both tracking threads.
                if (trackThread == null) {
                    trackBtn.setTag(true);
                    trackBtn.setImageResource(R.drawable.ic_track_on);

                    handBtn.setVisibility(View.GONE);
                    trackGoBtn.setVisibility(View.VISIBLE);
                    ViewUtils.setEnabledByAlpha(trackGoBtn, false);

                    ViewUtils.setEnabledByAlpha(functionBtn, false);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, false);
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, false);

                    ViewUtils.setEnabledByAlpha(speedBtn, false);
                    // Speed is pinned at level 1 while tracking and cannot be changed, because the
                    // button is disabled.
                    mSpeedValue = 1;
                    speedBtn.setImageResource(R.drawable.ic_speed_1);

                    leftRv.setVisibility(View.INVISIBLE);
                    rightRv.setVisibility(View.INVISIBLE);
                    htTrimLayout.setVisibility(View.INVISIBLE);
                    forwardTrimLayout.setVisibility(View.INVISIBLE);
                    moreBtn.setImageResource(R.drawable.ic_more_off);

                    flyBtn.setVisibility(View.GONE);
                    stopBtn.setVisibility(View.GONE);
                    landBtn.setVisibility(View.GONE);

                    // Guide rectangle in 1280x720 frame pixels, as left, top, right and bottom. On
                    // a 1920x1080 screen both coefficients are 0.667, so it draws from (300, 330)
                    // to (1620, 1050).
                    int[] guideRect = new int[]{200, 220, 1080, 700};
                    Rect drawRect = new Rect();
                    drawRect.left = (int) (guideRect[0] / coefficientX);
                    drawRect.top = (int) (guideRect[1] / coefficientY);
                    drawRect.right = (int) (guideRect[2] / coefficientX);
                    drawRect.bottom = (int) (guideRect[3] / coefficientY);
                    followView.setShowDrawRect(true);
                    followView.setDrawRect(drawRect);

                    // Touch is enabled so the user can draw a target on the overlay, which reaches
                    // trackThread through follow().
                    followView.setTouch(true);
                    ViewUtils.setEnabledByAlpha(handBtn, false);
                    // Both threads report to myHandler; the sender reads trackCalculationThread
                    // for its control values.
                    trackThread = new TrackThread(myHandler);
                    trackThread.start();
                    trackCalculationThread = new TrackCalculationThread();
                    trackCalculationThread.start();
                } else {
                    trackBtn.setTag(false);
                    trackBtn.setImageResource(R.drawable.ic_track_off);

                    handBtn.setVisibility(View.VISIBLE);
                    trackGoBtn.setVisibility(View.GONE);
                    ViewUtils.setEnabledByAlpha(trackGoBtn, false);

                    leftRv.setVisibility(View.VISIBLE);
                    rightRv.setVisibility(View.VISIBLE);
                    htTrimLayout.setVisibility(View.VISIBLE);
                    forwardTrimLayout.setVisibility(View.VISIBLE);
                    moreBtn.setImageResource(R.drawable.ic_more_on);

                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, true);
                    ViewUtils.setEnabledByAlpha(gravityBtn, true);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, true);
                    ViewUtils.setEnabledByAlpha(functionBtn, true);
                    ViewUtils.setEnabledByAlpha(trajectoryBtn, true);
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, true);
                    ViewUtils.setEnabledByAlpha(speedBtn, true);

                    if ((boolean) altitudeHoldBtn.getTag()) {
                        flyBtn.setVisibility(View.VISIBLE);
                        stopBtn.setVisibility(View.VISIBLE);
                        landBtn.setVisibility(View.VISIBLE);
                    }

                    followView.setDrawRect(null);
                    followView.setTouch(false);

                    // The fields are cleared straight after cancel, which is why the senders copy
                    // trackCalculationThread into a local once per packet.
                    trackThread.cancel();
                    trackThread = null;
                    trackCalculationThread.cancel();
                    trackCalculationThread = null;
                    ViewUtils.setEnabledByAlpha(handBtn, true);
                    // The overlay and averaging window are cleared 200 ms later, once the threads
                    // have been cancelled.
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 200);
                }
                break;
            case R.id.track_go_btn:
                // Toggles following. While it is on, the senders take the controller's values for
                // axes whose stick sits at its centre value, and the sticks are shown so the pilot
                // can override them.
                sendTrackData = !sendTrackData;
                if (sendTrackData) {
                    trackGoBtn.setImageResource(R.drawable.ic_track_go_on);
                    followView.setTouch(false);
                    followView.setShowDrawRect(false);
                    leftRv.setVisibility(View.VISIBLE);
                    rightRv.setVisibility(View.VISIBLE);
                    htTrimLayout.setVisibility(View.VISIBLE);
                    forwardTrimLayout.setVisibility(View.VISIBLE);
                    moreBtn.setImageResource(R.drawable.ic_more_on);
                    ViewUtils.setEnabledByAlpha(altitudeHoldBtn, true);
                    if ((boolean) altitudeHoldBtn.getTag()) {
                        flyBtn.setVisibility(View.VISIBLE);
                        stopBtn.setVisibility(View.VISIBLE);
                        landBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    trackGoBtn.setImageResource(R.drawable.ic_track_go_off);
                    followView.setTouch(true);
                    followView.setShowDrawRect(true);
                    // Turning following off stops the tracker following and clears the rectangle
                    // 200 ms later, so a new target can be drawn.
                    trackThread.setFollow(false);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CANCEL_TRACK_RECT, 200);
                }
                break;
            // The right stick's visibility decides the direction. Trajectory mode replaces the
            // right stick with trajectoryView, which the senders read while it is visible, fixes
            // speed at level 1 and hides the trims.
            case R.id.trajectory_btn:
                if (ViewUtils.isVisible(rightRv)) {
                    rightRv.setVisibility(View.INVISIBLE);
                    trajectoryView.setVisibility(View.VISIBLE);
                    trajectoryBtn.setImageResource(R.drawable.ic_trajectory_on);
                    mSpeedValue = 1;
                    speedBtn.setImageResource(R.drawable.ic_speed_1);
                    forwardTrimLayout.setVisibility(View.GONE);
                    htTrimLayout.setVisibility(View.GONE);
                    ViewUtils.setEnabledByAlpha(gravityBtn, false);
                    ViewUtils.setEnabledByAlpha(moreBtn, false);
                    ViewUtils.setEnabledByAlpha(speedBtn, false);
                    ViewUtils.setEnabledByAlpha(trackBtn, false);
                } else {
                    rightRv.setVisibility(View.VISIBLE);
                    trajectoryView.setVisibility(View.INVISIBLE);
                    trajectoryBtn.setImageResource(R.drawable.ic_trajectory_off);
                    forwardTrimLayout.setVisibility(View.VISIBLE);
                    htTrimLayout.setVisibility(View.VISIBLE);
                    ViewUtils.setEnabledByAlpha(gravityBtn, true);
                    ViewUtils.setEnabledByAlpha(moreBtn, true);
                    ViewUtils.setEnabledByAlpha(speedBtn, true);
                    ViewUtils.setEnabledByAlpha(trackBtn, true);
                }
                break;
            // videoBtn's tag is the current state, so each press asks record() for the opposite
            // state.
            case R.id.video_btn:
                record(!(boolean) videoBtn.getTag());
                break;
            // The VR icon follows the state the library reports back.
            case R.id.vr_btn:
                FunctionHelper.switchVRMode(new OnSwitchVRModeListener() {
                    @Override
                    public void onOpen() {
                        vrBtn.setImageResource(R.drawable.ic_vr_on);
                    }

                    @Override
                    public void onClose() {
                        vrBtn.setImageResource(R.drawable.ic_vr_off);
                    }
                });
                break;
        }
    }


    /**
     * Time of the last photo request; requests within 800 ms of it are dropped.
     */
    private long mPhotographLastTime;

    /**
     * Shared by the photo button, the gesture countdown and the craft's photo bit. Example:
     * requests at 0 ms and 500 ms give one photo, and one at 900 ms gives a second.
     */
    @SuppressLint("CheckResult")
    private void photograph() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - mPhotographLastTime > 800) {
            mPhotographLastTime = currentTimeMillis;
            // The drone3 model asks for 2K photos; other models pass null for the size.
            FunctionHelper.photograph(this, DroneEnum.drone3 == MyApplication.droneEnum ? MediaPixel.P_2K : null, new OnPhotographListener() {
                @Override
                public void onSuccess() {
                    SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                }
            });
        }
    }

    /**
     * Starts or stops recording through the library. UI changes happen in the listener's
     * callbacks, and onStart and onStop set videoBtn's tag, which the rest of the class reads as
     * the recording flag.
     */
    @SuppressLint("CheckResult")
    public void record(boolean isStart) {
        OnRecordListener onRecordListener = new OnRecordListener() {
            @Override
            public void onStart() {
                videoBtn.setTag(true);
                videoBtn.setImageResource(R.drawable.anim_reco);
                // The recording icon is an animated drawable, which has to be started explicitly
                // to animate.
                AnimationDrawable animationDrawable = (AnimationDrawable) videoBtn.getDrawable();
                animationDrawable.start();

                // Photo, album, reverse and VR are disabled while recording and re-enabled in
                // onStop.
                ViewUtils.setEnabledByAlpha(photoBtn, false);
                ViewUtils.setEnabledByAlpha(albumBtn, false);
                ViewUtils.setEnabledByAlpha(revBtn, false);
                ViewUtils.setEnabledByAlpha(vrBtn, false);
                videoTimeChronometer.setVisibility(View.VISIBLE);
                videoTimeChronometer.setBase(SystemClock.elapsedRealtime());
                videoTimeChronometer.start();
            }

            @Override
            public void onStop() {
                videoBtn.setTag(false);
                videoBtn.setImageResource(R.drawable.ic_video_off);

                ViewUtils.setEnabledByAlpha(photoBtn, true);
                ViewUtils.setEnabledByAlpha(albumBtn, true);
                ViewUtils.setEnabledByAlpha(revBtn, true);
                ViewUtils.setEnabledByAlpha(vrBtn, true);
                videoTimeChronometer.stop();
                videoTimeChronometer.setVisibility(View.GONE);
            }
        };
        // The drone3 model records at 1080; other models use the library's default size.
        if (DroneEnum.drone3 == MyApplication.droneEnum) {
            FunctionHelper.recordByGL(this, isStart, false, MediaPixel.P_1080, onRecordListener);
        } else {
            FunctionHelper.recordByGL(this, isStart, false, onRecordListener);
        }
    }

    //轨迹跟随当前轨迹数据集合
    private List<TrackResultBean> resultRectList = new ArrayList<>();
    //是否应该发送轨迹指令
    private boolean sendTrackData = false;

    /**
     * 发送控制指令到无人机。
     */
    private class SendControlThread extends Thread {
        /**
         * Checked once per packet; cancel() clears it, and the loop ends after the current packet.
         */
        private boolean isRun = true;

        SendControlThread() {

        }

        /**
         * Builds and sends one 11-byte packet every 20 ms, about 50 per second, from the current
         * stick, trim and flag state read straight from the views.
         */
        @Override
        public void run() {
            while (isRun) {
                // Read once per packet: ending tracking sets the field to null on the main thread.
                TrackCalculationThread calculationThread = trackCalculationThread;
                int index = 0;
                // Layout of the 11 bytes: 0 header 0xFF, 1 0x08, 2 left stick Y, 3 left stick X, 4
                // right stick Y, 5 right stick X, 6 rotate trim plus two flag bits, 7 forward
                // trim, 8 left-right trim, 9 mode flags, 10 checksum.
                byte[] sendBuffer = new byte[11];
                // Bytes 0 and 1 are fixed values written into every packet.
                sendBuffer[index++] = (byte) 0xFF;
                sendBuffer[index++] = (byte) 0x08;
                // While following, a left stick resting at 63 hands vertical control to the
                // calculation thread, inverted from 127 and doubled to the stick's scale. Example:
                // vertical 63 gives (127 - 63) * 2 = 128; with no thread 0x7F goes out.
                if (sendTrackData && leftRv.getYV() == 63) {
                    sendBuffer[index++] = (byte) (calculationThread == null ? 0x7F : ((127 - calculationThread.getVertical()) * 2));
                } else {
                    if (longDistance && leftRv.getYV() == 63) {
                        sendBuffer[index++] = (byte) 0x94;
                    } else {
                        // The left stick's 0–127 range is doubled to 0–254, so 63 is sent as 126.
                        sendBuffer[index++] = (byte) (leftRv.getYV() * 2);
                    }

                }
                // Left-stick X goes out without scaling.
                sendBuffer[index++] = (byte) leftRv.getXV();
                if (sendTrackData && rightRv.getYV() == 63) {
                    // While following, a right stick resting at 63 hands forward control to the
                    // calculation thread, inverted from 127. Example: distance 63 gives 64; with
                    // no thread 0x3F goes out.
                    sendBuffer[index++] = (byte) (calculationThread == null ? 0x3F : (127 - calculationThread.getDistance()));
                } else {
                    // Right Y is inverted as max minus value, so with a maximum of 127 a stick Y
                    // of 100 is sent as 27; trajectory mode inverts its own view the same way.
                    if (ViewUtils.isVisible(trajectoryView)) {
                        sendBuffer[index++] = (byte) (trajectoryView.getMaxY() - trajectoryView.getYV());
                    } else if (longDistance && rightRv.getYV() == 63) {
                        sendBuffer[index++] = (byte) 0x6C;
                    } else {
                        sendBuffer[index++] = (byte) (rightRv.getMaxY() - rightRv.getYV());
                    }
                }
                if (ViewUtils.isVisible(trajectoryView)) {
                    sendBuffer[index++] = (byte) trajectoryView.getXV();
                } else if (switch1.isChecked()) {
                    sendBuffer[index++] = (byte) seekBar1.getProgress();
                } else {
                    sendBuffer[index++] = (byte) rightRv.getXV();
                }
                // Byte 6 holds the rotate trim in its low bits, taken from the calculation thread
                // while following. 0x10 is 16, the centre trim, used when no thread exists. Values
                // of 64 or more would run into the two flag bits set next.
                if (sendTrackData) {
                    sendBuffer[index] = (byte) (calculationThread == null ? 0x10 : calculationThread.getRotateTrim());
                } else {
                    if (switch1.isChecked()) {
                        sendBuffer[index] = (byte) seekBar2.getProgress();
                    } else {
                        sendBuffer[index] = (byte) rotateHtv.getPosition();
                    }
                }
                // Bit 7 follows flyBtn's visibility, which is on when altitude hold shows the
                // flight buttons; bit 6 carries the calibration pulse.
                if (ViewUtils.isVisible(flyBtn)) {
                    sendBuffer[index] |= 1 << 7;
                } else {
                    sendBuffer[index] &= ~(1 << 7);
                }
                sendBuffer[index++] |= mCalibrationValue << 6;


                // Forward trim is inverted, so the trim view's maximum is sent as 0.
                sendBuffer[index++] = (byte) (forwardVtv.getMax() - forwardVtv.getPosition());
                sendBuffer[index++] = (byte) leftRightHtv.getPosition();

                // Mode byte: speed in bits 0–1, 360 roll bit 2, no-head bit 4, stop bit 5,
                // take-off bit 6 and land bit 7.
                sendBuffer[index] = (byte) mSpeedValue;
                sendBuffer[index] |= m360RollValue << 2;
                sendBuffer[index] |= mNoHeadValue << 4;
                sendBuffer[index] |= mStopValue << 5;
                sendBuffer[index] |= mToFlyValue << 6;
                sendBuffer[index++] |= mToLandValue << 7;

                //校验位：255 减去第1~9字节之和
                int sum = 0;
                // Starts at 1, so the 0xFF header is left out. At this point index is 10, so
                // the loop covers bytes 1 to 9.
                for (int i = 1; i < index; i++)
                    sum += sendBuffer[i];
                // The byte casts keep only the low 8 bits, so bytes 1 to 10 always add to 255
                // modulo 256. Example: bytes 1–9 summing to 300 give (byte) 300 = 44, and 255 - 44
                // = 211, sent as 0xD3.
                sendBuffer[index] = (byte) (255 - (byte) sum);

                // Debug text is handed to myHandler with code 2345, because only the main thread
                // may update logTv.
                if (calculationThread != null && AppUtils.isDebug()) {
                    String debugTxt = String.format("前后：%s\n旋转：%s\n上下：%s", calculationThread.getDistance(), calculationThread.getRotateTrim(), calculationThread.getVertical());
                    Message logMsg = new Message();
                    logMsg.obj = debugTxt;
                    logMsg.what = 2345;
                    myHandler.sendMessage(logMsg);
                }

                // The packet goes to MyApplication, which does the UDP write.
                MyApplication.getInstance().writeUDPCmd(sendBuffer);
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * interrupt() wakes the thread if it is sleeping; the exception is caught and the loop
         * then exits on the cleared flag.
         */
        void cancel() {
            isRun = false;
            interrupt();
        }

        public boolean getRun() {
            return isRun;
        }
    }

    /**
     * Sender for the 20-byte format used when MyApplication.isHuiYuan is set; it sends every 50
     * ms, about 20 packets per second, and applies dead-band, speed limiting and trims in the app
     * before sending.
     */
    private class SendHuiYuanThread extends Thread {
        private boolean isRun = true;

        public SendHuiYuanThread() {
        }

        @Override
        public void run() {
            while (isRun) {
                // Read once per packet: ending tracking sets the field to null on the main thread.
                TrackCalculationThread calculationThread = trackCalculationThread;
                // Layout: 0 fixed start byte, 1 length 20, 2 right X, 3 right Y, 4 left Y, 5 left
                // X, 6 and 7 flag bytes, 8–17 zero, 18 XOR checksum, 19 fixed end byte.
                int index = 0;
                byte[] sendBuffer = new byte[20];
                sendBuffer[index++] = 0x66;
                sendBuffer[index++] = (byte) sendBuffer.length;

                if (ViewUtils.isVisible(trajectoryView)) {
                    // getRockerValue snaps values strictly between 112 and 144 to 128, so small
                    // movements around the centre send the exact centre.
                    sendBuffer[index++] = (byte) getRockerValue(trajectoryView.getXV());
                } else {
                    sendBuffer[index++] = (byte) getRockerValue(rightRv.getXV());
                }

                // While following, a right stick resting at 127 hands forward control to the
                // calculation thread, inverted from 255. This value skips the trim and speed
                // limit; with no thread 0x7F goes out.
                if (sendTrackData && rightRv.getYV() == 127) {
                    sendBuffer[index++] = (byte) (calculationThread == null ? 0x7F : (255 - calculationThread.getDistance()));
                } else {
                    if (ViewUtils.isVisible(trajectoryView)) {
                        sendBuffer[index++] = (byte) trajectoryView.getYV();
                    } else {
                        sendBuffer[index++] = (byte) getRockerValue(rightRv.getYV());
                    }
                    // Forward trim maps position 16 to no change. Example: position 10 gives 32 -
                    // 10 = 22, so addTrim adds (22 - 16) * 2 = 12 after the speed limit.
                    sendBuffer[3] = (byte) addTrim(sendBuffer[3], 32 - forwardVtv.getPosition());
                    // The long-distance value is written after the trim, so the trim does not
                    // shift it.
                    if (longDistance && rightRv.getYV() == 127) {
                        sendBuffer[3] = (byte) 0x5F;
                    }
                }
                // Left Y is sent without the speed limit or trim; a left stick resting at 127 in
                // long-distance mode sends a fixed value.
                if (longDistance && leftRv.getYV() == 127) {
                    sendBuffer[index++] = (byte) 0x94;
                } else {
                    sendBuffer[index++] = (byte) getRockerValue(leftRv.getYV());
                }
                // After this byte, right X at byte 2 gets the left-right trim, which also applies
                // the speed limit, before the rotate trim is applied to left X at byte 5.
                sendBuffer[index++] = (byte) getRockerValue(leftRv.getXV());

                //左右 修复值
                sendBuffer[2] = (byte) addTrim(sendBuffer[2], leftRightHtv.getPosition());//左右
                //旋转 修复值
                if (sendTrackData) {
                    // While following, the rotate trim comes from the calculation thread, with
                    // 0x10, the centre value 16, when no thread exists.
                    sendBuffer[5] = (byte) addTrim(sendBuffer[5], calculationThread == null ?
                            0x10 : calculationThread.getRotateTrim());
                } else {
                    sendBuffer[5] = (byte) addTrim(sendBuffer[5], rotateHtv.getPosition());
                }

                // First flag byte: take-off bit 0, stop bit 1, calibration bit 2, 360 roll bit 3.
                // There is no land bit, so land_btn sends the take-off pulse on this format.
                sendBuffer[index] |= mToFlyValue << 0;
                sendBuffer[index] |= mStopValue << 1;
                sendBuffer[index] |= mCalibrationValue << 2;
                sendBuffer[index++] |= m360RollValue << 3;

                // Second flag byte: no-head bit 0 and altitude-hold bit 1 from flyBtn's
                // visibility. The else branch sets nothing; the bit is 0 only because the buffer
                // is freshly zeroed each loop.
                sendBuffer[index] |= mNoHeadValue << 0;
                if (ViewUtils.isVisible(flyBtn)) {
                    sendBuffer[index] |= 1 << 1;
                } else
                    sendBuffer[index] |= 0 << 1;

                index++;

                // Bytes 8 to 17 are written as zero; new arrays already hold zeros, so these
                // writes only advance index to 18.
                sendBuffer[index++] = 0;
                sendBuffer[index++] = 0;
                sendBuffer[index++] = 0;
                sendBuffer[index++] = 0;
                sendBuffer[index++] = 0;
                sendBuffer[index++] = 0;
                sendBuffer[index++] = 0;
                sendBuffer[index++] = 0;
                sendBuffer[index++] = 0;
                sendBuffer[index++] = 0;

                // Bytes 18 and 19 are still 0 when the loop runs, so the checksum is the XOR of
                // bytes 2 to 17; masking with 0xff keeps sign extension out of the XOR.
                int checksum = 0;
                for (int i = 2; i < sendBuffer.length; i++)
                    checksum ^= sendBuffer[i] & 0xff;
                sendBuffer[sendBuffer.length - 2] = (byte) checksum;

                sendBuffer[sendBuffer.length - 1] = (byte) 0x99;

                // Written through MyApplication like the 11-byte packet, then the thread sleeps 50
                // ms.
                MyApplication.getInstance().writeUDPCmd(sendBuffer);
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void cancel() {
            isRun = false;
            interrupt();
        }

        public boolean getRun() {
            return isRun;
        }
    }

    /**
     * Scales a stick byte's distance from the centre value 128 by the current speed level and
     * leaves 128 itself unchanged. Example at level 0 (30 %): 228 becomes 128 + 100 * 0.3 = 158,
     * and 28 becomes 128 - 30 = 98.
     */
    private int speedLimit(byte numValue) {
        float value = DataUtils.toInt(numValue);
        float maxSpeed;
        if (mSpeedValue == 0) {
            maxSpeed = 0.3f;//30%
        } else if (mSpeedValue == 1) {
            maxSpeed = 0.6f;//60%
        } else {
            maxSpeed = 1f;//100%
        }

        // Values above and below the centre are scaled on their own sides, so the result stays in
        // 0–255 whenever the input does.
        if (value > 128) {
            value = (value - 128) * maxSpeed + 128;
        } else if (value < 128) {
            value = 128 - (128 - value) * maxSpeed;
        }
        return (int) value;
    }

    /**
     * Applies speedLimit first, then shifts by twice the trim's distance from 16, clamped to
     * 0–255. Example: 128 with trim 20 gives 136, with trim 0 gives 96, and with trim 16 stays
     * 128.
     */
    private int addTrim(byte numValue, int addValue) {
        int value = speedLimit(numValue);
        int res;
        // A trim of exactly 16 goes to the else branch with a shift of 0; an upward shift is
        // capped at 255 and a downward one floored at 0.
        if (addValue > 16) {
            int showValue = (addValue - 16) * 2;
            res = value + showValue;
            if (res > 255) {
                res = 255;
            }
        } else {
            int showValue = (16 - addValue) * 2;
            res = value - showValue;
            if (res < 0) {
                res = 0;
            }
        }
        return res;
    }

    /**
     * Dead band for 20-byte stick bytes: 113 to 143 become 128, and 112, 144 and everything
     * outside pass through truncated to int.
     */
    private int getRockerValue(float v) {
        return 144 > v && v > 112 ? 128 : (int) v;
    }
}
