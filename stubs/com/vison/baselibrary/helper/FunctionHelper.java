// Stand-in for the maker's SDK media helper: photo, recording, split (VR) view and flip, done on
// the pictures that reach the video surface. A recording is a Motion-JPEG stream (.mjpeg).
package com.vison.baselibrary.helper;

import android.app.Activity;
import android.graphics.Bitmap;

import com.vison.baselibrary.base.BaseApplication;
import com.vison.baselibrary.base.BaseFilterActivity;
import com.vison.baselibrary.listeners.OnPhotographListener;
import com.vison.baselibrary.listeners.OnRecordListener;
import com.vison.baselibrary.listeners.OnRevListener;
import com.vison.baselibrary.listeners.OnSwitchVRModeListener;
import com.vison.baselibrary.model.MediaPixel;
import com.vison.baselibrary.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FunctionHelper {
    private static boolean vrMode;
    private static boolean rev;
    private static OutputStream recordStream;
    private static MediaPixel recordPixel;

    /** The luma of a frame as a picture, flipped and split as switched. Recording takes it too. */
    public static Bitmap toPicture(byte[] y, int width, int height) {
        int[] pixels = new int[width * height];
        int half = width / 2;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int index = row * width + (vrMode ? (col % half) * 2 : col);
                if (rev) index = width * height - 1 - index;
                pixels[row * width + col] = 0xff000000 | (y[index] & 0xff) * 0x010101;
            }
        }
        Bitmap picture = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        writeFrame(picture);
        return picture;
    }

    public static void photograph(Activity activity, MediaPixel pixel, OnPhotographListener listener) {
        BaseFilterActivity screen = (BaseFilterActivity) activity;
        Bitmap picture = screen.getPicture();
        if (picture == null) picture = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(newFile(activity, "IMG_", ".jpg"))) {
            scale(picture, pixel).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.e(e);
            return;
        }
        screen.onPhotographed();
        listener.onSuccess();
    }

    public static void recordByGL(Activity activity, boolean start, boolean withAudio, OnRecordListener listener) {
        recordByGL(activity, start, withAudio, null, listener);
    }

    public static void recordByGL(Activity activity, boolean start, boolean withAudio, MediaPixel pixel, OnRecordListener listener) {
        synchronized (FunctionHelper.class) {
            if (start == (recordStream != null)) return;
            try {
                if (start) {
                    recordPixel = pixel;
                    recordStream = new BufferedOutputStream(new FileOutputStream(newFile(activity, "VID_", ".mjpeg")));
                } else {
                    recordStream.close();
                    recordStream = null;
                }
            } catch (IOException e) {
                LogUtils.e(e);
                recordStream = null;
                return;
            }
        }
        if (start) listener.onStart();
        else listener.onStop();
    }

    public static void switchVRMode(OnSwitchVRModeListener listener) {
        vrMode = !vrMode;
        if (vrMode) listener.onOpen();
        else listener.onClose();
    }

    public static void switchRev(OnRevListener listener) {
        listener.onStart();
        rev = !rev;
        listener.onEnd();
    }

    private static synchronized void writeFrame(Bitmap picture) {
        if (recordStream != null) {
            scale(picture, recordPixel).compress(Bitmap.CompressFormat.JPEG, 80, recordStream);
        }
    }

    private static Bitmap scale(Bitmap picture, MediaPixel pixel) {
        return pixel == null ? picture : Bitmap.createScaledBitmap(picture, pixel.width, pixel.height, true);
    }

    private static File newFile(Activity activity, String prefix, String suffix) {
        if (BaseApplication.SAVE_PATH == null) {
            ((BaseApplication) activity.getApplication()).initMainSaveFilePath();
        }
        String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + suffix;
        return new File(BaseApplication.SAVE_PATH, name);
    }
}
