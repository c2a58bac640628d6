/*
 * Ties the ocean landscape's water loop sound to the landscape's state. doInit installs an
 * OceanLandscapeView rendered to a texture at half scale. Once the sound arrives through
 * setWaterEffect, it is started or stopped with the play state, and its volume is set from the
 * wind on every context change.
 */
package app.ocean;

import yo.lib.gl.stage.landscape.Landscape;

import engine.gl.sound.LoopSound;

import rs.lib.mp.math.MathUtil;

public final class OceanLandscape extends Landscape {
    private LoopSound waterEffect;

    /** The loaded water sound, played and turned up from now on. */
    public final void setWaterEffect(LoopSound sound) {
        // Syncing at once is needed because play or context changes that came before the sound
        // found nothing to update.
        this.waterEffect = sound;
        this.updatePlayState();
        this.updateWaves();
    }

    @Override
    protected void doDispose() {
        // The sound is released before the base class disposes, and is skipped if it never
        // arrived.
        LoopSound sound = this.waterEffect;
        if (sound != null) {
            sound.dispose();
        }

        super.doDispose();
    }

    @Override
    protected void doInit() {
        OceanLandscapeView view = new OceanLandscapeView(this);
        this.setView(view);
        view.setLandParallaxRadiusVector(0.0F, 0.0F);
        view.setVectorScale(1.0F);
        view.setRenderedToTexture(true);
        view.setRenderedTextureScale(0.5F);
    }

    @Override
    protected void doLandscapeContextChange() {
        this.updatePlayState();
        this.updateWaves();
    }

    @Override
    protected void doPlayChange(boolean isPlay) {
        this.updatePlayState();
    }

    private final void updatePlayState() {
        boolean play = this.isPlay();
        LoopSound sound = this.waterEffect;
        if (sound != null) {
            sound.setPlay(play);
        }

    }

    private final void updateWaves() {
        float windSpeed = Math.abs(this.getContext().getWindSpeed());
        LoopSound sound = this.waterEffect;
        if (sound != null) {
            // The wind's sign is dropped, so either direction gives the same level. The value
            // mapRange takes from the 4 to 12 wind range and the 0.5 to 1 range is then scaled by
            // 0.2.
            sound.setVolume(MathUtil.mapRange(windSpeed, 4.0F, 12.0F, 0.5F, 1.0F) * 0.2F);
        }

    }
}
