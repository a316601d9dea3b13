/*
 * Draws the view into a full-size bitmap, shrinks it to a quarter in each direction, and box-blurs
 * the small copy in a single pixel array, first along rows and then along columns. It then scales
 * the result back to the view's size. Blurring the small copy touches a sixteenth of the pixels,
 * and scaling it up softens it further.
 */
package net.ralsadex.telegramwatch.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Makes a blurred picture of a laid-out view, used as the background of full-screen dialogs.
 */
public class BlurBuilder {
    private static final float BITMAP_SCALE = 0.25f;
    private static final int BLUR_RADIUS = 4;

    public static Bitmap blur(View view) {
        // The view must have a width and height above zero, because createBitmap rejects an empty
        // size.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // For example, a 454 by 454 view gives 114 by 114 (113.5 rounded up). The max keeps at
        // least one pixel.
        int width = Math.max(1, Math.round(screen.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(screen.getHeight() * BITMAP_SCALE));
        Bitmap small = Bitmap.createScaledBitmap(screen, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // The first pass treats rows as lines, with step 1 along a row and width between rows. The
        // second pass swaps these, so columns are lines, with step width along a column and 1
        // between columns.
        boxBlur(pixels, width, height, 1, width);
        boxBlur(pixels, height, width, width, 1);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(blurred, screen.getWidth(), screen.getHeight(), true);
    }

    /** Averages each pixel with its BLUR_RADIUS neighbours along lines of the given steps. */
    private static void boxBlur(int[] pixels, int length, int lines, int step, int lineStep) {
        // Each line is copied out first, so the averages use the values from before this pass and
        // not ones it has already written.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clamped at the ends, so pixels near an edge average fewer values.
                // With radius 4, pixel 0 averages 5 values and an inner pixel averages 9.
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
                    int c = line[k];
                    // The unsigned shift gives alpha as 0..255; a signed shift would make an
                    // opaque pixel's alpha negative.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                pixels[l * lineStep + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
    }
}
