/*
 * Decodes byte frames returned over the video link and over the flight-control link into numbered
 * notifications, and sends surround commands over UDP. visonGps picks a branch from the type byte
 * info[3], cuts the payload that starts at index 4 into field slices, and hands each slice to the
 * AnalysisListener together with one of the NOTIFY constants. flyControl forwards a whole frame
 * unless its second byte is 0xff. The two send methods each start a background thread that writes
 * a six-byte command eight times, 80 ms apart, through the application's UDP writer; they differ
 * only in the first two bytes and in logging.
 */
package com.galvovo.tello.utils;

import com.vison.baselibrary.listeners.AnalysisListener;
import com.vison.baselibrary.utils.LogUtils;
import com.vison.baselibrary.utils.ObjectUtils;
import com.galvovo.tello.app.MyApplication;

public class DataUtils {

    /**
     * Each code is passed as the first argument of listener.data so the receiver can tell which
     * field the bytes hold, so the values must stay distinct.
     */
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V = 101601;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V = 101602;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_LOCATION = 101603;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 101604;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_HEAD_ANGLE = 101605;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_LEVEL_DISTANCE = 101606;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_VERTICAL_DISTANCE = 101607;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_VERTICAL_SPEED = 101608;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_LEVEL_SPEED = 101609;

    public final static int NOTIFY_TYPE_UPDATE_FLY_SEARCH_STAUS = 101610;
    public final static int NOTIFY_TYPE_UPDATE_FLY_SEARCH_PHOTO = 101611;

    public final static int NOTIFY_SETTING_DATA = 101612;
    public final static int NOTIFY_TYPE_UPDATE_FLY_INFO_STAUS= 101613;

    public final static int NOTIFY_TO_SETTING= 101614;

    public final static int NOTIFY_VISON_DEVICE_INFO = 101615;

    public final static int NOTIFY_TYPE_SURROUND = 101616;

    public final static int HY_NOTIFY_TYPE_PLANE_V = 101617;

    /**
     * Reads a byte as unsigned, giving 0 to 255: for example (byte)0xF0, which is -16 as a signed
     * byte, gives 240.
     */
    public static int toInt(byte b) {
        return b & 0xff;
    }

    /**
     * 视频传回的GPS信息
     *
     * @param listener
     * @param info
     */
    public static void visonGps(AnalysisListener listener, byte[] info) {
        // Frames shorter than 5 bytes are dropped, which guarantees info[3] and info[4] exist for
        // the branches that read them.
        if (info == null || info.length < 5) {
            return;
        }
        // The payload runs from index 4 and leaves out the final byte: a 10-byte frame gives 5
        // bytes, taken from indices 4 to 8.
        byte[] dataByte = new byte[info.length - 4 - 1];
        System.arraycopy(info, 4, dataByte, 0, dataByte.length);
        // The type byte is matched in its two-digit hex form, so case "10" is 0x10 (16 decimal),
        // not 10.
        switch (ObjectUtils.bytesToHexString(new byte[]{info[3]})) {
            case "00":
                // The last field read is info[26], so a type-00 frame needs at least 27 bytes;
                // shorter ones send nothing.
                if (info.length < 27) {
                    break;
                }
                //v    2    状态控制    套件位置 手机位置
                listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_PLANE_V, new byte[]{info[4], info[5]});
                // Each field goes out as a separate notification in frame order; all are 2-byte
                // slices except location (8 bytes) and GPS (1 byte).
                listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_CONTROL_V, new byte[]{info[6], info[7]});
                //x 8 y 8
                listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_LOCATION, new byte[]{
                        info[8], info[9], info[10], info[11],
                        info[12], info[13], info[14], info[15]
                });
                //gps           是否开启 1 梯度 1
                listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_GPS, new byte[]{info[16]});
                //head elevation
                listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_HEAD_ANGLE, new byte[]{info[17], info[18]});
                //fly line distance
                listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_LEVEL_DISTANCE, new byte[]{info[19], info[20]});
                //fly  vertical distance
                listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_VERTICAL_DISTANCE, new byte[]{info[21], info[22]});
                //fly  vertical speed
                listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_VERTICAL_SPEED, new byte[]{info[23], info[24]});
                //fly  horizontal speed
                listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_LEVEL_SPEED, new byte[]{info[25], info[26]});
                break;
            case "02":
                //纠偏训号
                listener.data(NOTIFY_TYPE_UPDATE_FLY_SEARCH_STAUS, dataByte);
                break;
            case "01":
                //拍照回馈
                listener.data(NOTIFY_TYPE_UPDATE_FLY_SEARCH_PHOTO, new byte[]{info[4]});
                break;
            case "03":
                // Indices 4 to 7 are read, so at least 8 bytes are required.
                if (info.length < 8) {
                    break;
                }
                listener.data(NOTIFY_SETTING_DATA, new byte[]{info[4], info[5], info[6], info[7]});
                break;
            case "06":
                listener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_STAUS, new byte[]{info[4]});
                break;
            case "05":
                //进入设置模式，飞机发过来就直接进入设置模式
                listener.data(NOTIFY_TO_SETTING, new byte[]{info[4]});
                break;

            case "04":
                //info版本，视觉版本等
                listener.data(NOTIFY_VISON_DEVICE_INFO, dataByte);
                break;
            case "10":
                // A non-empty payload needs a frame of at least 6 bytes; only its first byte is
                // sent on.
                if (dataByte.length < 1) {
                    break;
                }
                listener.data(NOTIFY_TYPE_SURROUND, new byte[]{dataByte[0]});
                break;

        }
    }

    /**
     * 慧源控制解析
     * @param listener
     * @param info
     */
    public static void flyControl(AnalysisListener listener, byte[] info){
        // A null listener or a frame under 2 bytes is ignored.
        if(listener==null){
            return;
        }
        if (info == null || info.length < 2) {
            return;
        }
        // The frame is forwarded unchanged, and a second byte of 0xff suppresses it.
        if (info[1]!=(byte)0xff){
            listener.data(HY_NOTIFY_TYPE_PLANE_V, info);
        }
    }

    public static void sendSurround(final boolean isClockwise){

        new Thread(){
            @Override
            public void run() {
                super.run();

                // Bytes 0 to 3 are fixed, byte 4 is set to the direction and byte 5 is computed in
                // the loop.
                byte[] cmd = new byte[]{(byte) 0xff, (byte) 0xfd, (byte) 0x03, (byte) 0x10, (byte) 0x00, (byte) 0x00};
                int count=8;
                // The post-decrement test runs the body exactly 8 times.
                while (count-->0){
                    // Each pass builds a new array from the template instead of reusing one.
                    byte[] temp = new byte[6];
                    System.arraycopy(cmd, 0, temp, 0, cmd.length);
                    temp[4]= (byte) (isClockwise?0xff:0x00);
                    // The last byte is the XOR of bytes 2 to 4: clockwise gives 0x03^0x10^0xff =
                    // 0xEC, otherwise 0x03^0x10^0x00 = 0x13.
                    temp[5]= (byte) (temp[2]^temp[3]^temp[4]);
                    MyApplication.getInstance().writeUDPCmd(temp);
                    LogUtils.i("环绕", ObjectUtils.bytesToHexString(temp));
                    try {
                        // An interruption is only printed, so the loop carries on and all eight
                        // writes are still made.
                        sleep(80);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    public static void sendSurroundHuiYuan(final boolean isClockwise){

        new Thread(){
            @Override
            public void run() {
                super.run();

                // Same command layout, XOR values and repeat count as sendSurround, with a
                // different two-byte header and no logging.
                byte[] cmd = new byte[]{(byte) 0x66, (byte) 0xff, (byte) 0x03, (byte) 0x10, (byte) 0x00, (byte) 0x00};
                int count=8;
                while (count-->0){
                    byte[] temp = new byte[6];
                    System.arraycopy(cmd, 0, temp, 0, cmd.length);
                    temp[4]= (byte) (isClockwise?0xff:0x00);
                    temp[5]= (byte) (temp[2]^temp[3]^temp[4]);
                    MyApplication.getInstance().writeUDPCmd(temp);
                    try {
                        sleep(80);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

}
