package app.horses;

import engine.gl.sound.LoopSound;
import yo.lib.sound.UniversalSoundContext;

/**
 * The sound of the open land around the horses: a winter hush in winter, a field's murmur in the
 * other seasons.
 */
public class AmbientSoundController {
    private final UniversalSoundContext context;
    private final LoopSound winterLoop;
    private final LoopSound fieldLoop;

    public AmbientSoundController(UniversalSoundContext context) {
        this.context = context;
        winterLoop = new LoopSound(context.getSoundManager(), "yolib/ambient_winter_loop.ogg");
        fieldLoop = new LoopSound(context.getSoundManager(), "yolib/ambient_field_loop.ogg");
        winterLoop.setVolume(0.3F);
        fieldLoop.setVolume(0.3F);
        context.setLoopWanted(winterLoop, false);
        context.setLoopWanted(fieldLoop, false);
    }

    public void update() {
        boolean winter = context.isWinter();
        context.setLoopWanted(winterLoop, winter);
        context.setLoopWanted(fieldLoop, context.getSeasonId() != null && !winter);
    }
}
