/*
 * Assembles the station scene: view size and parallax, a perspective projector, and a season book
 * that holds the scene parts. It then starts wind and optional sound. Houses, tree, snowman,
 * pumpkins and decor go into streetLife, while birds, planes, balloons, tracks, trains, turbines,
 * river and sky go into the season book. windModel and the sound controller follow isPlay at init
 * and doPlayChange afterwards. streetLife and trainsPart are kept as fields so the house part's
 * taps and the screenshot setup can reach them.
 */
package app.station

import rs.lib.Projector
import rs.lib.mp.Range
import yo.lib.gl.effects.newyearTree.NewyearTreePart
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.stage.landscape.parts.BirdsPart
import yo.lib.gl.stage.landscape.parts.SnowmanPart
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook
import yo.lib.gl.stage.landscape.parts.StaticObjectPart
import yo.lib.gl.stage.landscape.parts.airplane.AirplanesPart
import yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart
import yo.lib.gl.stage.util.DynamicWindModel
import yo.lib.gl.town.street.Street
import yo.lib.sound.station.StationSoundController

class StationLandscape : Landscape() {
	lateinit var streetLife: StationStreetLife
	lateinit var houseLine: StationHouseLine
	lateinit var balloonsPart: BalloonsPart
	lateinit var windModel: DynamicWindModel
	lateinit var trainsPart: StationTrainsPart
	private var soundController: StationSoundController? = null

	override fun doInit() {
		val view = LandscapeView(this)
		view.vectorScale = 1.0666667f
		// The art's size, 1280 x 1200 vector units, is the view's; layout fits it in the viewport.
		view.width = 1280 * view.vectorScale
		view.height = 1200 * view.vectorScale
		view.setLandParallaxRadiusVector(30f, 10f)
		view.parallaxFocalLength = 1f
		view.parallaxDistanceToLand = 700f
		this.view = view

		val projector = Projector()
		projector.setCorners(1240.5334f, 842.6667f, 1250.1334f, 829.8667f)
		// Projector scale is tied to vectorScale, so changing vectorScale also rescales the
		// world-to-screen mapping.
		projector.scale = view.vectorScale * 7.2352943f
		projector.setHorizonY(810.6667f)
		projector.setOrthographic(false)
		view.projector = projector

		val seasonBook = SpriteTreeSeasonBook("seasonBook")
		seasonBook.setServerResidenceForNativeLandscape(this, 0)
		view.landPart.add(seasonBook)

		windModel = DynamicWindModel()
		// Set up before the sound controller, which is built with this model at the end of doInit.
		windModel.context = context
		windModel.play = isPlay

		streetLife = StationStreetLife("streetLife")
		// The house line is built on the first road of streetLife, cast to Street; the cast throws
		// if that road has another type.
		val street = streetLife.roads[0] as Street
		houseLine = StationHouseLine(streetLife, street)
		streetLife.add(houseLine)
		streetLife.parallaxDistance = 700f
		seasonBook.add(streetLife)

		val birdsPart = BirdsPart(300f, "birds", "streetLife")
		birdsPart.parallaxDistance = Float.NaN
		birdsPart.birdType = "crow"
		seasonBook.add(birdsPart)
		birdsPart.vectorHeight = 150f

		val airplanesPart = AirplanesPart()
		airplanesPart.yRange = Range(500f, 980f)
		airplanesPart.distanceRange = Range(500f, 2500f)
		seasonBook.add(airplanesPart)

		balloonsPart = BalloonsPart("balloons", "streetLife")
		balloonsPart.zRange = Range(350f, 1200f)
		// Ground level is 990 vector units scaled to view pixels, the same way other positions use
		// vectorScale.
		balloonsPart.setGroundLevel(view.vectorScale * 990)
		seasonBook.add(balloonsPart)

		val newyearTreePart = NewyearTreePart(169f, "newyearTree", null)
		newyearTreePart.vectorX = 325f
		newyearTreePart.vectorY = 1155.1f
		streetLife.add(newyearTreePart)

		val snowmanPart = SnowmanPart("snowman")
		snowmanPart.vectorX = 709f
		snowmanPart.vectorY = 1161.1f
		snowmanPart.distance = 169f
		snowmanPart.scale = view.vectorScale * 0.6f
		streetLife.add(snowmanPart)

		streetLife.add(StationPumpkinsPart())

		// Checked once at init; a later change of the option does not add or remove decor here.
		if (context.options.isDecorEnabled()) {
			streetLife.add(StationDecorPart())
		}

		val tunnel = StaticObjectPart("tunnelFront", 10f)
		tunnel.parallaxDistance = 700f
		tunnel.snowAlways = true
		seasonBook.add(tunnel)

		val tracks = StaticObjectPart("asphalt", 170f)
		tracks.parallaxDistance = 700f
		seasonBook.add(tracks)
		val rails = StaticObjectPart("rails", 10f)
		rails.parallaxDistance = 700f
		seasonBook.add(rails)

		val tunnelBack = StaticObjectPart("tunnelBack", 10f)
		tunnelBack.parallaxDistance = 700f
		seasonBook.add(tunnelBack)

		trainsPart = StationTrainsPart()
		trainsPart.parallaxDistance = 700f
		seasonBook.add(trainsPart)

		val windTurbineBig = StationWindTurbinePart("windTurbineBig", 1500f)
		windTurbineBig.parallaxDistance = 1000f
		seasonBook.add(windTurbineBig)

		val windTurbineSmall = StationWindTurbinePart("windTurbineSmall", 2000f)
		windTurbineSmall.parallaxDistance = 1000f
		seasonBook.add(windTurbineSmall)

		val riverValleyPart = StaticObjectPart("riverValley", 1000f)
		riverValleyPart.parallaxDistance = 2000f
		riverValleyPart.snowInWinter = true
		seasonBook.add(riverValleyPart)

		val riverPart = StaticObjectPart("river", 2000f)
		riverPart.parallaxDistance = 2000f
		riverPart.snowInWinter = true
		seasonBook.add(riverPart)

		seasonBook.add(StationSkyPart())

		// Sound is optional: with no sound manager, soundController stays null, and dispose and
		// play changes skip it through safe calls.
		if (context.soundManager != null) {
			val soundController = StationSoundController(context, windModel)
			soundController.play = isPlay
			soundController.start()
			this.soundController = soundController
		}
	}

	override fun doDispose() {
		// Own resources go first, then super.doDispose; windModel is lateinit, so disposing before
		// doInit throws.
		windModel.dispose()
		soundController?.dispose()
		soundController = null
		super.doDispose()
	}

	override fun doPlayChange(play: Boolean) {
		windModel.play = play
		soundController?.play = play
	}

	override fun setupScreenshot(shotId: String, callback: Runnable) {
		// Repopulates the street at full debug density and fills the trains before calling back,
		// so the shot shows a busy scene.
		streetLife.clear()
		streetLife.menController.densityController.setDebugDensity(1f)
		streetLife.menController.populate()
		trainsPart.populateTrains()
		callback.run()
	}

	override fun setupVideoCapture(trackId: String) {
		// Same street reset as for screenshots, but the trains are left as they are and there is
		// no callback.
		streetLife.clear()
		streetLife.menController.densityController.setDebugDensity(1f)
		streetLife.menController.populate()
	}
}
