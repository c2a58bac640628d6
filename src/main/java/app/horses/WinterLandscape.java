/*
 * Builds a landscape with horses. doInit sizes the view and fills a season book with scenery,
 * seasonal decorations, horses, birds, airplanes and, on high quality, falling snow, then starts a
 * wind model and, when a sound manager exists, a WinterSoundController. Play changes go to the
 * wind model and the sound controller, and dispose releases both. Screenshot and video setups
 * clear the horse host and place fixed horses at vector positions multiplied by the view's vector
 * scale. Outside Halloween, screenshot id "10" first preloads two lightning bolts into the sky and
 * adds them; the lighteningAdded flag ties that addition to their removal on detach.
 */
package app.horses;

import kotlin.jvm.internal.Intrinsics;

import core.base.SeasonFlags;
import rs.lib.mp.FloatRange;
import rs.lib.mp.animation.Track;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.Task;

import yo.lib.gl.animals.horse.Horse;
import yo.lib.gl.effects.halloween.HalloweenPumpkinPart;
import yo.lib.gl.effects.newyearTree.NewyearTreePart;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.parts.AirCoveredPart;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.FlowerForegroundPart;
import yo.lib.gl.stage.landscape.parts.SnowmanPart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;
import yo.lib.gl.stage.landscape.parts.airplane.AirplanesPart;
import yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart;
import yo.lib.gl.stage.landscape.parts.garland.GarlandPart;
import yo.lib.gl.stage.landscape.parts.horse.HorseWalkingArea;
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsePart;
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsesPart;
import yo.lib.gl.stage.sky.ClassicSky;
import yo.lib.gl.stage.sky.ClassicSkyPart;
import yo.lib.gl.stage.sky.lightening.Lightening;
import yo.lib.gl.stage.sky.lightening.LighteningBox;
import yo.lib.gl.stage.util.DynamicWindModel;

public final class WinterLandscape extends Landscape {
	public static final Companion Companion = new Companion();
	/**
	 * Null when the context had no sound manager at init; every use in this class checks for null
	 * first.
	 */
	private WinterSoundController soundController;
	/**
	 * Created in doInit and used without a null check by doPlayChange and doDispose, so both rely
	 * on doInit having run first.
	 */
	private DynamicWindModel windModel;
	/**
	 * Horse host that setupScreenshot and setupVideoCapture clear and refill with fixed horses
	 * built in its first walking area.
	 */
	private HorseAreasPart horseHostPart;
	public FlowerForegroundPart foreground;
	public GroundLevels house;
	public BalloonsPart balloonsPart;
	/**
	 * True while the two bolts sit in the sky's lightning box; addLightenings sets it and
	 * removeLightenings clears it.
	 */
	private boolean lighteningAdded;

	public static final class Companion {
		private Companion() {}
	}

	/**
	 * Runs at most once per attach because lighteningAdded guards it. It needs the view's
	 * skyPart to exist.
	 */
	private final void addLightenings() {
		if (this.lighteningAdded) {
			return;
		}

		// The sky part is required here, so a missing one throws instead of silently skipping the
		// bolts.
		ClassicSkyPart part = getView().skyPart;
		if (part == null) {
			throw new IllegalStateException("Required value was null.");
		}

		ClassicSky sky = part.getSkyView();
		LighteningBox box = sky.lightening;

		Lightening w;
		w = box.createLightening(5);
		box.addChild(w);
		float s = getView().getVectorScale();
		// Centres the bolt's body in the sky and then shifts it 180 vector units left; with s = 2,
		// a 1000-wide sky and a 100-wide body, x = -360 + 500 - 50 = 90.
		w.setX(-180 * s + sky.getWidth() / 2 - w.getBody().getWidth() / 2);
		float y = -40 * s;

		float ny;
		// New Year is tested first, so it wins when both flags are set: the bolt is lifted 250
		// units, 180 for Halloween, else not at all. At s = 1 on New Year, y = -40 - 250 = -290.
		if (SeasonFlags.newYear) {
			ny = 250 * s;
		} else if (SeasonFlags.halloween) {
			ny = 180 * s;
		} else {
			ny = 0;
		}

		w.setY(y - ny);
		Lightening w2 = box.createLightening(2);
		box.addChild(w2);
		w2.setX(-120 * s + sky.getWidth() / 2 - w2.getBody().getWidth() / 2);
		// Applies the same seasonal lift as the first bolt, written inline; this bolt sits 120
		// units left of centre and 80 units below the first, e.g. 40 - 250 = -210 on New Year at s
		// = 1.
		w2.setY(40 * s - (!SeasonFlags.newYear ? (!SeasonFlags.halloween ? 0 : 180) : 250) * s);
		// Set only after both bolts are placed, so doDetach removes them only once both exist.
		this.lighteningAdded = true;
	}

	private final void removeLightenings() {
		ClassicSkyPart part = this.getView().skyPart;
		if (part == null) {
			throw new IllegalStateException("Required value was null.");
		}

		ClassicSky sky = part.getSkyView();
		LighteningBox box = sky.lightening;
		// Empties the lightning box and resets the flag so that a later addLightenings adds a
		// fresh pair.
		box.removeChildren();
		this.lighteningAdded = false;
	}

	@Override
	protected void doDetach() {
		// Checked here so that a detach without bolts never calls removeLightenings, which throws
		// when the sky part is missing.
		if (this.lighteningAdded) {
			this.removeLightenings();
		}

		super.doDetach();
	}

	@Override
	protected void doDispose() {
		this.windModel.dispose();
		if (this.soundController != null) {
			this.soundController.dispose();
		}

		super.doDispose();
	}

	@Override
	protected void doInit() {
		LandscapeView view = new LandscapeView(this);
		this.setView(view);
		// The art's size, 960 x 1000 vector units, is the view's; layout fits it in the viewport.
		view.setWidth(960.0F * view.getVectorScale());
		view.setHeight(1000.0F * view.getVectorScale());
		view.setParallaxFocalLength(1.0F);
		view.setParallaxDistanceToLand(500.0F);
		// Every scenery part below except the foreground goes into this season book, not straight
		// into the land part.
		LandscapePart seasonBook = new SpriteTreeSeasonBook("seasonBook");
		view.landPart.add(seasonBook);
		//Create dynamic wind
		this.windModel = new DynamicWindModel();
		this.windModel.setContext(this.getContext());
		// The wind starts in the landscape's current play state; doPlayChange keeps it in step
		// afterwards.
		this.windModel.setPlay(this.isPlay());

		this.balloonsPart = new BalloonsPart("balloons", "trees_mc");
		balloonsPart.setGroundLevel(855 * view.getVectorScale());
		seasonBook.add(balloonsPart);

		TreeDecorPart treeDecor = new TreeDecorPart();

		seasonBook.add(treeDecor);

		SingleTreePart singleTree = new SingleTreePart("singleTreeContainer_mc");
		singleTree.setParallaxDistance(500.0F);
		seasonBook.add(singleTree);

		this.house = new GroundLevels("house_mc");
		this.house.setParallaxDistance(GroundLevels.distance);
		seasonBook.add(this.house);

		// The trees and the distant fence both use GroundLevels.distance as depth and as parallax
		// distance; only the trees are set to take snow in winter.
		StaticObjectPart staticPart = new StaticObjectPart("trees_mc", GroundLevels.distance);
		staticPart.setParallaxDistance(GroundLevels.distance);
		staticPart.snowInWinter = true;
		seasonBook.add(staticPart);
		staticPart = new StaticObjectPart("distantFence_mc", GroundLevels.distance);
		staticPart.setParallaxDistance(GroundLevels.distance);
		seasonBook.add(staticPart);
		AirCoveredPart groundPart = new AirCoveredPart("ground_mc", 50.0F, 1000.0F);
		groundPart.setDistance(5000.0F);
		groundPart.setParallaxDistance(500.0F);
		seasonBook.add(groundPart);
		groundPart.snowInWinter = true;
		// The horse host sits at distance and parallax 500; the screenshot and video setups reach
		// its horses through this field.
		this.horseHostPart = new HorseAreasPart("horses");
		this.horseHostPart.setDistance(500.0F);
		this.horseHostPart.setParallaxDistance(500.0F);
		seasonBook.add(this.horseHostPart);
		NewyearTreePart newyearTree = new NewyearTreePart(GroundLevels.distance, "newyearTree", null);
		newyearTree.vectorX = 630.0F;
		newyearTree.vectorY = 910.0F;
		newyearTree.scale = 1.3F;
		newyearTree.setParallaxDistance(700.0F);
		seasonBook.add(newyearTree);
		// The foreground joins the land part directly, outside the season book, at parallax 300.
		this.foreground = new FlowerForegroundPart("foreground");
		this.foreground.assetsDir = "landscape/foreground/burdocks";
		this.foreground.setParallaxDistance(300.0F);
		view.landPart.add(this.foreground);
		BirdsPart birds = new BirdsPart(300.0F, "birds", "trees_mc");
		birds.birdType = "crow";
		birds.setVectorHeight(125.0F);
		seasonBook.add(birds);
		SnowmanPart snowmanPart = new SnowmanPart("snowman");
		snowmanPart.vectorX = 330.0F;
		snowmanPart.vectorY = 930.0F;
		seasonBook.add(snowmanPart);
		snowmanPart.setParallaxDistance(500.0F);
		AirplanesPart airplanes = new AirplanesPart();
		airplanes.yRange = new FloatRange(550.0F, 750.0F);
		airplanes.distanceRange = new FloatRange(1200.0F, 2000.0F);
		seasonBook.add(airplanes);
		GarlandPart garland = new GarlandPart("garland_mc");
		garland.setParallaxDistance(GroundLevels.distance);
		seasonBook.add(garland);
		HalloweenPumpkinPart pumpkin = new HalloweenPumpkinPart(1000.0F);
		pumpkin.setParallaxDistance(500.0F);
		pumpkin.x = 340.0F;
		pumpkin.y = 930.0F;
		pumpkin.scaleRadiusPercent = 0.1F;
		pumpkin.identityScale = 0.75F;
		seasonBook.add(pumpkin);
		// Snowfall is added only on high quality and only here in doInit; nothing else in this
		// class adds or removes it.
		if (this.getContext().quality.isHigh()) {
			seasonBook.add(new SnowFallPart());
		}

		if (this.getContext().soundManager != null) {
			// setPlay runs before start, so the first update that start triggers already plays or
			// silences the loop to match the landscape.
			this.soundController = new WinterSoundController(this.getContext(), this.windModel);
			this.soundController.setPlay(this.isPlay());
			this.soundController.start();
		}
	}

	@Override
	protected void doPlayChange(boolean play) {
		this.windModel.setPlay(play);
		WinterSoundController controller = this.soundController;
		// No sound controller exists when the context has no sound manager
		if (controller != null) {
			controller.setPlay(play);
		}
	}

	@Override
	public void setupScreenshot(String shotId, Runnable callback) {
		// Throws if the host has no walking areas; every horse below is created in this first one.
		HorseWalkingArea area = this.horseHostPart.getAreas().get(0);
		this.horseHostPart.getContainer().removeChildren();
		// Horse world positions below are vector units times this scale, e.g. x 82.089554 at s = 2
		// gives 164.17911.
		float s = this.getView().getVectorScale();
		if (SeasonFlags.halloween) {
			WalkingHorsesPart invokedCreator;
			LandscapePart hostLand;
			if (Intrinsics.areEqual(shotId, "0")) {
				invokedCreator = this.horseHostPart;
				WalkingHorsePart first = invokedCreator.createHorsePart(0, area);
				hostLand = this.horseHostPart;
				hostLand.add(first);
				Horse horse = first.getHorse();
				Track track = horse.getTrackStack().selectTrackByName("start_walk_head_down_left");
				// Only the first horse's track is started; the second horse is parked on frame 11
				// and the grazing horse's track is only selected.
				track.start();
				horse.setWorldX((82.089554F * s));
				horse.setWorldY((860.44775F * s));
				invokedCreator = this.horseHostPart;
				WalkingHorsePart part = invokedCreator.createHorsePart(1, area);
				hostLand = this.horseHostPart;
				hostLand.add(part);
				Horse horse2 = part.getHorse();
				Track track2 = horse2.getTrackStack().selectTrackByName("start_walk_left");
				track2.getTimeline().setFrame(11);
				horse2.setDirection(1);
				horse2.setWorldX((820.8955F * s));
				horse2.setWorldY((860.44775F * s));
				invokedCreator = this.horseHostPart;
				part = invokedCreator.createHorsePart(1, area);
				hostLand = this.horseHostPart;
				hostLand.add(part);
				horse = part.getHorse();
				horse.getTrackStack().selectTrackByName("graze_left");
				horse.setDirection(1);
				horse.setWorldX((671.6418F * s));
				horse.setWorldY((895.52234F * s));
				horse.setScale(horse.getScale() * 1.5F);
			} else if (Intrinsics.areEqual(shotId, "1")) {
				invokedCreator = this.horseHostPart;
				WalkingHorsePart first = invokedCreator.createHorsePart(0, area);
				hostLand = this.horseHostPart;
				hostLand.add(first);
				Horse horse = first.getHorse();
				Track track = horse.getTrackStack().selectTrackByName("start_walk_head_down_left");
				track.start();
				horse.setWorldX((320.8955F * s));
				horse.setWorldY((869.40295F * s));
				invokedCreator = this.horseHostPart;
				WalkingHorsePart part = invokedCreator.createHorsePart(1, area);
				hostLand = this.horseHostPart;
				hostLand.add(part);
				Horse horse2 = part.getHorse();
				horse2.getTrackStack().selectTrackByName("graze_left");
				horse2.setWorldX((82.089554F * s));
				horse2.setWorldY((873.1343F * s));
				horse2.setScale(horse2.getScale() * 1.3F);
				invokedCreator = this.horseHostPart;
				part = invokedCreator.createHorsePart(1, area);
				hostLand = this.horseHostPart;
				hostLand.add(part);
				horse = part.getHorse();
				horse.getTrackStack().selectTrackByName("graze_left");
				horse.setDirection(1);
				horse.setWorldX((783.5821F * s));
				horse.setWorldY((860.44775F * s));
			}

			// Halloween shots never add lightning, so the callback runs right away.
			callback.run();
		} else {
			LandscapePart hostLand;
			WalkingHorsesPart creator;
			WalkingHorsePart horsePart;
			if (Intrinsics.areEqual(shotId, "0")) {
				creator = this.horseHostPart;
				horsePart = creator.createHorsePart(0, area);
				hostLand = this.horseHostPart;
				hostLand.add(horsePart);
				Horse horse2 = horsePart.getHorse();
				Track track = horse2.getTrackStack().selectTrackByName("start_walk_head_down_left");
				track.start();
				horse2.setWorldX((253.73134F * s));
				horse2.setWorldY((865.67163F * s));
				creator = this.horseHostPart;
				horsePart = creator.createHorsePart(1, area);
				hostLand = this.horseHostPart;
				hostLand.add(horsePart);
				Horse part = horsePart.getHorse();
				Track track2 = part.getTrackStack().selectTrackByName("start_walk_left");
				track2.getTimeline().setFrame(11);
				part.setDirection(1);
				part.setWorldX((708.9552F * s));
				part.setWorldY((860.44775F * s));
				part.setScale(part.getScale() * 0.9F);
				creator = this.horseHostPart;
				horsePart = creator.createHorsePart(1, area);
				hostLand = this.horseHostPart;
				hostLand.add(horsePart);
				part = horsePart.getHorse();
				part.getTrackStack().selectTrackByName("graze_left");
				part.setDirection(1);
				part.setWorldX((634.32837F * s));
				part.setWorldY((880.597F * s));
				part.setScale(part.getScale() * 1.1F);
			} else if (Intrinsics.areEqual(shotId, "1")) {
				creator = this.horseHostPart;
				horsePart = creator.createHorsePart(0, area);
				hostLand = this.horseHostPart;
				hostLand.add(horsePart);
				Horse horse2 = horsePart.getHorse();
				Track track = horse2.getTrackStack().selectTrackByName("start_walk_head_down_left");
				track.start();
				horse2.setWorldX((320.8955F * s));
				horse2.setWorldY((869.40295F * s));
				creator = this.horseHostPart;
				horsePart = creator.createHorsePart(1, area);
				hostLand = this.horseHostPart;
				hostLand.add(horsePart);
				Horse part = horsePart.getHorse();
				Track track2 = part.getTrackStack().selectTrackByName("start_walk_left");
				track2.getTimeline().setFrame(11);
				part.setDirection(1);
				part.setWorldX((708.9552F * s));
				part.setWorldY((860.44775F * s));
				part.setScale(part.getScale() * 0.9F);
				creator = this.horseHostPart;
				horsePart = creator.createHorsePart(1, area);
				hostLand = this.horseHostPart;
				hostLand.add(horsePart);
				part = horsePart.getHorse();
				part.getTrackStack().selectTrackByName("graze_left");
				// Shot "1" differs from shot "0" only in the first horse's position and in this
				// direction value 2.
				part.setDirection(2);
				part.setWorldX((634.32837F * s));
				part.setWorldY((880.597F * s));
				part.setScale(part.getScale() * 1.1F);
			}

			// Id "10" places no horses, since only "0" and "1" do, but it preloads and adds the
			// lightning bolts before calling back.
			if (Intrinsics.areEqual("10", shotId)) {
				this.preloadLightening(callback);
			} else {
				callback.run();
			}
		}
	}

	/**
	 * Calls back at once when the lightning assets are already preloaded, otherwise after the
	 * preload task finishes; in both cases addLightenings runs first, so the shot includes the
	 * bolts.
	 */
	private final void preloadLightening(final Runnable callback) {
		ClassicSkyPart part = getView().skyPart;
		if (part == null) {
			throw new IllegalStateException("Required value was null.");
		}
		ClassicSky sky = part.getSkyView();
		LighteningBox lightening = sky.lightening;
		if (lightening.isPreloaded()) {
			addLightenings();
			callback.run();
			return;
		}

		Task preloader = lightening.preload();
		// One-shot listener: detaches itself once the preload has finished
		preloader.onFinishSignal.add(new EventListener<Event>() {
			@Override
			public void onEvent(Event e) {
				preloader.onFinishSignal.remove(this);
				// If the bolts were already added, the lighteningAdded flag makes this call return
				// without adding a second pair.
				addLightenings();
				callback.run();
			}
		});
	}

	@Override
	public void setupVideoCapture(String trackId) {
		HorseWalkingArea area = this.horseHostPart.getAreas().get(0);
		this.horseHostPart.removeAll();
		WalkingHorsePart first = this.horseHostPart.createHorsePart(0, area);
		this.horseHostPart.add(first);
		Horse horse = first.getHorse();
		Track track0 = horse.getTrackStack().selectTrackByName("start_walk_head_down_left");
		track0.start();
		float s = this.getView().getVectorScale();
		horse.setWorldX((82.089554F * s));
		// Both horses share this ground line of 860.44775 vector units.
		float groundY = 860.44775F * s;
		horse.setWorldY(groundY);
		first.browse();
		WalkingHorsePart part = this.horseHostPart.createHorsePart(1, area);
		this.horseHostPart.add(part);
		Horse horse2 = part.getHorse();
		Track track1 = horse2.getTrackStack().selectTrackByName("start_walk_left");
		track1.getTimeline().setFrame(11);
		horse2.setDirection(1);
		horse2.setWorldX((820.8955F * s));
		horse2.setWorldY(groundY);
		part.browse();
	}
}
