// Stand-in for the maker's native vision SDK.
// Hand detection: no served package recognises hand signs and a model would outgrow all its
// callers, so detectorHand is a plain stand-in that reads the mean luma of the frame's Y plane
// against the two thresholds of the data file (dark: no hand -1; middle: open hand 0; bright:
// sign 1), and answers -2 (not ready) until setHandFile has read that file.
// Tracking hands on to BoofCV's mean-shift likelihood tracker on the Y plane.
package com.vison.macrochip.sdk;

import boofcv.abst.tracker.Msl_to_TrackerObjectQuad;
import boofcv.abst.tracker.TrackerObjectQuad;
import boofcv.alg.tracker.meanshift.PixelLikelihood;
import boofcv.alg.tracker.meanshift.TrackerMeanShiftLikelihood;
import boofcv.factory.tracker.FactoryTrackerObjectAlgs;
import boofcv.struct.image.GrayU8;
import boofcv.struct.image.ImageType;
import georegression.struct.shapes.Quadrilateral_F64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class JNIManage {
    private static int darkLuma = -1, brightLuma = -1;

    private static TrackerObjectQuad<GrayU8> tracker;
    private static final Quadrilateral_F64 quad = new Quadrilateral_F64();
    private static double startWidth, startHeight;
    private static float scaleFactor = 1;

    /** Reads the detector's data file; until it has, detectorHand answers -2. */
    public static boolean setHandFile(String path) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
            darkLuma = Integer.parseInt(properties.getProperty("dark").trim());
            brightLuma = Integer.parseInt(properties.getProperty("bright").trim());
            return true;
        } catch (IOException | RuntimeException e) {
            darkLuma = brightLuma = -1;
            return false;
        }
    }

    public static int detectorHand(int width, int height, byte[] yuv, boolean flag) {
        if (darkLuma < 0) return -2;
        long sum = 0;
        for (int i = 0; i < width * height; i++) sum += yuv[i] & 0xff;
        long mean = sum / ((long) width * height);
        return mean < darkLuma ? -1 : mean < brightLuma ? 0 : 1;
    }

    public static String handConvert(int code) {
        switch (code) {
            case -2:
                return "not ready";
            case -1:
                return "no hand";
            case 0:
                return "open hand";
            default:
                return "sign " + code;
        }
    }

    /** Starts following the box (corners, frame pixels) on this frame. */
    public static synchronized boolean startTrack(byte[] yuv, int width, int height, int left, int top, int right, int bottom) {
        // Lost once the likelihood inside the box drops below half of what it was at the start.
        ImageType<GrayU8> type = ImageType.single(GrayU8.class);
        PixelLikelihood<GrayU8> likelihood = FactoryTrackerObjectAlgs.likelihoodHistogramCoupled(255, 32, type);
        tracker = new Msl_to_TrackerObjectQuad<>(new TrackerMeanShiftLikelihood<>(likelihood, 30, 0.5f), likelihood, type);
        quad.a.setTo(left, top);
        quad.b.setTo(right, top);
        quad.c.setTo(right, bottom);
        quad.d.setTo(left, bottom);
        startWidth = right - left;
        startHeight = bottom - top;
        scaleFactor = 1;
        return tracker.initialize(gray(yuv, width, height), quad);
    }

    /** The target on this frame as {x, y, width, height}, or null when it is lost. */
    public static synchronized int[] track(byte[] yuv, int width, int height) {
        if (tracker == null || !tracker.process(gray(yuv, width, height), quad)) {
            tracker = null;
            return null;
        }
        double x0 = Math.min(quad.a.x, quad.d.x), y0 = Math.min(quad.a.y, quad.b.y);
        double w = Math.max(quad.b.x, quad.c.x) - x0, h = Math.max(quad.c.y, quad.d.y) - y0;
        scaleFactor = (float) Math.sqrt(w * h / (startWidth * startHeight));
        return new int[]{(int) x0, (int) y0, (int) w, (int) h};
    }

    /** The target's size now against its size when following began. */
    public static float getCurrentScaleFactor() {
        return scaleFactor;
    }

    private static GrayU8 gray(byte[] yuv, int width, int height) {
        GrayU8 image = new GrayU8(width, height);
        System.arraycopy(yuv, 0, image.data, 0, width * height);
        return image;
    }
}
