/*
 * Sets up logging, hand-recognition files and the album locale at start, then parses every TCP
 * packet from the drone. Packets are scanned for frames that begin with the ff fe marker. Each
 * frame is checked against its own length byte before it goes to DataUtils.visonGps. A separate
 * 10-byte packet starting with 0x66 goes to DataUtils.flyControl and switches isHuiYuan on, which
 * TrackCalculationThread reads to pick its control formulas. restart closes the tracked activities
 * and reopens the splash screen.
 */
package com.galvovo.tello.app;

import android.app.Activity;
import android.content.Intent;

import com.fh.lib.PlayInfo;
import com.photoalbum.entity.Setting;
import com.vison.baselibrary.base.BaseApplication;
import com.vison.baselibrary.model.ConfigureInfo;
import com.vison.baselibrary.utils.AppUtils;
import com.vison.baselibrary.utils.LogUtils;
import com.vison.baselibrary.utils.ObjectUtils;
import com.vison.baselibrary.utils.SystemUtil;
import com.galvovo.tello.SplashActivity;
import com.galvovo.tello.utils.DataUtils;
import com.galvovo.tello.utils.HandRecUtils;

import java.util.Locale;

public class MyApplication extends BaseApplication {
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    public static MyApplication instance;

    //收到10字节、首字节为0x66的飞控数据后置为true
    public static boolean isHuiYuan = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ConfigureInfo.checkTcp = false;

        //debug模式下，显示日志
        LogUtils.setShowLog(AppUtils.isDebug());

        HandRecUtils.initHandFile(this);

        Setting.getInstance().locale(Locale.getDefault());
    }

    @Override
    public void onTcpReceiveData(byte[] data) {
        super.onTcpReceiveData(data);

        // Frames are searched in the hex text, two characters per byte, so all offsets and lengths
        // below count hex characters.
        String str = ObjectUtils.bytesToHexString(data);
        if (null != analysisListener) {
            if (str.contains("fffe")) {
                try {
                    // The marker counts only at a byte boundary, an even offset of the hex text.
                    int start = str.indexOf("fffe");
                    while (start % 2 == 1) start = str.indexOf("fffe", start + 1);
                    // If no byte-aligned marker exists, indexOf gives -1 and substring throws,
                    // which the catch below logs.
                    str = str.substring(start);
                    str = str.substring(4);
                    // The first marker was cut off above, so the first piece is the first frame's
                    // body; limit -1 keeps trailing empty pieces.
                    String[] split = str.split("fffe", -1);
                    int length = split.length;
                    for (int i = 0; i < length; i++) {
                        str = "fffe" + split[i];
                        // The third byte counts payload bytes; 2 marker bytes plus the length byte
                        // add 6 hex characters. For example, length byte 05 gives 5*2+6 = 16
                        // characters, an 8-byte frame.
                        int frameLength = Integer.parseInt(str.substring(4, 6), 16) * 2 + 6;
                        // A payload holding ff fe was split there too: the pieces after it join
                        // back, with their marker, as long as the frame's length holds them.
                        while (i + 1 < length && str.length() + 4 + split[i + 1].length() <= frameLength) str += "fffe" + split[++i];
                        // Only text matching its declared length exactly is decoded; short or long
                        // pieces are logged and the loop moves on to the next piece.
                        if (str.length() == frameLength) {
                            str = str.substring(0, frameLength);
                            DataUtils.visonGps(analysisListener, ObjectUtils.hexStringToByte(str));
                        } else {
                            LogUtils.i("数据不正常 不解析 " + str + "  完整：" + ObjectUtils.bytesToHexString(data));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("解析异常 " + ObjectUtils.bytesToHexString(data));
                }
            }
        }
        // Checked apart from the ff fe parsing and even when analysisListener is null; 102 is
        // 0x66.
        if (data[0] == 102 && data.length == 10) {
            DataUtils.flyControl(analysisListener, data);
            // Nothing here clears the flag, so after one such packet it stays true for the rest of
            // the process.
            isHuiYuan = true;
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void restart(Activity activity) {
        // Every tracked activity, which may include the caller, is finished before the splash
        // screen is started from the caller.
        for (Activity tracked : activityLifecycleListener.getActivities()) {
            if (tracked != null)
                tracked.finish();
        }
        activity.startActivity(new Intent(activity, SplashActivity.class));
    }

    //底层解码的设置
    @Override
    protected void setDecodeType() {
        super.setDecodeType();
        // Runs after the base class has set its decode type, so this override wins on devices
        // whose brand contains OPPO.
        if (SystemUtil.getDeviceBrand().contains("OPPO")) {
            PlayInfo.decodeType = 0;
        }
    }
}
