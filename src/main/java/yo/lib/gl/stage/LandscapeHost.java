package yo.lib.gl.stage;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.task.Task;
import rs.lib.mp.ui.layout.Box;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.mp.gl.landscape.context.LandscapeContext;

/**
 * Holds the current landscape on the stage: load() inits and preloads one, setLandscape() puts it
 * in place of the last (which is detached and disposed), attaches it, sizes it to this box's
 * viewport and hands on the play state.
 */
public class LandscapeHost extends Box {
    public final LandscapeContext context;
    public final Signal<Event> onLandscapeSwitch = new Signal<>();
    public final Signal<Object> onResize = new Signal<>();
    private Landscape landscape;
    private boolean play;

    public LandscapeHost(LandscapeContext context) {
        this.context = context;
        setName("LandscapeHost");
    }

    public LandscapeContext getContext() {
        return context;
    }

    public Landscape getLandscape() {
        return landscape;
    }

    /**
     * Inits the landscape for the info and starts its preload on the next turn of the host's thread,
     * so that the caller can listen to its finish; show it with setLandscape once done.
     */
    public Task load(Landscape landscape, LandscapeInfo info) {
        Task task = landscape.createLoadTask(context, info);
        getThreadController().post((Runnable) task::start);
        return task;
    }

    public void setLandscape(Landscape value) {
        if (landscape == value) {
            return;
        }
        Landscape old = landscape;
        if (old != null) {
            old.setPlay(false);
            old.detach();
            removeChild(old);
            old.dispose();
        }
        landscape = value;
        if (value != null) {
            addChild(value);
            value.attach();
            layoutLandscape();
            value.opened();
            value.setPlay(play);
        }
        onLandscapeSwitch.dispatch(new Event("landscapeSwitch"));
    }

    @Override
    public boolean isPlay() {
        return play;
    }

    @Override
    public void setPlay(boolean value) {
        play = value;
        super.setPlay(value);
        if (landscape != null) {
            landscape.setPlay(value);
        }
    }

    @Override
    protected void doLayout() {
        layoutLandscape();
        onResize.dispatch(null);
    }

    private void layoutLandscape() {
        if (landscape != null && getWidth() > 0 && getHeight() > 0) {
            landscape.setViewport((int) getWidth(), (int) getHeight());
        }
    }

    @Override
    protected void doDispose() {
        setLandscape(null);
        super.doDispose();
    }
}
