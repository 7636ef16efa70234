/*
 * Checks what the control screen saves and shows. That covers photos and MJPEG recordings written
 * under MyApplication.SAVE_PATH, the album opened on that folder, and picture changes for VR split
 * view, upside-down mode and camera switching. Photos and recordings are triggered either by
 * buttons or by activity.data with a numeric code, and saved files are found through media. The
 * album test follows the intent the control screen starts into MediaActivity and back out again.
 */
package com.galvovo.tello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fh.lib.PlayInfo;
import com.galvovo.tello.app.MyApplication;
import com.galvovo.tello.utils.DataUtils;
import com.photoalbum.activity.MediaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class MediaTest extends ControlScreenCase {

    /**
     * Lists saved files by suffix, sorted by path so index 0 is the first name. SAVE_PATH must
     * name an existing folder, since listFiles gives null otherwise.
     */
    private File[] media(String suffix) {
        File[] files = new File(MyApplication.SAVE_PATH).listFiles((dir, name) -> name.endsWith(suffix));
        Arrays.sort(files);
        return files;
    }

    @Test
    public void photosAreJpegsOfTheFrameAndCloseRequestsAreDropped() throws Exception {
        // The frame is shown first so the photo has a picture to take: luma 200 with no square.
        activity.onUpdateFrame(frame(200, -1, 0), 1280, 720);
        click(R.id.photo_btn);
        // The button's photo and a 2008 request right after it fall within 800 ms, so the second
        // is dropped; after 900 ms the same request is taken.
        activity.data(2008, new byte[0]);
        assertEquals("a second request within 800 ms is dropped", 1, media(".jpg").length);
        pass(900);
        activity.data(2008, new byte[0]);
        File[] photos = media(".jpg");
        assertEquals(2, photos.length);
        Bitmap photo = BitmapFactory.decodeFile(photos[0].getPath());
        assertEquals(1280, photo.getWidth());
        // The low byte of the ARGB pixel is blue; it must lie within 3 of the frame's luma 200,
        // leaving room for JPEG loss.
        assertEquals(200, photo.getPixel(640, 360) & 0xff, 3);
    }

    @Test
    public void recordingWritesFramesWhileTheTagSaysSo() {
        View chronometer = activity.findViewById(R.id.video_time_chronometer);
        View videoBtn = activity.findViewById(R.id.video_btn);
        // Code 2011 while not recording leaves the tag false.
        activity.data(2011, new byte[0]);
        assertFalse((boolean) videoBtn.getTag());
        click(R.id.video_btn);
        assertTrue((boolean) videoBtn.getTag());
        assertEquals(View.VISIBLE, chronometer.getVisibility());
        // The three frames fall between the button's start and code 2009, which ends the
        // recording. The single .mjpeg holds them, so it exceeds 1000 bytes.
        activity.data(2010, new byte[0]);
        for (int i = 0; i < 3; i++) activity.onUpdateFrame(frame(100, 0, 0), 1280, 720);
        activity.data(2009, new byte[0]);
        assertFalse((boolean) videoBtn.getTag());
        assertEquals(View.GONE, chronometer.getVisibility());
        File[] videos = media(".mjpeg");
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 1000);
    }

    @Test
    public void theAlbumListsTheMediaShowsAPhotoAndGoesBack() throws Exception {
        activity.onUpdateFrame(frame(90, -1, 0), 1280, 720);
        click(R.id.photo_btn);
        // Two clicks start and stop a recording after the photo, so the folder holds one photo and
        // one later video.
        click(R.id.video_btn);
        click(R.id.video_btn);
        // Both storage permissions are granted first, so album_btn opens the album and finishes
        // the control screen.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.album_btn);
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<MediaActivity> album = Robolectric.buildActivity(MediaActivity.class, intent).setup();
        ListView list = (ListView) shadowOf(album.get()).getContentView();
        assertEquals(2, list.getCount());
        // Rows are sorted newest first by modification time, so the video is row 0 and the photo
        // is row 1, which the click opens as an ImageView.
        assertTrue("newest first", ((String) list.getItemAtPosition(0)).startsWith("VID_"));
        shadowOf(list).performItemClick(1);
        assertTrue(shadowOf(album.get()).getContentView() instanceof ImageView);
        // The first back returns from the photo to the same list. The second starts the screen
        // given when the album was opened, here ControlActivity.
        album.get().onBackPressed();
        assertEquals(list, shadowOf(album.get()).getContentView());
        album.get().onBackPressed();
        assertEquals(ControlActivity.class.getName(), shadowOf(album.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionKeepsTheScreen() {
        click(R.id.album_btn);
        // With no permissions granted, the click asks for them. The pause and resume run the
        // activity through what a permission prompt would, and idle lets the refusal's toast
        // appear.
        controller.pause().resume();
        idle();
        assertEquals(activity.getString(R.string.permissions_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void vrFlipAndCameraSwitchChangeThePicture() throws Exception {
        byte[] leftDarkRightBright = frame(10, -1, 0);
        // Rows are 1280 luma bytes each, so filling columns 640 to 1279 of every row makes the
        // right half 250 and leaves the left at 10.
        for (int row = 0; row < 720; row++) Arrays.fill(leftDarkRightBright, row * 1280 + 640, row * 1280 + 1280, (byte) 250);
        click(R.id.vr_btn);
        activity.onUpdateFrame(leftDarkRightBright, 1280, 720);
        // Pixel (740, 100) lies in the right half yet reads 10, the dark left half repeated.
        assertEquals("split view repeats the left half", 10, activity.getPicture().getPixel(740, 100) & 0xff);
        click(R.id.vr_btn);
        click(R.id.rev_btn);
        activity.onUpdateFrame(leftDarkRightBright, 1280, 720);
        // The bright right half lands on the top-left pixel, so the picture is turned 180 degrees
        // rather than only flipped vertically.
        assertEquals("upside down", 250, activity.getPicture().getPixel(10, 10) & 0xff);
        click(R.id.rev_btn);
        activity.onUpdateFrame(leftDarkRightBright, 1280, 720);
        assertEquals(10, activity.getPicture().getPixel(10, 10) & 0xff);

        View camera = activity.findViewById(R.id.btn_double_screen);
        activity.data(DataUtils.HY_NOTIFY_TYPE_PLANE_V, new byte[]{0x66, 50, 0});
        assertEquals(View.VISIBLE, camera.getVisibility());
        int stream = PlayInfo.streamMode;
        // Each click toggles streamMode between 0 and 1 and disables the button, which is enabled
        // again after 5100 ms.
        click(R.id.btn_double_screen);
        assertEquals(1 - stream, PlayInfo.streamMode);
        assertFalse(camera.isEnabled());
        pass(5100);
        assertTrue(camera.isEnabled());
    }
}
