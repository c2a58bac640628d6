package yo.app

import android.opengl.GLSurfaceView
import lib.gl.engine.core.root.EngineRoot
import rs.lib.mp.AppContext
import rs.lib.mp.pixi.Stage
import rs.lib.mp.renderer.PixiRenderer
import rs.lib.mp.sound.SoundManager
import yo.app.landscape.LandscapeBundle
import yo.app.landscape.screen.AppLandscapeScreen
import yo.lib.gl.stage.AndroidYoStage
import yo.lib.mp.gl.core.GlLibrary
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.model.location.moment.MomentModel

/**
 * The App's PixiRenderer on its GL view. When the GL surface is first made it loads the core
 * textures (the UI atlas and the GL library's core texture repository), makes the landscape
 * context, and puts the landscape screen on the stage with the landscape of [landscapeId].
 */
class AppRenderer(val app: App, glView: GLSurfaceView, private val landscapeId: String) {
    val pixiRenderer = PixiRenderer.create("app", glView, AndroidYoStage.BUILDER)
    private var landscapeBundle: LandscapeBundle? = null
    var screen: AppLandscapeScreen? = null
        private set

    init {
        pixiRenderer.createdSignal.add { if (screen == null) start() }
        pixiRenderer.viewportChangedSignal.add { screen?.setSize(pixiRenderer.viewportWidth.toFloat(), pixiRenderer.viewportHeight.toFloat()) }
    }

    fun getStage(): Stage = pixiRenderer.stage

    fun getLandscapeBundle(): LandscapeBundle = checkNotNull(landscapeBundle)

    internal fun setLandscapeBundle(bundle: LandscapeBundle) {
        landscapeBundle = bundle
    }

    private fun start() {
        EngineRoot.getInstance().coreTexturesRepo.createLoadTask(pixiRenderer).start()
        GlLibrary.get().coreTexturesRepo.createLoadTask(pixiRenderer).start()
        val context = LandscapeContext(pixiRenderer, MomentModel(null, "landscape"), SoundManager(AppContext.get()))
        val screen = AppLandscapeScreen(app)
        this.screen = screen
        getStage().addChild(screen)
        screen.setSize(pixiRenderer.viewportWidth.toFloat(), pixiRenderer.viewportHeight.toFloat())
        screen.start(context, landscapeId)
    }

    fun dispose() {
        screen?.dispose()
        screen = null
        pixiRenderer.dispose()
    }
}
