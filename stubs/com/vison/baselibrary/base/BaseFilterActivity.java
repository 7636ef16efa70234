// Stand-in for the maker's SDK video screen. The video decoder and its GL filters are a renderer
// and are not rebuilt: whoever stands in for the decoder hands each frame to onUpdateFrame, and
// this base shows the frame's luma on the video surface, the first child of mLayout.
package com.vison.baselibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.fh.lib.PlayInfo;
import com.vison.baselibrary.helper.FunctionHelper;

public class BaseFilterActivity extends Activity {
    protected FrameLayout mLayout;
    private ImageView videoView;
    private volatile Bitmap picture;
    private boolean showPhotoAnimation = true;
    private boolean outputVideo;
    private boolean firstPicture = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new FrameLayout(this);
        videoView = new ImageView(this);
        videoView.setScaleType(ImageView.ScaleType.FIT_XY);
        videoView.setBackgroundColor(Color.BLACK);
        mLayout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        super.setContentView(mLayout);
    }

    /** The layout goes above the video surface. */
    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, mLayout, true);
    }

    public Context getContext() {
        return this;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void setShowPhotoAnimation(boolean show) {
        showPhotoAnimation = show;
    }

    /** Whether the decoder hands its frames to onUpdateFrame; kept for the decoder, not rebuilt. */
    public void setOutputVideo(boolean output) {
        outputVideo = output;
    }

    /** Each decoded frame: y holds at least width*height luma bytes. */
    public void onUpdateFrame(byte[] y, int width, int height) {
        Bitmap frame = FunctionHelper.toPicture(y, width, height);
        picture = frame;
        runOnUiThread(() -> {
            videoView.setImageBitmap(frame);
            if (firstPicture) {
                firstPicture = false;
                onCbData(5, null, 0);
            }
        });
    }

    /** The player's callback; code 5 is the first picture. */
    public void onCbData(int code, byte[] data, int size) {
    }

    /** What the video surface shows now, or null before the first frame. */
    public Bitmap getPicture() {
        return picture;
    }

    public void onPhotographed() {
        if (showPhotoAnimation) {
            videoView.setAlpha(0.2f);
            videoView.animate().alpha(1f).setDuration(300);
        }
    }

    public void switchCamera() {
        PlayInfo.streamMode = PlayInfo.streamMode == 0 ? 1 : 0;
    }
}
