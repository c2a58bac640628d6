package valdero.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.Loader;

import yo.valdero.core.PhotoData;

/**
 * Finds the horizon of a photo landscape in its mask, off the main thread: the first row from the
 * top that is mostly land. The level, in original photo pixels (mask rows times the photo's
 * scale), is written into the default view of the landscape's manifest and delivered.
 */
public class HorizonLevelLoader extends Loader<Object> {
    private PhotoData data;
    private Thread thread;

    public HorizonLevelLoader(Context context) {
        super(context);
    }

    public void setData(PhotoData data) {
        this.data = data;
    }

    @Override
    protected void onStartLoading() {
        final PhotoData data = this.data;
        if (data == null || data.mask == null || thread != null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        thread = new Thread(() -> {
            final int level = Math.round(findHorizonRow(data.mask) * photoRowsPerMaskRow(data) * data.scale);
            main.post(() -> {
                thread = null;
                data.landscapeInfo.getManifest().getDefaultView().setHorizonLevel(level);
                deliverResult(level);
            });
        }, "HorizonLevelLoader");
        thread.start();
    }

    private static float photoRowsPerMaskRow(PhotoData data) {
        return data.photo != null ? data.photo.getHeight() / (float) data.mask.getHeight() : 1f;
    }

    /** The first row whose pixels are mostly land (alpha above half); the bottom row if none is. */
    static int findHorizonRow(Bitmap mask) {
        int w = mask.getWidth();
        int h = mask.getHeight();
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            mask.getPixels(row, 0, w, 0, y, w, 1);
            int land = 0;
            for (int c : row) {
                if ((c >>> 24) > 127) {
                    land++;
                }
            }
            if (land * 2 > w) {
                return y;
            }
        }
        return h - 1;
    }
}
