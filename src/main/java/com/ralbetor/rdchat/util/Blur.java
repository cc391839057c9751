package com.ralbetor.rdchat.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java: a box blur run across the rows and then down the columns. The
 * source bitmap is left as it is; the blurred copy is returned.
 */
public class Blur {

    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // A radius below 1 leaves the copy sharp.
        if (radius < 1) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        // Rows into tmp, then columns back into pix.
        blurLine(pix, tmp, w, h, 1, w, radius);
        blurLine(tmp, pix, h, w, w, 1, radius);

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages every pixel with the radius pixels on each side of it along one direction. There
     * are lines of length pixels each; step is the distance between neighbours in a line and
     * lineStep the distance between the starts of two lines. Pixels past the ends repeat the edge.
     */
    private static void blurLine(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        int div = radius * 2 + 1;

        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;

            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                sa += (p >>> 24);
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }

            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);

                // Slide the window one pixel on: drop its first pixel, take in the next one.
                int oldP = in[start + clamp(i - radius, length) * step];
                int newP = in[start + clamp(i + radius + 1, length) * step];
                sa += (newP >>> 24) - (oldP >>> 24);
                sr += ((newP >> 16) & 0xff) - ((oldP >> 16) & 0xff);
                sg += ((newP >> 8) & 0xff) - ((oldP >> 8) & 0xff);
                sb += (newP & 0xff) - (oldP & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
