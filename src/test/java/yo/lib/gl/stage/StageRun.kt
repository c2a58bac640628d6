package yo.lib.gl.stage

import android.opengl.GLSurfaceView
import android.os.Looper
import app.quarobex.QuaroBex
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import rs.lib.mp.AppContext
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.renderer.PixiRenderer
import stubs.gl.ShadowGLES20Device
import stubs.gl.ShadowGLSurfaceViewDevice

/**
 * Run harness (not a test): makes a GLSurfaceView and the app's renderer with its AndroidYoStage,
 * loads the shared textures, puts the sky atlas regions on the stage, drives frames through the GL
 * stand-in and prints the stage's display tree.
 * mvn -B test -Dtest=StageRun -Dsurefire.failIfNoSpecifiedTests=false [-Dframes=N]
 */
@RunWith(RobolectricTestRunner::class)
class StageRun {
    @Test
    fun run() {
        AppContext.init(RuntimeEnvironment.getApplication())
        val view = GLSurfaceView(RuntimeEnvironment.getApplication())
        val renderer = PixiRenderer.create("main", view, AndroidYoStage.BUILDER)
        renderer.setActive(true)
        val device = Shadow.extract<ShadowGLSurfaceViewDevice>(view)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(100))

        val repo = QuaroBex()
        val load = repo.loadTextures(renderer)
        load.start()
        looper.idleFor(Duration.ofMillis(100))
        val atlas = checkNotNull(repo.skyAtlasTask.atlas)
        val clouds = Container().apply { name = "clouds"; x = 20f; y = 40f }
        for ((i, region) in listOf("a1", "b", "c", "c2", "j").withIndex()) {
            clouds.addChild(atlas.createSprite(region).apply { x = i * 40f })
        }
        renderer.stage.addChild(clouds)
        val frames = System.getProperty("frames", "5").toInt()
        looper.idleFor(Duration.ofMillis(16L * frames))
        println("frames=${device.frameCount} fps=${renderer.fps} textures=${renderer.textureManager.items().size} drawCalls=${ShadowGLES20Device.drawCalls()} load=${if (load.isSuccess) "ok" else load.error}")
        println(dump(renderer.stage))
    }

    companion object {
        /** One line per display object, indented by depth. */
        @JvmStatic
        fun dump(dob: DisplayObject, indent: String = ""): String {
            val sb = StringBuilder(indent).append(dob)
            sb.append(" x=").append(dob.x).append(" y=").append(dob.y)
            if (dob.scaleX != 1f || dob.scaleY != 1f) sb.append(" scale=").append(dob.scaleX).append(',').append(dob.scaleY)
            if (!dob.isVisible) sb.append(" hidden")
            if (dob.alpha != 1f) sb.append(" alpha=").append(dob.alpha)
            if (dob is Sprite) sb.append(" texture=").append(dob.texture?.name).append(' ').append(dob.getWidth()).append('x').append(dob.getHeight())
            if (dob is DisplayObjectContainer) {
                for (child in dob.children) sb.append('\n').append(dump(child, "$indent  "))
            }
            return sb.toString()
        }
    }
}
