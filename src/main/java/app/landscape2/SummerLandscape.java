/*
 * Builds a fixed summer scene. doInit creates the parallax view and a season book, then fills the
 * book with hills, crows, balloons, ground, static objects and airplanes. The flower foreground is
 * added to the view's land part directly. doInit also creates a wind model. doPlayChange keeps the
 * model in step with play state, and doDispose releases it. Both of those methods use the model,
 * so they need doInit to have run first.
 */
package app.landscape2;

import app.horses.GroundLevels;

import rs.lib.mp.FloatRange;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.parts.AirCoveredPart;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.FlowerForegroundPart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;
import yo.lib.gl.stage.landscape.parts.airplane.AirplanesPart;
import yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart;
import yo.lib.gl.stage.util.DynamicWindModel;

public final class SummerLandscape extends Landscape {
   /**
    * Null until doInit runs; doPlayChange and doDispose dereference it without a check.
    */
   private DynamicWindModel windModel;
   /**
    * Public handles to parts built in doInit, so other code can reach them; both are null before
    * doInit.
    */
   public BalloonsPart balloons;
   public FlowerForegroundPart flowerForeground;
   public static final SummerLandscape.Companion Companion = new SummerLandscape.Companion();

   @Override
   protected void doDispose() {
      // The wind model is not part of the view tree, so it is released here before the superclass
      // disposes the rest.
      this.windModel.dispose();
      super.doDispose();
   }

   @Override
   protected void doInit() {
      LandscapeView view = new LandscapeView(this);
      view.setLandParallaxRadiusVector(30.0F, 18.0F);
      view.setParallaxFocalLength(1.0F);
      // Ground and the five static objects below use parallax distance 500, matching this distance
      // to land; the foreground at 300 is nearer and the hills at 2000 to 10000 are farther.
      view.setParallaxDistanceToLand(500.0F);
      this.setView(view);
      // The art's size, 960 x 840 vector units, is the view's; layout fits it in the viewport.
      view.setWidth(960.0F * view.getVectorScale());
      view.setHeight(840.0F * view.getVectorScale());
      SpriteTreeSeasonBook seasonBook = new SpriteTreeSeasonBook("seasonBook");
      // The foreground gets the same debugSeasonId, so both season-aware containers name "summer".
      seasonBook.debugSeasonId = "summer";
      view.landPart.add(seasonBook);
      DynamicWindModel model = new DynamicWindModel();
      model.setContext(this.getContext());
      // The model starts with the landscape's current play state; later changes reach it through
      // doPlayChange.
      model.setPlay(this.isPlay());
      this.windModel = model;
      seasonBook.add(new HillsPart());
      BirdsPart birds = new BirdsPart(500.0F, "birds", "ground");
      birds.birdType = "crow";
      birds.setVectorHeight(125.0F);
      seasonBook.add(birds);
      BalloonsPart balloonsPart = new BalloonsPart("balloons", "ground");
      // The ground level is scaled by the same vector scale as the view size, so 672 is in the 960
      // x 840 art units.
      balloonsPart.setGroundLevel(672.0F * view.getVectorScale());
      seasonBook.add(balloonsPart);
      this.balloons = balloonsPart;
      AirCoveredPart ground = new AirCoveredPart("ground", 50.0F, 1000.0F);
      // The ground's distance (5000) and its parallax distance (500) are set separately and need
      // not match.
      ground.setDistance(5000.0F);
      ground.setParallaxDistance(500.0F);
      ground.snowInWinter = true;
      seasonBook.add(ground);
      // One variable is reused for tree, house, fenceFront and fenceBack; each gets its parallax
      // distance before it is added.
      LandscapePart part = new StaticObjectPart("tree", 500.0F);
      part.setParallaxDistance(500.0F);
      seasonBook.add(part);
      part = new StaticObjectPart("house", GroundLevels.GROUND_LEVEL);
      part.setParallaxDistance(500.0F);
      seasonBook.add(part);
      part = new StaticObjectPart("fenceFront", GroundLevels.GROUND_LEVEL);
      part.setParallaxDistance(500.0F);
      seasonBook.add(part);
      part = new StaticObjectPart("fenceBack", GroundLevels.GROUND_LEVEL);
      part.setParallaxDistance(500.0F);
      seasonBook.add(part);
      LandscapePart pond = new StaticObjectPart("pond", GroundLevels.GROUND_LEVEL);
      pond.setParallaxDistance(500.0F);
      seasonBook.add(pond);
      // The foreground goes straight to view.landPart rather than the season book, and is kept in
      // flowerForeground.
      FlowerForegroundPart foreground = new FlowerForegroundPart("foreground");
      foreground.vectorVerticalShift = -160.0F;
      foreground.assetsDir = "landscape/foreground/burdocks";
      foreground.setParallaxDistance(300.0F);
      foreground.debugSeasonId = "summer";
      view.landPart.add(foreground);
      this.flowerForeground = foreground;
      AirplanesPart airplanes = new AirplanesPart();
      airplanes.yRange = new FloatRange(500.0F, 628.0F);
      // Airplanes fly between 1200 and 2000 distance, no farther than the nearest hill at 2000.
      airplanes.distanceRange = new FloatRange(1200.0F, 2000.0F);
      seasonBook.add(airplanes);
   }

   @Override
   protected void doPlayChange(boolean play) {
      // Forwards each play change so the wind model tracks the landscape after its initial setting
      // in doInit.
      this.windModel.setPlay(play);
   }

   /**
    * Holds only a private constructor; its one instance lives in the static Companion field.
    */
   public static final class Companion {
      private Companion() {
      }
   }
}
