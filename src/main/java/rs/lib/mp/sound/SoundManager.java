package rs.lib.mp.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The app's sounds: makes players for the sound files in the app's assets on Android's audio.
 */
public class SoundManager {
    private final Context context;

    public SoundManager(Context context) {
        this.context = context;
    }

    /** A prepared looping player of the asset at path, such as "yolib/naked_loop_2.ogg". */
    public MediaPlayer createLoopPlayer(String path) throws IOException {
        MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        try (AssetFileDescriptor fd = context.getAssets().openFd(path)) {
            player.setDataSource(fd);
            player.setLooping(true);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
        return player;
    }
}
