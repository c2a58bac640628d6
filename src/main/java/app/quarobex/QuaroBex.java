/*
 * Loads and holds one fixed group of sky and landscape textures and atlases for a single renderer.
 * loadTextures builds the group as a CompositeTask and keeps each member task in a field.
 * createLoadTask hands back that group when the renderer matches and otherwise builds a new one.
 * release disposes every member after a successful load and clears the group, so the next
 * createLoadTask builds a fresh set.
 */
package app.quarobex;

import rs.lib.mp.Logger;
import rs.lib.mp.pixi.Renderer;
import rs.lib.mp.pixi.TextureLoadTask;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.texture.AtlasLoadTask;
import rs.lib.mp.texture.AtlasTask;
import rs.lib.mp.texture.SkyAtlasLoadTask;
import rs.lib.mp.texture.TextureLoader;

public final class QuaroBex {
    /**
     * The task fields are assigned only in loadTextures, each replaced by every new load, and are
     * null before the first load.
     */
    public SkyAtlasLoadTask skyAtlasTask;
    public TextureLoadTask overcastTextureTask;
    public TextureLoadTask starTextureTask;
    public TextureLoadTask waveTextureTask;
    public TextureLoadTask rainTextureTask;
    public TextureLoadTask snowTextureTask;
    public AtlasTask landscapeShareTask;
    public TextureLoadTask rainbowTextureTask;
    public AtlasTask aircraftsTask;
    /**
     * The current group, or null when none is held; while it is set, loadTextures throws and
     * createLoadTask compares renderers through skyAtlasTask.
     */
    private CompositeTask loadTask;

    public final CompositeTask loadTextures(Renderer renderer) {
        // Calling this again without first clearing loadTask fails; createLoadTask clears it
        // before calling, and release clears it after disposing.
        if(loadTask != null) {
            throw new IllegalStateException("loadTask is not null");
        } else {
            CompositeTask task = new CompositeTask();
            task.setName("YCoreTextureRepo");
            // Paths are built as directory, slash and name, so this one is "landscape/sky/sky".
            SkyAtlasLoadTask quaroBexTask = new SkyAtlasLoadTask(renderer, "landscape/sky" + "/" + "sky", 4);
            // Each task is both added to the group and kept in its own field, so release can
            // dispose the members one by one.
            task.add(quaroBexTask);
            this.skyAtlasTask = quaroBexTask;

            AtlasLoadTask landscapeShareTask = new AtlasLoadTask(renderer, "landscape/share" + "/"
                    + "landscape_share", 4);
            task.add(landscapeShareTask);
            this.landscapeShareTask = landscapeShareTask;

            AtlasLoadTask aircraftsTask = new AtlasLoadTask(renderer, "landscape/share" + "/"
                    + "aircrafts", 4);
            task.add(aircraftsTask);
            this.aircraftsTask = aircraftsTask;

            // Single textures come from TextureLoader.INSTANCE and each gets its filter value set
            // before it joins the group.
            TextureLoadTask overcastTextureTask = TextureLoader.INSTANCE.load(renderer, "landscape/sky" + "/" + "oc1.png");
            overcastTextureTask.setFilter(34);
            task.add(overcastTextureTask);
            this.overcastTextureTask = overcastTextureTask;

            TextureLoadTask starTextureTask = TextureLoader.INSTANCE.load(renderer, "landscape/sky" + "/" + "star.png");
            starTextureTask.setFilter(2);
            task.add(starTextureTask);
            this.starTextureTask = starTextureTask;

            TextureLoadTask waveTextureTask = TextureLoader.INSTANCE.load(renderer, "landscape/share" + "/"
                    + "wave.png");
            waveTextureTask.setFilter(4);
            task.add(waveTextureTask);
            this.waveTextureTask = waveTextureTask;

            TextureLoadTask rainTextureTask = TextureLoader.INSTANCE.load(renderer, "landscape/sky" + "/" + "rain.png");
            rainTextureTask.setFilter(2);
            task.add(rainTextureTask);
            this.rainTextureTask = rainTextureTask;

            TextureLoadTask snowTextureTask = TextureLoader.INSTANCE.load(renderer, "landscape/sky" + "/" + "snow.png");
            snowTextureTask.setFilter(2);
            task.add(snowTextureTask);
            this.snowTextureTask = snowTextureTask;

            TextureLoadTask rainbowTextureTask = TextureLoader.INSTANCE.load(renderer, "landscape/sky" + "/"
                    + "rainbow_gradient.png");
            rainbowTextureTask.setFilter(4);
            task.add(rainbowTextureTask);
            this.rainbowTextureTask = rainbowTextureTask;
            // Set only after every field is assigned, so a non-null loadTask always comes with
            // member fields from the same load.
            loadTask = task;
            return task;
        }
    }

    /**
     * The load of the textures for renderer, made once per renderer: the last load when it was for
     * the same renderer, else a new one (textures loaded for another renderer stay with it).
     */
    public final Task createLoadTask(Renderer renderer) {
        CompositeTask task = this.loadTask;
        // skyAtlasTask is set in the same call that sets loadTask, so it is non-null whenever task
        // is; the renderer match is by identity.
        if(task != null && this.skyAtlasTask.getRenderer() == renderer) {
            return task;
        }
        // Clearing the group lets loadTextures pass its guard; the old group's textures are not
        // disposed here.
        this.loadTask = null;
        return loadTextures(renderer);
    }

    public final void release() {
        Task loadTask = this.loadTask;
        // While isSuccess is false nothing is disposed and loadTask stays set, so createLoadTask
        // keeps returning the same group for the same renderer.
        if(loadTask != null && loadTask.isSuccess()) {
            Logger.log("test");
            this.skyAtlasTask.dispose();
            // For each single texture the texture is disposed first and then its load task; atlas
            // tasks are disposed through the task alone.
            this.overcastTextureTask.getTexture().dispose();
            this.overcastTextureTask.dispose();
            this.starTextureTask.getTexture().dispose();
            this.starTextureTask.dispose();
            this.waveTextureTask.getTexture().dispose();
            this.waveTextureTask.dispose();
            this.rainTextureTask.getTexture().dispose();
            this.rainTextureTask.dispose();
            this.snowTextureTask.getTexture().dispose();
            this.snowTextureTask.dispose();
            this.landscapeShareTask.dispose();
            this.aircraftsTask.dispose();
            this.rainbowTextureTask.getTexture().dispose();
            this.rainbowTextureTask.dispose();
            CompositeTask task = this.loadTask;
            if(task != null) {
                task.dispose();
            }

            // Once this is null, the next createLoadTask builds a new group; until then the fields
            // still point at the disposed tasks.
            this.loadTask = null;
        }

    }

    /**
     * Each getter returns the field from the latest load, which may already have been disposed by
     * release, and returns null before any load.
     */
    public final AtlasTask getLandscapeShareTask() {
        return landscapeShareTask;
    }

    public final TextureLoadTask getOvercastTextureTask() {
        return overcastTextureTask;
    }

    public final TextureLoadTask getRainTextureTask() {
        return rainTextureTask;
    }

    public final SkyAtlasLoadTask getSkyAtlasTask() {
        return skyAtlasTask;
    }

    public final TextureLoadTask getSnowTextureTask() {
        return snowTextureTask;
    }

    public final TextureLoadTask getStarTextureTask() {
        return starTextureTask;
    }

}
