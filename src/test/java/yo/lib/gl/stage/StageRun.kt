/*
 * Builds a GLSurfaceView and a PixiRenderer on AndroidYoStage, then loads the core textures. It
 * adds five sky atlas sprites and an overcast cloud sheet to the stage and advances the main
 * looper 16 ms per frame. It prints frame, texture and draw-call counts with a dump of the display
 * tree. The companion's helpers, which ActivityRun also uses, describe display trees: dump prints
 * each object, all flattens the tree, rect and bounds give the stage area visible objects cover,
 * and viewBounds places a LandscapeView's land on the stage.
 */
package yo.lib.gl.stage

import android.opengl.GLSurfaceView
import android.os.Looper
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
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Stage
import rs.lib.mp.renderer.PixiRenderer
import stubs.gl.ShadowGLES20Device
import stubs.gl.ShadowGLSurfaceViewDevice
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.stage.sky.clouds.DoubleBitmapCloudSheet
import yo.lib.mp.gl.core.GlLibrary

/**
 * Run harness (not a test): makes a GLSurfaceView and the app's renderer with its AndroidYoStage,
 * loads the GL library's core texture repository, puts its sky atlas regions and an overcast sheet of
 * its overcast texture on the stage, drives frames through the GL stand-in and prints the stage's
 * display tree.
 * mvn -B test -Dtest=StageRun -Dsurefire.failIfNoSpecifiedTests=false [-Dframes=N] [-Dovercast=false (sheet hidden)]
 */
@RunWith(RobolectricTestRunner::class)
class StageRun {
    @Test
    fun run() {
        // The app context is set up before the renderer is created.
        AppContext.init(RuntimeEnvironment.getApplication())
        val view = GLSurfaceView(RuntimeEnvironment.getApplication())
        val renderer = PixiRenderer.create("main", view, AndroidYoStage.BUILDER)
        renderer.setActive(true)
        // The view's shadow device counts frames for the report.
        val device = Shadow.extract<ShadowGLSurfaceViewDevice>(view)
        val looper = shadowOf(Looper.getMainLooper())
        // 100 ms of looper time lets the active renderer start before textures load.
        looper.idleFor(Duration.ofMillis(100))

        val repo = GlLibrary.get().coreTexturesRepo
        val load = repo.createLoadTask(renderer)
        load.start()
        looper.idleFor(Duration.ofMillis(100))
        // checkNotNull throws if the atlas did not load within the 100 ms given.
        val atlas = checkNotNull(repo.skyAtlasTask.atlas)
        val clouds = Container().apply { name = "clouds"; x = 20f; y = 40f }
        for ((i, region) in listOf("a1", "b", "c", "c2", "j").withIndex()) {
            // Sprites sit 40 px apart, x 0, 40, 80, 120 and 160 in the container, so 20 to 180 on
            // the stage.
            clouds.addChild(atlas.createSprite(region).apply { x = i * 40f })
        }
        renderer.stage.addChild(clouds)
        val overcast = DoubleBitmapCloudSheet().apply {
            setTexture(checkNotNull(repo.overcastTextureTask.texture))
            coverGradient = createDummyCoverGradient()
            setSize(200, 100)
            y = 100f
            // The sheet is hidden only when -Dovercast is exactly "false".
            isVisible = System.getProperty("overcast") != "false"
        }
        renderer.stage.addChild(overcast)
        val frames = System.getProperty("frames", "5").toInt()
        // 16 ms per frame; the default of 5 frames is 80 ms.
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
            if (dob is Stage) sb.append(" size=").append(dob.width).append('x').append(dob.height)
            // Scale, hidden and alpha print only when they differ from their defaults.
            if (dob.scaleX != 1f || dob.scaleY != 1f) sb.append(" scale=").append(dob.scaleX).append(',').append(dob.scaleY)
            if (!dob.isVisible) sb.append(" hidden")
            if (dob.alpha != 1f) sb.append(" alpha=").append(dob.alpha)
            if (dob is Sprite) sb.append(" texture=").append(dob.texture?.name).append(' ').append(dob.getWidth()).append('x').append(dob.getHeight())
            if (dob is DisplayObjectContainer) {
                // Each child follows on its own line with two more spaces of indent.
                for (child in dob.children) sb.append('\n').append(dump(child, "$indent  "))
            }
            return sb.toString()
        }

        /** [dob] and all below it. */
        @JvmStatic
        fun all(dob: DisplayObject): List<DisplayObject> =
            listOf(dob) + ((dob as? DisplayObjectContainer)?.children?.flatMap { all(it) } ?: emptyList())

        /** Where what [dob] draws lies on the stage: left, top, right, bottom. */
        @JvmStatic
        fun rect(dob: DisplayObject): FloatArray {
            // Starts from inverted extremes so the first corner sets all four; if no object
            // contributes, left stays above right, which bounds reports as "nothing".
            val b = floatArrayOf(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE)
            for (d in all(dob)) {
                if (!d.isWorldVisible) continue
                // Objects not visible in the world, or with no content size, add nothing.
                val size = d.contentSize() ?: continue
                // The corners (0,0) and the content size are mapped to the stage, e.g. a 40x20
                // sprite at stage (20,40) adds (20,40) and (60,60).
                for (corner in listOf(Point(0f, 0f), size)) {
                    val p = d.localToGlobal(corner)
                    b[0] = minOf(b[0], p.x); b[1] = minOf(b[1], p.y); b[2] = maxOf(b[2], p.x); b[3] = maxOf(b[3], p.y)
                }
            }
            return b
        }

        @JvmStatic
        fun bounds(dob: DisplayObject): String = rect(dob).let { if (it[0] > it[2]) "nothing" else "(${it[0]},${it[1]})-(${it[2]},${it[3]})" }

        /** Where [view], fitted in the screen, lies on the stage, and what its land draws. */
        @JvmStatic
        fun viewBounds(view: LandscapeView): String {
            val land = view.landPart.container
            val a = land.localToGlobal(Point(0f, 0f))
            // The view's own size is mapped through the land container, giving where that
            // rectangle lies on the stage.
            val b = land.localToGlobal(Point(view.width, view.height))
            return "view on stage (${a.x},${a.y})-(${b.x},${b.y}), land drawn over ${bounds(land)}"
        }
    }
}
