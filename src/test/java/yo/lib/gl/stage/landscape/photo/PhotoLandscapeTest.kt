package yo.lib.gl.stage.landscape.photo

import android.opengl.GLSurfaceView
import android.os.Looper
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import rs.lib.mp.AppContext
import rs.lib.mp.renderer.PixiRenderer
import rs.lib.mp.task.Task
import stubs.gl.ShadowGLSurfaceViewDevice
import stubs.server.StubServer
import yo.app.landscape.LandscapeBundle
import yo.lib.gl.effects.water.real.WaterLayer
import yo.lib.gl.stage.AndroidYoStage
import yo.lib.gl.stage.LandscapeHost
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.gl.stage.StageRun
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.LandscapeManifest
import yo.lib.gl.stage.landscape.LandscapeRegistry
import yo.lib.gl.stage.landscape.LandscapeViewManifest
import yo.lib.gl.stage.sky.ClassicSky
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.model.landscape.RemoteLandscapeFiles

/** Photo landscapes, local and remote, loaded by the landscape host on the app's renderer stage. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoLandscapeTest {
    /**
     * Kept in a field so a test can reach its GL device shadow and simulate a lost context.
     */
    private lateinit var view: GLSurfaceView
    private lateinit var context: LandscapeContext
    private lateinit var host: LandscapeHost
    /**
     * The sample landscape's files; local() copies from here.
     */
    private val sample = File("stubs/data/card/landscape/photo_lake")

    @Before
    fun setUp() {
        AppContext.set(RuntimeEnvironment.getApplication())
        System.setProperty("yo.server.url", StubServer.start().baseUrl() + "/card")
        view = GLSurfaceView(RuntimeEnvironment.getApplication())
        val renderer = PixiRenderer.create("main", view, AndroidYoStage.BUILDER)
        renderer.setActive(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val bundle = LandscapeBundle(renderer, null)
        context = bundle.landscapeContext
        host = bundle.landscapeHost
        host.setSize(480f, 320f)
    }

    /**
     * Turns the main looper in small steps, letting loads on other threads finish, until [done] (at most
     * 5 s). Looper time runs slower than real time: the renderer pauses after 2 s of it.
     */
    private fun drive(done: () -> Boolean) {
        // Each step turns the looper by 10 ms and sleeps 10 ms of real time, so worker threads run
        // without the looper clock racing ahead. After the condition is met or 5 s pass, a further
        // 50 ms turn lets the result be applied.
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 5000
        do {
            looper.idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        } while (!done() && System.currentTimeMillis() < end)
        looper.idleFor(Duration.ofMillis(50))
    }

    /** The landscape of [id] as the app makes it: by the registry, loaded by the host. */
    private fun show(id: String): Pair<PhotoLandscapeView, Task> {
        // The id can be a local folder path or an http id; the registry builds the matching
        // landscape and info for either.
        val landscape = LandscapeRegistry.create(id)
        val task = host.load(landscape, LandscapeRegistry.createInfo(id))
        drive { task.isFinished }
        // The landscape is installed only if its load succeeded. On a failed load, the view is
        // returned uninstalled along with the task, so its error can be checked.
        if (task.isSuccess) {
            host.landscape = landscape
            drive { (landscape.view as PhotoLandscapeView).isContentInstalled() }
        }
        return landscape.view as PhotoLandscapeView to task
    }

    private fun local(vararg files: String, edit: (LandscapeViewManifest) -> Unit = {}): String {
        val dir = Files.createTempDirectory("photo").toFile()
        // Only the named files are copied, so a test decides what the landscape has or lacks.
        for (f in files) File(sample, f).copyTo(File(dir, f))
        // The manifest as the photo editor saves it.
        val manifest = File(dir, "manifest.json")
        // If present, the manifest is parsed, its default view is edited, and it is written back;
        // without a manifest.json nothing is rewritten.
        if (manifest.isFile) manifest.writeText(LandscapeManifest.fromJson(manifest.readText()).also { edit(it.defaultView) }.toJson())
        return dir.path
    }

    /**
     * Counts ClassicSky instances anywhere in the tree, searching through containers recursively.
     */
    private fun skies(o: DisplayObject): Int = (if (o is ClassicSky) 1 else 0) + ((o as? DisplayObjectContainer)?.children?.sumOf { skies(it) } ?: 0)

    /**
     * Null when the land container holds no WaterLayer.
     */
    private fun waterLayer(v: PhotoLandscapeView) = v.landPart.container.children.firstOrNull { it is WaterLayer }

    @Test
    fun localLandscapeShowsPhotoWithSkyAboveMaskTintedByLight() {
        val (v, task) = show(local("photo.jpg", "mask.png", "manifest.json"))
        assertTrue("${task.error}", task.isSuccess)
        assertEquals(8f, v.width)
        assertEquals(6f, v.height)
        // The 8x6 photo fills the 480x320 viewport's height, centred.
        val (left, top, right, bottom) = StageRun.rect(v.landPart.container.children.first { it.name == "land.content" }).toList()
        assertEquals(0f, top, 0.01f)
        assertEquals(320f, bottom, 0.01f)
        assertEquals(480f - right, left, 0.01f)
        assertTrue(v.wantSky)
        assertNotNull(v.skyPart)
        // Mask: sky (transparent) on the top rows, land below.
        assertEquals(1f, v.getLandPointAlpha(4f, 1f), 0.01f)
        assertEquals(0f, v.getLandPointAlpha(4f, 5f), 0.01f)
        context.light.color = 0x808080
        context.invalidateAll()
        val content = v.landPart.container.children.first { it.name == "land.content" }
        // Light 0x808080 gives a first colour-transform factor of 0x80/255, about 0.502.
        assertEquals(0x80 / 255f, checkNotNull(content.colorTransform)[0], 0.01f)
    }

    @Test
    fun photoLandscapeHoldsOneSkyItsOwnShownAsTheManifestWants() {
        val (v, _) = show(local("photo.jpg", "mask.png", "manifest.json"))
        // The count covers the whole host tree; only the landscape's own sky is found.
        assertEquals(1, skies(host))
        assertSame(v.skyPart, v.texturedPart.children.first())
        assertTrue(checkNotNull(v.skyPart).isAttached)
        // The second show() replaces the first landscape, and with setWantSky(false) no sky is
        // left anywhere under the host.
        val (noSky, task) = show(local("photo.jpg", "mask.png", "manifest.json") { it.setWantSky(false) })
        assertTrue("${task.error}", task.isSuccess)
        assertFalse(noSky.wantSky)
        assertEquals(0, skies(host))
    }

    @Test
    fun parallaxAnimationMovesThePhoto() {
        val (v, _) = show(local("photo.jpg", "mask.png", "manifest.json"))
        fun at() = v.landParallaxVector?.let { it.x to it.y }
        val start = at()
        // Waits until the parallax vector first changes from its start value.
        drive { at() != start }
        assertNotNull(at())
        assertTrue(at() != start)
        // It turns at the manifest's 0.1 turns a second: 18 degrees in half a second.
        val r = v.landParallaxRadiusVector
        // Each component is divided by its radius before atan2, so an elliptic path reads as an
        // even angle.
        fun angle() = checkNotNull(v.landParallaxVector).let { Math.toDegrees(Math.atan2((it.y / r.y).toDouble(), (it.x / r.x).toDouble())) }
        val a = angle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The modulo steps keep the difference in [0, 360): a raw difference of -342 becomes 18.
        assertEquals(18.0, ((angle() - a) % 360 + 360) % 360, 1.0)
    }

    @Test
    fun waterLayerIsAddedWithWaterAndDroppedWithoutItsMask() {
        val (v, _) = show(local("photo.jpg", "mask.png", "water_mask.png", "manifest.json"))
        assertNotNull(waterLayer(v))
        assertTrue(v.texturedPart.isRenderedToTexture)
        // A cancelled load drops its water mask with the other textures.
        val load = PhotoLoadTask(v).apply { start() }
        val mask = checkNotNull(load.waterMaskTexture)
        load.cancel()
        assertNull(load.waterMaskTexture)
        assertTrue(mask.isDisposed)
        val (dry, task) = show(local("photo.jpg", "mask.png", "manifest.json"))
        assertTrue("${task.error}", task.isSuccess)
        assertNull(waterLayer(dry))
    }

    @Test
    fun contentReloadsAfterGlContextLoss() {
        val (v, _) = show(local("photo.jpg", "mask.png", "manifest.json"))
        val photo = v.photoTexture
        // Simulates a lost GL context on the device; the view must load its content again.
        Shadow.extract<ShadowGLSurfaceViewDevice>(view).loseContext()
        // Waits for a new texture object, not just a non-null one.
        drive { v.photoTexture != null && v.photoTexture !== photo }
        assertNotSame(photo, v.photoTexture)
        assertTrue(v.isContentInstalled())
    }

    @Test
    fun remoteLandscapeDownloadsItsManifestAndFilesThenLoads() {
        val (v, task) = show("http://landscapes.example/landscape/photo_lake")
        assertTrue("${task.error}", task.isSuccess)
        // The downloaded files land in the RemoteLandscapeFiles folder for the id photo_lake.
        val dir = File(RemoteLandscapeFiles.dir("photo_lake"))
        assertTrue(File(dir, "manifest.json").isFile && File(dir, "photo.jpg").isFile && File(dir, "mask.png").isFile)
        // The manifest's name, water and parallax; the server has no parallax_map.jpg, an optional file.
        assertEquals("Photo lake", checkNotNull(v.landscape.info).manifest.name)
        assertNotNull(waterLayer(v))
        // The parallax radius has an x to y ratio of 2.5.
        assertEquals(0.5f / 0.2f, v.landParallaxRadiusVector.x / v.landParallaxRadiusVector.y, 1e-4f)
        assertFalse(File(dir, "parallax_map.jpg").exists())
        assertEquals(8f, v.width)
        assertFalse(v.haveParallaxTexture())
    }

    @Test
    fun missingPhotoFailsTheLoad() {
        val (_, remote) = show("http://landscapes.example/landscape/nothing_here")
        assertNotNull(remote.error)
        // A remote landscape whose downloaded manifest.json is broken fails its load too.
        val id = "http://landscapes.example/landscape/broken_lake"
        // Loaded without show(), since a failed load is never installed; only the task's error
        // text is checked.
        val broken = host.load(LandscapeRegistry.create(id), LandscapeRegistry.createInfo(id))
        drive { broken.isFinished }
        assertTrue("${broken.error}", "${broken.error}".contains("Bad manifest"))
        // A folder with only a mask, with no photo and no manifest, fails its load and leaves the
        // content uninstalled.
        val (v, local) = show(local("mask.png"))
        assertNotNull(local.error)
        assertFalse(v.isContentInstalled())
    }
}
