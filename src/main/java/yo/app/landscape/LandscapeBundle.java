package yo.app.landscape;

import rs.lib.mp.pixi.Renderer;
import rs.lib.mp.sound.SoundManager;
import yo.lib.gl.stage.LandscapeHost;
import yo.lib.mp.gl.landscape.context.LandscapeContext;
import yo.lib.mp.model.location.moment.MomentModel;

/** The landscape context of a renderer and the host that shows landscapes in it, on its stage. */
public class LandscapeBundle {
    private final LandscapeContext landscapeContext;
    private final LandscapeHost landscapeHost;

    public LandscapeBundle(Renderer renderer, SoundManager soundManager) {
        landscapeContext = new LandscapeContext(renderer, new MomentModel(null, "landscape"), soundManager);
        landscapeHost = new LandscapeHost(landscapeContext);
        renderer.getStage().addChild(landscapeHost);
    }

    public LandscapeContext getLandscapeContext() {
        return landscapeContext;
    }

    public LandscapeHost getLandscapeHost() {
        return landscapeHost;
    }

    public void dispose() {
        landscapeHost.dispose();
        landscapeContext.dispose();
    }
}
