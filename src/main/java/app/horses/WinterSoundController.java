/*
 * Drives the landscape's sounds. The constructor builds a UniversalSoundContext over the context's
 * sound manager with its own timer queue, then puts wind, bird, dog, ambient and cricket
 * controllers and a looping sound on it. start subscribes to the landscape context's changes and
 * runs a first update, and later updates happen only on a full change, a landscape change or a
 * location switch. Each update re-reads the context and refreshes every controller. setPlay
 * forwards to the sound context, and dispose unsubscribes and releases the wind controller and the
 * sound context.
 */
package app.horses;

import yo.lib.mp.gl.landscape.context.LandscapeContext;
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta;
import engine.gl.sound.LoopSound;

import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.sound.SoundManager;
import rs.lib.mp.time.TimerQueue;

import yo.lib.gl.stage.util.DynamicWindModel;
import yo.lib.sound.BirdMultiSoundController1;
import yo.lib.sound.CricketSoundController;
import yo.lib.sound.DogMultiSoundController;
import yo.lib.sound.UniversalSoundContext;
import yo.lib.sound.WindSoundController;

public class WinterSoundController {
    private UniversalSoundContext soundContext;
    private LandscapeContext context;
    private WindSoundController windSoundController;
    private BirdMultiSoundController1 birdSoundController;
    private DogMultiSoundController dogSoundController;
    private AmbientSoundController ambientSoundController;
    private CricketSoundController cricketSoundController;
    private LoopSound loopSound;

    public WinterSoundController(LandscapeContext landscapeContext, DynamicWindModel dynamicWindModel) {
        this.context = landscapeContext;
        SoundManager soundManager = landscapeContext.soundManager;
        UniversalSoundContext universalSoundContext = new UniversalSoundContext(soundManager, this.context);
        this.soundContext = universalSoundContext;
        universalSoundContext.timerQueue = new TimerQueue();
        this.windSoundController = new WindSoundController(this.soundContext, dynamicWindModel);
        this.birdSoundController = new BirdMultiSoundController1(this.soundContext);
        this.dogSoundController = new DogMultiSoundController(this.soundContext);
        this.ambientSoundController = new AmbientSoundController(this.soundContext);
        this.cricketSoundController = new CricketSoundController(this.soundContext);
        LoopSound loop = new LoopSound(soundManager, "yolib/naked_loop_2.ogg");
        this.loopSound = loop;
        // The loop gets priority 5 and is added to the sound context, which update later relies on
        // to start and mix it.
        loop.priority = 5;
        this.soundContext.add(loop);
    }

    // Refreshes the sounds when the landscape context or the location has changed
    private void onContextChange(Event event) {
        // Assumes every onChange event is a DeltaEvent carrying a LandscapeContextDelta; any other
        // event would throw a ClassCastException.
        LandscapeContextDelta state = (LandscapeContextDelta) ((DeltaEvent) event).delta;
        if (state.all || state.landscapeChanged) {
            update();
        }
        else if ((state.location != null) && state.location.switched) {
            update();
        }
    }

    private void update() {
        // The context is read first so that the wind controller and every controller after it work
        // from the current landscape state.
        this.soundContext.readLandscapeContext();
        this.windSoundController.update();
        LoopSound loop = this.loopSound;
        // Each refresh restarts the loop, if the sounds play, centred at a fixed low volume.
        loop.setPlaying(this.soundContext.isPlay());
        loop.setPan(0);
        loop.setVolume(0.04f);
        this.birdSoundController.update();
        this.dogSoundController.update();
        this.ambientSoundController.update();
        this.cricketSoundController.update();
    }

    /**
     * The instance must not be used after this: setPlay dereferences soundContext, which becomes
     * null here.
     */
    public void dispose() {
        this.context.onChange.remove(this.finishListener);
        this.windSoundController.dispose();
        this.windSoundController = null;
        this.soundContext.dispose();
        this.soundContext = null;
    }

    /**
     * Built once per instance, so start and dispose pass the same listener object to add and
     * remove.
     */
    private EventListener finishListener = (EventListener<Event>) event -> {
        onContextChange(event);
    };

    public void setPlay(boolean play) {
        this.soundContext.setPlay(play);
    }

    public void start() {
        // The first update runs straight away, so the sounds match the context without waiting for
        // a change event.
        this.context.onChange.add(this.finishListener);
        this.update();
    }
}
