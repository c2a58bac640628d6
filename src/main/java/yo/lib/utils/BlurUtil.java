package yo.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps: the bitmap is sampled down by a scale, box-blurred there and sampled back up, so a
 * small scale gives a wide, cheap blur.
 */
public class BlurUtil {
    private Context context;

    public BlurUtil(Context context) {
        this.context = context;
    }

    /**
     * radius is in pixels of the full-size bitmap, scale in (0, 1]. Returns a new bitmap of the
     * same size, or null when there is nothing to blur.
     */
    public Bitmap blurWithSampling(Bitmap source, float radius, float scale) {
        if (source == null || source.isRecycled() || Float.isNaN(radius) || Float.isNaN(scale) || scale <= 0) {
            return null;
        }
        int w = Math.max(1, Math.round(source.getWidth() * Math.min(scale, 1f)));
        int h = Math.max(1, Math.round(source.getHeight() * Math.min(scale, 1f)));
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        if (small == source) {
            small = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        int r = Math.max(1, Math.round(radius * Math.min(scale, 1f)));
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxBlur(pixels, tmp, w, h, r, 1, w);
        boxBlur(tmp, pixels, h, w, r, w, 1);
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        small.recycle();
        Bitmap result = Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
        if (result != blurred) {
            blurred.recycle();
        }
        return result;
    }

    /**
     * One blur pass along lines: lines of length len, stepping step between neighbours, lineStep
     * between lines, count lines; out gets each pixel at its own place.
     */
    private static void boxBlur(int[] in, int[] out, int len, int count, int r, int step, int lineStep) {
        int window = 2 * r + 1;
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[base + clamp(i, len) * step];
                a += c >>> 24; red += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);
                int cOut = in[base + clamp(i - r, len) * step];
                int cIn = in[base + clamp(i + r + 1, len) * step];
                a += (cIn >>> 24) - (cOut >>> 24);
                red += ((cIn >> 16) & 0xFF) - ((cOut >> 16) & 0xFF);
                g += ((cIn >> 8) & 0xFF) - ((cOut >> 8) & 0xFF);
                b += (cIn & 0xFF) - (cOut & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    public void dispose() {
        context = null;
    }
}
