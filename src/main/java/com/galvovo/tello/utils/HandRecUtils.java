/*
 * Makes the hand detector's data file available as a real path. On the first call the asset is
 * streamed into the app's files folder in 4 KB chunks, and later calls reuse that copy. If copying
 * fails, the partial file is deleted so the next call tries again, and the detector gets no path.
 */
package com.galvovo.tello.utils;

import android.content.Context;

import com.vison.baselibrary.utils.LogUtils;
import com.vison.macrochip.sdk.JNIManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the hand detector's data file from the assets to the files folder once, and hands its
 * path to the detector.
 */
public class HandRecUtils {
    public final static String HAND_FILE = "hand_rec.dat";

    public static void initHandFile(Context context) {
        File file = new File(context.getFilesDir(), HAND_FILE);
        if (!file.exists()) {
            try (InputStream in = context.getAssets().open(HAND_FILE);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                for (int length; (length = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, length);
                }
            } catch (IOException e) {
                LogUtils.e("手势文件复制失败", e);
                file.delete();
                return;
            }
        }
        JNIManage.setHandFile(file.getAbsolutePath());
    }
}
