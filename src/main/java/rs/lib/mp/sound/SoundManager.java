package rs.lib.mp.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

import rs.lib.mp.Log;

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

    /** Plays the asset at path once at the volume, with a pan from -1 (left) to 1 (right). */
    public void playSound(String path, float volume, float pan) {
        MediaPlayer player = new MediaPlayer();
        try (AssetFileDescriptor fd = context.getAssets().openFd(path)) {
            player.setDataSource(fd);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            Log.error("SoundManager, sound not played, path=" + path + ", " + e);
            return;
        }
        player.setVolume(volume * Math.min(1f, 1f - pan), volume * Math.min(1f, 1f + pan));
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
