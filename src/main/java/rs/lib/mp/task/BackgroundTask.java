package rs.lib.mp.task;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import rs.lib.mp.RsError;
import rs.lib.mp.locale.Translator;

/**
 * A task whose work runs on a worker thread; it finishes on the thread that started it.
 */
public abstract class BackgroundTask extends Task {

    /** The work, on a worker thread; an exception ends the task with an error. */
    protected abstract void doBackground() throws Exception;

    @Override
    protected void doStart() {
        Looper looper = Looper.myLooper();
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        new Thread(() -> {
            RsError failure = null;
            try {
                doBackground();
            } catch (Exception e) {
                failure = new RsError("error", Translator.translate("Error"), e.toString());
            }
            RsError error = failure;
            handler.post(() -> {
                if (error != null) {
                    errorFinish(error);
                } else {
                    done();
                }
            });
        }, toString()).start();
    }

    protected static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
