/*
 * Tests PixiRenderer on a shadowed GL surface: rendering the stage, pre- and post-frame queues,
 * frame pacing and flush signals, recovery from context loss, the pause watchdog, texture loading
 * and region updates, the QuaroBex texture set, and key routing on AndroidYoStage. setUp resets
 * the fake GLES device, creates the renderer in render-when-dirty mode and draws one frame so the
 * stage exists; each test then steps frames by hand with drawFrame and runs posted callbacks with
 * idle.
 */
package rs.lib.mp.renderer

import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.os.Looper
import android.view.KeyEvent
import app.quarobex.QuaroBex
import core.android.display.KeyboardEvent
import core.android.ui.manager.UiFocusManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import rs.lib.android.pixi.Texture
import rs.lib.mp.AppContext
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import stubs.gl.ShadowGLES20Device
import stubs.gl.ShadowGLSurfaceViewDevice
import yo.lib.gl.stage.AndroidYoStage

@RunWith(RobolectricTestRunner::class)
class PixiRendererTest {
    private lateinit var view: GLSurfaceView
    private lateinit var renderer: PixiRenderer
    private lateinit var device: ShadowGLSurfaceViewDevice

    /**
     * Display object that logs its name and the transform's translation, entries 4 and 5, each
     * time it renders.
     */
    private class Probe(name: String, val drawn: MutableList<String>) : DisplayObject() {
        init {
            this.name = name
        }

        override fun doRender(transform: FloatArray) {
            drawn.add("$name@${transform[4]},${transform[5]}")
        }
    }

    @Before
    fun setUp() {
        ShadowGLES20Device.reset()
        AppContext.init(RuntimeEnvironment.getApplication())
        view = GLSurfaceView(RuntimeEnvironment.getApplication())
        renderer = PixiRenderer.create("test", view, AndroidYoStage.BUILDER)
        view.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        device = Shadow.extract(view)
        // The first frame creates and sizes the stage before any test uses it.
        device.drawFrame()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The callback fires only after a frame uploads the texture and the looper delivers the
     * result; checkNotNull fails if it never ran.
     */
    private fun loadTexture(path: String): Texture {
        var texture: Texture? = null
        renderer.textureManager.loadTexture(path, 2) { texture = it }
        device.drawFrame()
        idle()
        return checkNotNull(texture)
    }

    @Test
    fun frameCreatesSizesAndRendersStage() {
        val stage = renderer.stage
        assertTrue(stage is AndroidYoStage)
        // The default surface is 480 x 800.
        assertEquals(480, stage.width)
        assertEquals(800, stage.height)
        assertEquals(480, renderer.viewportWidth)

        val drawn = ArrayList<String>()
        val box = Container().apply { x = 10f; y = 20f }
        stage.addChild(box)
        box.addChild(Probe("a", drawn).apply { x = 1f })
        stage.addChild(Probe("hidden", drawn).apply { isVisible = false })
        val steps = ArrayList<String>()
        renderer.preFrameQueue().add { steps.add("pre") }
        renderer.postFrameQueue().add { steps.add("post") }
        device.drawFrame()
        // Child x 1 plus container x 10 gives 11, and y 20 comes from the container; the hidden
        // probe is skipped.
        assertEquals(listOf("a@11.0,20.0"), drawn)
        assertEquals(listOf("pre", "post"), steps)
        device.drawFrame()
        // Queued tasks run once: a second frame draws again but adds no steps.
        assertEquals(2, drawn.size)
        assertEquals(2, steps.size)

        device.setSurfaceSize(300, 200)
        device.drawFrame()
        // After resizing to 300 x 200 the stage is 300 wide and not portrait.
        assertEquals(300, stage.width)
        assertTrue(stage.isPortraitOrientation.not())
    }

    @Test
    fun framesAreLimitedAndFlushedOnlyWhenContinuous() {
        var flushes = 0
        renderer.flushedSignal().add(EventListener<Any> { flushes++ })
        val start = System.currentTimeMillis()
        device.drawFrame()
        device.drawFrame()
        // Two frames take at least 30 ms, so frames are spaced out.
        assertTrue(System.currentTimeMillis() - start >= 30)
        // No flush in render-when-dirty mode; one continuous frame signals exactly one.
        assertEquals(0, flushes)
        view.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        device.drawFrame()
        assertEquals(1, flushes)
    }

    @Test
    fun contextLossReloadsTextures() {
        val texture = loadTexture("landscape/sky/star.png")
        val oldId = texture.id
        assertEquals(8, texture.width)
        val events = ArrayList<String>()
        renderer.droppedSignal.add(EventListener<Any> { events.add("dropped") })
        renderer.createdSignal.add(EventListener<Any> { events.add("created") })

        // Losing the context fires dropped, then created on the next frame; textures reload under
        // new ids, updating the same Texture objects.
        device.loseContext()
        device.drawFrame()
        idle()
        assertEquals(listOf("dropped", "created"), events)
        assertTrue(checkNotNull(renderer.textureManager.reloadTask).isSuccess)
        assertNotEquals(oldId, texture.id)
        // The new id is among the textures live on the device.
        assertTrue(ShadowGLES20Device.liveTextures().contains(texture.id))
    }

    @Test
    fun pauseWatchdogPausesUntilInactive() {
        var pausedFrames = 0
        renderer.pausedSignal.add(EventListener<Any> { pausedFrames++ })
        renderer.setActive(true)
        device.drawFrame()
        // After 2.1 s active, the next frame fires pausedSignal once and skips the queued task;
        // once inactive, a frame runs the task with no further pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        var ran = 0
        renderer.preFrameQueue().add { ran++ }
        device.drawFrame()
        assertEquals(1, pausedFrames)
        assertEquals(0, ran)

        renderer.setActive(false)
        device.drawFrame()
        assertEquals(1, pausedFrames)
        assertEquals(1, ran)
    }

    @Test
    fun textureManagerLoadsAndUpdatesRegion() {
        val texture = loadTexture("landscape/share/wave.png")
        assertEquals(32, texture.width)
        // Uploads a 4 x 4 bitmap at (2, 3) on the next frame, logged as a texSubImage2D call.
        renderer.textureManager.updateTextureRegion(texture, 2, 3, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        device.drawFrame()
        assertTrue(ShadowGLES20Device.uploads().contains("texSubImage2D x=2 y=3 texture=${texture.id} 4x4"))

        var called = false
        // A missing file never calls back.
        renderer.textureManager.loadTexture("landscape/missing.png", 2) { called = true }
        device.drawFrame()
        idle()
        assertFalse(called)

        // Updating a disposed texture throws IllegalStateException.
        texture.dispose()
        assertThrows(IllegalStateException::class.java) {
            renderer.textureManager.updateTextureRegion(texture, 0, 0, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        }
    }

    @Test
    fun quaroBexLoadsOnceAndReleases() {
        val repo = QuaroBex()
        val task = repo.loadTextures(renderer)
        task.start()
        device.drawFrame()
        idle()
        assertTrue(task.isSuccess)
        assertNotNull(checkNotNull(repo.skyAtlasTask.atlas).getRegion("a1"))
        // Nine textures are loaded, each live on the device.
        assertEquals(9, renderer.textureManager.items().size)
        assertEquals(9, ShadowGLES20Device.liveTextures().size)
        // A second load before release throws.
        assertThrows(IllegalStateException::class.java) { repo.loadTextures(renderer) }

        val sky = checkNotNull(repo.skyAtlasTask.atlas).createSprite("j")
        renderer.stage.addChild(sky)
        val draws = ShadowGLES20Device.drawCalls()
        device.drawFrame()
        // One sprite adds exactly one draw call.
        assertEquals(draws + 1, ShadowGLES20Device.drawCalls())

        // Release frees every texture after one frame, and loading again is then allowed.
        repo.release()
        device.drawFrame()
        assertEquals(0, renderer.textureManager.items().size)
        assertTrue(ShadowGLES20Device.liveTextures().isEmpty())
        repo.loadTextures(renderer)
    }

    @Test
    fun stageRoutesKeyToListenersThenFocus() {
        val stage = renderer.stage as AndroidYoStage
        // The stage is the instance registered for the current thread.
        assertSame(stage, AndroidYoStage.threadInstance)
        val key = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        // With no listener and no focused object the key goes unhandled.
        assertFalse(stage.onKeyEvent(key, 0))

        val focus = stage.uiManager.getFocusManager() as UiFocusManager
        val button = Container()
        stage.addChild(button)
        focus.focused = button
        // With a focused object the key is handled.
        assertTrue(stage.onKeyEvent(key, 0))

        val consumer = EventListener<KeyboardEvent> { it.consumed = true }
        stage.onKey.add(consumer)
        button.isVisible = false
        // Once the focused container is hidden only the consuming listener handles the key;
        // removing it leaves the key unhandled.
        assertTrue(stage.onKeyEvent(key, 0))
        stage.onKey.remove(consumer)
        assertFalse(stage.onKeyEvent(key, 0))
    }
}
