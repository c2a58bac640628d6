/*
 * Launches the Activity class named by -Drun.activity under Robolectric with extras parsed from
 * -Drun.extras. It then replays the comma-separated -Drun.actions script through act(), with
 * idle() letting time pass after launch, between steps and at the end. Next it prints the
 * lifecycle stage, the result if the activity is finishing, and the visible texts of the window
 * and of a showing dialog. When a MainFragment holds a renderer, it also prints the GL stage tree,
 * inspector, water layers and landscape. Last, shot() draws the decor view into a PNG. run() keeps
 * the ActivityController in a field before any action runs, because pause and resume go through
 * it.
 */
package yo.app.run

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.slider.Slider
import org.junit.BeforeClass
import androidx.fragment.app.FragmentActivity
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController
import app.horses.LandscapesRun
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import stubs.gl.ShadowGLES20Device
import stubs.server.StubServer
import yo.activity.MainFragment
import yo.app.landscape.screen.AppLandscapeScreen
import yo.lib.gl.effects.water.real.InteractiveRipple
import yo.lib.gl.effects.water.real.WaterLayer
import yo.lib.gl.stage.StageRun
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The README's start command: starts a declared activity as a user would, under Robolectric.
 *
 *   mvn -B test -Dtest=ActivityRun -Drun.activity=CLASS [-Drun.extras=k=v,n:int=3,f:bool=true]
 *       [-Drun.actions=wait:500,click:ID,swipe:x1:y1:x2:y2,tap:x:y,slide:ID:VALUE,back,pause,resume,click:ID+back] [-Drun.name=NAME] [-Drun.gl=3]
 *
 * It prints the texts the screen and an open dialog show (and the GL stage's display tree, the
 * inspector and the water's touch ripples when the activity holds the app's renderer) and writes
 * target/shots/NAME.png. -Drun.gl=3 makes the GL stand-in a GL 3 device. The app's servers are the
 * stand-in server (stubs/shadows/stubs/server) unless -Dyo.server.url / -Dyo.remoteconfig.url name others.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ActivityRun {
    companion object {
        /** The app's servers are the stand-in server unless the command line names others. */
        @JvmStatic
        @BeforeClass
        fun servers() {
            // Each property is set only when absent, so a URL given with -D on the command line
            // takes precedence; both defaults are paths on the one server started for the whole
            // class.
            val base = StubServer.start().baseUrl()
            if (System.getProperty("yo.server.url") == null) System.setProperty("yo.server.url", "$base/card")
            if (System.getProperty("yo.remoteconfig.url") == null) System.setProperty("yo.remoteconfig.url", "$base/remoteconfig/values.json")
        }
    }

    @Test
    fun run() {
        val className = System.getProperty("run.activity") ?: error("give -Drun.activity=CLASS")
        // Sounds an hour long, as in LandscapeRun.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        // The stand-in account chooser answers a sign-in (-Dsignin.account=NAME, -Dsignin.backOut=true).
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().addMonitor(rs.android.signin.SignInClient.chooser())
        // Set before the activity is built, so anything reading the version during setup sees it.
        System.getProperty("run.gl")?.let { ShadowGLES20Device.version = "OpenGL ES $it.0 stand-in" }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(className) as Class<out Activity>
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), type)
        extras(intent, System.getProperty("run.extras"))
        // setup() takes the activity through create, start and resume; the controller is kept so
        // the pause and resume actions drive this same instance.
        controller = Robolectric.buildActivity(type, intent).setup()
        val activity = controller.get()
        idle(1000)
        // Actions joined by '+' run with no time between them.
        System.getProperty("run.actions")?.split(',')?.filter { it.isNotBlank() }?.forEach { step ->
            step.split('+').forEach { act(activity, it.trim()) }
            // 100 ms passes only after a whole comma step, so in click:ID+back both parts run with
            // no idling between them.
            idle(100)
        }
        idle(1000)
        // The name heads the report and names the PNG, e.g. target/shots/MainActivity.png when no
        // -Drun.name is given.
        val name = System.getProperty("run.name") ?: type.simpleName
        val stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity)
        println("== $name: ${if (activity.isFinishing) "finishing" else stage.name.lowercase()}")
        if (activity.isFinishing) result(activity)
        printTexts(activity.window.decorView, 0)
        // getLatestDialog can return a dismissed dialog, hence the isShowing check.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("dialog:"); printTexts(it.window!!.decorView, 1) }
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<MainFragment>()
            ?.firstOrNull()?.app?.getRenderer()?.let { r ->
                println(StageRun.dump(r.getStage()))
                // runCatching swallows the failure from a null screen or its controller, and the
                // inspector line is then left out.
                runCatching { r.screen!!.inspectorFolderController }.getOrNull()?.let { println("inspector: open=${it.view.isOpen()} phase=${it.getSwipePhase()}") }
                fun waters(d: DisplayObject): List<WaterLayer> = if (d is WaterLayer) listOf(d) else (d as? DisplayObjectContainer)?.children?.flatMap(::waters).orEmpty()
                for (w in waters(r.getStage())) {
                    // interactiveTouch is private, so it is read by reflection; this throws if
                    // WaterLayer declares no such field.
                    val touch = WaterLayer::class.java.getDeclaredField("interactiveTouch").apply { isAccessible = true }.get(w) as InteractiveRipple
                    println("water: interactive=${w.showInteractiveWater} touch ripples=${touch.isRippling}")
                }
                r.screen?.let(::printLandscape)
                r.screen?.takeIf { it.isShown }?.let { screen ->
                    println("GL view ${r.app.glView.width}x${r.app.glView.height}, hud bottom ${screen.hud.y + AppLandscapeScreen.HUD_HEIGHT}, " +
                        StageRun.viewBounds(screen.getLandscape().view))
                }
            }
        shot(activity, name)
    }

    /** The landscape the screen shows: its manifest's name, its sky, parallax radius and HUD conflict level. */
    private fun printLandscape(screen: AppLandscapeScreen) = runCatching {
        val landscape = screen.getLandscape()
        val view = landscape.view
        println("landscape ${landscape.info?.id}: name=${landscape.info?.manifest?.name} wantSky=${view.wantSky} " +
            "skyShown=${view.skyPart?.isAttached == true} parallaxRadius=${view.landParallaxRadiusVector} " +
            "hudConflictLevel=${screen.getHudReadConflict().getLevel()} hud.y=${screen.hud.y}")
    }
    private lateinit var controller: ActivityController<out Activity>

    /** The loops of the landscape the main fragment's screen shows. */
    private fun sounds(activity: Activity) = (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<MainFragment>()
        .firstOrNull()?.app?.getRenderer()?.screen?.takeIf { it.isShown }?.getLandscape()?.let { LandscapesRun.sounds(it).joinToString() } ?: "no landscape shown"

    /**
     * Each entry is split at its first '=' only, so values may contain '='; entries without '='
     * are skipped. A key ending in :int or :bool loses the suffix and its value is converted, e.g.
     * "n:int=3,f:bool=true,s=a=b" puts Int 3 under n, true under f and "a=b" under s. toInt throws
     * on a non-number; toBoolean gives false for anything but "true".
     */
    private fun extras(intent: Intent, spec: String?) {
        spec?.split(',')?.filter { it.contains('=') }?.forEach {
            val (key, value) = it.split('=', limit = 2)
            when {
                key.endsWith(":int") -> intent.putExtra(key.removeSuffix(":int"), value.toInt())
                key.endsWith(":bool") -> intent.putExtra(key.removeSuffix(":bool"), value.toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
    }

    private fun act(activity: Activity, action: String) {
        val parts = action.split(':')
        println("-- $action")
        when (parts[0]) {
            "wait" -> idle(parts[1].toLong())
            "back" -> activity.onBackPressed()
            "pause", "resume" -> {
                println("sounds: " + sounds(activity))
                if (parts[0] == "pause") controller.pause() else controller.resume()
                println("sounds after ${parts[0]}: " + sounds(activity))
            }
            "click" -> {
                // getIdentifier returns 0 for an unknown id name and findViewById(0) finds
                // nothing, so "no view" is printed instead of a click.
                val id = activity.resources.getIdentifier(parts[1], "id", activity.packageName)
                activity.findViewById<View>(id)?.performClick() ?: println("no view ${parts[1]}")
            }
            "swipe", "tap" -> {
                // The arguments are repeated so a tap's two numbers fill all four: tap:100:200
                // becomes 100,200,100,200, ending where it starts; a swipe's eight repeated
                // numbers use only the first four.
                val (x1, y1, x2, y2) = (parts.drop(1) + parts.drop(1)).map { it.toFloat() }
                val root = activity.window.decorView
                val t = SystemClock.uptimeMillis()
                val n = if (parts[0] == "tap") 1 else 10
                for (i in 0..n) {
                    val kind = when (i) { 0 -> MotionEvent.ACTION_DOWN; n -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
                    // A tap sends DOWN and UP (n = 1), a swipe DOWN, nine MOVEs and UP (n = 10),
                    // all sharing downTime t and 16 ms apart; positions move linearly, so in
                    // swipe:0:0:100:0 the event at i = 5 is at x 50.
                    val e = MotionEvent.obtain(t, t + i * 16, kind, x1 + (x2 - x1) * i / n, y1 + (y2 - y1) * i / n, 0)
                    root.dispatchTouchEvent(e)
                    e.recycle()
                }
            }
            "slide" -> { // slide:ID:VALUE swipes along the slider from its middle (off the drawer's edge) to VALUE
                val s = activity.findViewById<Slider>(activity.resources.getIdentifier(parts[1], "id", activity.packageName))
                val at = IntArray(2).also { s.getLocationInWindow(it) }
                // The target x is the slider's left in the window plus its track padding plus the
                // value's share of the track: with valueFrom 0, valueTo 100, VALUE 25, left 10,
                // padding 20 and trackWidth 400, x = 10 + 20 + 0.25 * 400 = 130.
                val x = at[0] + s.trackSidePadding + (parts[2].toFloat() - s.valueFrom) / (s.valueTo - s.valueFrom) * s.trackWidth
                val y = at[1] + s.height / 2f
                act(activity, "swipe:${at[0] + s.width / 2f}:$y:$x:$y")
            }
            else -> println("unknown action $action")
        }
    }

    /** The result the activity ends with; a folder it names is listed, its JSON files printed. */
    private fun result(activity: Activity) {
        val shadow = shadowOf(activity)
        val code = mapOf(Activity.RESULT_OK to "OK", Activity.RESULT_CANCELED to "CANCELED")[shadow.resultCode] ?: shadow.resultCode
        println("   result $code ${shadow.resultIntent?.data?.let { Uri.decode(it.toString()) } ?: ""}")
        // A data path that is not a directory makes listFiles return null, and nothing is listed.
        shadow.resultIntent?.data?.path?.let { File(it).listFiles() }?.sorted()?.forEach {
            println("   ${it.name}" + if (it.extension == "json") ": ${it.readText()}" else "")
        }
    }

    /** Lets ms pass on the main looper's clock and in real time, for work on other threads to come back. */
    private fun idle(ms: Long) {
        // The clock advances in 50 ms steps, each with 10 ms of real sleep: idle(1000) runs 20
        // steps, about 200 ms of real time. Any remainder under 50 ms is dropped, so idle(120)
        // advances 100 ms and idle(30) none before the final idle.
        for (i in 0 until ms / 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        ShadowLooper.idleMainLooper()
    }

    private fun printTexts(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) {
            // Ids with no resource entry make getResourceEntryName throw, and the view then prints
            // without a "#name".
            val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            println("  ".repeat(depth) + "${view.javaClass.simpleName}${id?.let { "#$it" } ?: ""}: ${view.text}")
        }
        // Depth grows per level even where nothing prints, so indentation follows the view tree.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), depth + 1)
    }

    private fun shot(activity: Activity, name: String) {
        val v = activity.window.decorView
        // createBitmap rejects a zero width or height, so a view not yet laid out gives a 1x1
        // image.
        val bmp = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        val file = File("target/shots/$name.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("shot ${file.path} ${v.width}x${v.height}")
    }
}
