package engine.gl.sound;

import android.media.MediaPlayer;

import rs.lib.mp.Log;
import rs.lib.mp.sound.SoundManager;

/**
 * A sound file played over and over while it is set to play, with a volume and a pan (-1 left,
 * 0 centre, 1 right). The file is loaded when the sound is made; a file that cannot be loaded is
 * logged and the sound stays silent.
 */
public class LoopSound {
    /** Higher plays first when sounds compete. */
    public int priority;
    private final String path;
    private MediaPlayer player;
    private boolean isPlaying;
    private float volume = 1f;
    private float pan;

    public LoopSound(SoundManager manager, String path) {
        this.path = path;
        try {
            player = manager.createLoopPlayer(path);
        } catch (Exception e) {
            Log.error("LoopSound, sound not loaded, path=" + path + ", " + e);
        }
    }

    public String getPath() {
        return path;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlay(boolean play) {
        setPlaying(play);
    }

    public void setPlaying(boolean play) {
        if (isPlaying == play) {
            return;
        }
        isPlaying = play;
        if (player == null) {
            return;
        }
        if (play) {
            player.start();
        } else {
            player.pause();
        }
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    public void setPan(float pan) {
        this.pan = pan;
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) {
            player.setVolume(volume * Math.min(1f, 1f - pan), volume * Math.min(1f, 1f + pan));
        }
    }

    public void dispose() {
        if (player != null) {
            player.release();
            player = null;
        }
        isPlaying = false;
    }
}
