/*
 * Drives SkyEraserActivity under Robolectric the way a user would. Each test opens it on a photo
 * path with open and lets time pass with settle until a condition holds. It then inspects the
 * fragment in the container, the activity's EraserViewModel with its PhotoData, and that photo's
 * default landscape view manifest, where horizon and blur values end up. Gestures are built by
 * drag as straight runs of motion events sent directly to a view. Some fragment and view state is
 * read by field name through ReflectionHelpers. Navigation and loading finish on later looper
 * turns, so nearly every action is followed by settle before anything is asserted.
 */
package app.eraser.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.editor.valdero.fragments.HorizonLevelFragment
import app.editor.valdero.fragments.PageFragment
import com.google.android.material.navigation.NavigationView
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import valdero.fragments.BlurFragment
import valdero.fragments.CropFragment
import valdero.fragments.PreviewFragment
import valdero.viewmodel.EraserViewModel
import valdero.viewmodel.Screen
import yo.app.R
import yo.lib.gl.stage.LandscapeHost
import yo.lib.gl.stage.landscape.LandscapeManifest
import yo.lib.gl.stage.landscape.LandscapeViewManifest
import yo.valdero.core.PhotoData
import yo.valdero.ui.view.PreviewPhotoView
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** The editor's screens as a user reaches them: the activity, the navigator, the drawer, the previews. */
@RunWith(RobolectricTestRunner::class)
class EditorScreensTest {
    /** A copy of the sample landscape, as the editor saves it in place. */
    private val landscape: String
        get() = Files.createTempDirectory("landscape").toFile().also { File("stubs/data/editor/landscape").copyRecursively(it) }.path + "/photo.jpg"

    /**
     * Puts the path in the "photoPath" extra and runs setup (create, start, resume, visible), then
     * settles for 300 ms. The default reads the landscape getter, so each call without a path
     * copies the sample folder into a new temporary directory and no test saves over another's
     * files.
     */
    private fun open(path: String = landscape): SkyEraserActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SkyEraserActivity::class.java).putExtra("photoPath", path)
        return Robolectric.buildActivity(SkyEraserActivity::class.java, intent).setup().get().also { settle() }
    }

    /** Lets time pass on the main looper, and in real time for the GL and landscape threads. */
    private fun settle(ms: Long = 300, until: () -> Boolean = { true }) {
        // One wall-clock deadline of 10 s spans all rounds, including the until checks.
        val end = System.currentTimeMillis() + 10_000
        // A do-while, so one round of ms always runs even if until is already true; with the
        // default until, settle(ms) just advances ms.
        do {
            // Rounds of 50 ms by integer division: the default 300 gives 6 steps and 500 gives 10.
            // Any ms under 50 gives none, so only until is tested again.
            for (i in 0 until ms / 50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                // idleFor runs main-looper tasks on its paused clock; the short real sleep gives
                // threads off the main looper a chance to progress between steps.
                Thread.sleep(5)
            }
            // Checked after each round: if until never turns true, the test fails here with
            // IllegalStateException "timed out" after about 10 s.
            check(System.currentTimeMillis() < end) { "timed out" }
        } while (!until())
    }

    /** The drawer slides as it is drawn. */
    private fun drawn(a: SkyEraserActivity) {
        val root = a.window.decorView
        // Draws the whole decor view into an offscreen bitmap of its own size; the window must be
        // laid out, since createBitmap rejects a zero width or height.
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Null when the container holds no fragment.
     */
    private fun screen(a: SkyEraserActivity): Fragment? = a.supportFragmentManager.findFragmentById(R.id.sky_eraser_fragment_container)

    /**
     * ViewModelProvider on the activity returns the activity-scoped EraserViewModel, so this is
     * the same PhotoData the screens edit; checkNotNull fails the test while no landscape is
     * loaded.
     */
    private fun photo(a: SkyEraserActivity): PhotoData = checkNotNull(ViewModelProvider(a).get(EraserViewModel::class.java).currentLandscape)

    /**
     * The default view holds the horizon level, blur values and sky flags the tests read and
     * change.
     */
    private fun manifest(a: SkyEraserActivity): LandscapeViewManifest = photo(a).landscapeInfo.getManifest().getDefaultView()

    private fun drag(view: View, x1: Float, y1: Float, x2: Float, y2: Float) {
        val t = SystemClock.uptimeMillis()
        // Eleven events for i = 0..10: DOWN at the start point, nine MOVEs, then UP at the end
        // point. All share down time t and each comes 16 ms after the last, so the UP is at t +
        // 160.
        for (i in 0..10) {
            val kind = when (i) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // Coordinates move in tenths: dragging x from 100 to 20 puts i = 5 at 100 + (-80) * 5
            // / 10 = 60. They are in the view's own coordinates, since the event is dispatched to
            // it directly.
            val e = MotionEvent.obtain(t, t + i * 16, kind, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0)
            view.dispatchTouchEvent(e)
            // Each obtained event is recycled after dispatch.
            e.recycle()
        }
    }

    /**
     * True only when the fragment's private glReady is set and its landscapeHost has a landscape.
     * Both are read by field name, so renaming either field breaks every test that waits on this.
     */
    private fun landscapeReady(f: Fragment) = ReflectionHelpers.getField<Boolean>(f, "glReady") &&
        ReflectionHelpers.getField<LandscapeHost>(f, "landscapeHost").landscape != null

    /**
     * Each navigator open replaces the screen and pushes one back stack entry; only the entry
     * leaving the first screen is named. Three backs pop to the very same BlurFragment, and a back
     * from it finishes the activity because it was opened with finish on exit.
     */
    @Test
    fun navigatorShowsEachScreenWithItsExitArgumentsAndPopsToTheFirst() {
        val a = open()
        val fm = a.supportFragmentManager
        val first = screen(a) as BlurFragment
        assertEquals(PreviewFragment.Mode.MODE_BLUR.ordinal, first.requireArguments().getInt("preview_mode"))
        assertTrue(first.requireArguments().getBoolean("arg_finish_on_exit"))
        assertEquals(0, fm.backStackEntryCount)

        a.getNavigator().openCrop()
        settle()
        val crop = screen(a) as CropFragment
        assertEquals(PreviewFragment.Mode.MODE_CROP.ordinal, crop.requireArguments().getInt("preview_mode"))
        assertTrue(crop.requireArguments().getBoolean("arg_save_on_exit"))
        // Crop replaced the blur screen rather than being added over it, so the first fragment is
        // no longer added, though the back stack keeps it.
        assertFalse(first.isAdded)
        assertEquals("first_fragment", fm.getBackStackEntryAt(0).name)

        a.getNavigator().openHorizon()
        settle()
        val horizon = screen(a) as HorizonLevelFragment
        assertEquals(PreviewFragment.Mode.MODE_HORIZON_LEVEL.ordinal, horizon.requireArguments().getInt("preview_mode"))
        assertFalse(horizon.requireArguments().getBoolean("arg_finish_on_exit"))
        assertNull(fm.getBackStackEntryAt(1).name)

        a.getNavigator().openProperties()
        settle()
        assertTrue(screen(a) is PageFragment)
        assertEquals(3, fm.backStackEntryCount)

        repeat(3) {
            a.onBackPressed()
            settle()
        }
        // assertSame: popping the stack brings back the same fragment object, not a new one.
        assertSame(first, screen(a))
        assertTrue(first.isResumed)
        assertEquals(0, fm.backStackEntryCount)
        // Checked without settle, so this back must finish the activity within the call.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    /**
     * A plain photo, not a landscape folder, is taken through forward, the eraser choice, the
     * outline slider, horizon and crop using each screen's own buttons. The save creates a new
     * "Landscape 1" folder and returns it as the result.
     */
    @Test
    fun newPhotoGoesThroughTheScreensOwnControlsToASavedLandscape() {
        val a = open("stubs/data/editor/photo.jpg")
        // Looks the view up on every call, since screens share ids such as R.id.button and a
        // replace removes the old screen's views; each click is followed by a 300 ms settle.
        fun click(id: Int) = a.findViewById<View>(id).performClick().also { settle() }
        click(R.id.forward)
        assertEquals(Screen.ERASER_CHOICE, a.getNavigator().screen)
        click(R.id.forward)
        val outline = screen(a)!!.requireView().findViewById<Slider>(R.id.outline)
        // Moves the thumb from half to a fifth of the track; the value it lands on is compared
        // with the saved maskBlurRadius at the end.
        drag(outline, outline.width * 0.5f, outline.height / 2f, outline.width * 0.2f, outline.height / 2f)
        click(R.id.button)
        // A new photo has no horizon level until the loader finds one, so the test waits for it.
        settle { manifest(a).isHorizonLevelSet }
        val found = manifest(a).horizonLevel
        val preview = screen(a) as HorizonLevelFragment
        settle { landscapeReady(preview) }
        val rect = preview.requireView().findViewById<PreviewPhotoView>(R.id.preview_view).photoRect
        // Starts on the found line, the photo's top plus the level, and drags it to the last row
        // inside the photo, so the stored level must change.
        drag(preview.requireView().findViewById(R.id.preview_view), rect.centerX(), rect.top + found, rect.centerX(), rect.bottom - 1)
        val level = manifest(a).horizonLevel
        assertNotEquals(found, level)
        click(R.id.button)
        assertTrue(screen(a) is CropFragment)
        click(R.id.button)
        settle { a.isFinishing }
        // The result intent's data URI path is the saved landscape's folder.
        val folder = File(shadowOf(a).resultIntent.data!!.path!!)
        assertEquals("Landscape 1", folder.name)
        val saved = LandscapeManifest.fromJson(File(folder, "manifest.json").readText()).defaultView
        assertEquals(outline.value, saved.maskBlurRadius)
        assertEquals(level, saved.horizonLevel)
    }

    @Test
    fun backDuringASaveCancelsItAndKeepsTheLandscape() {
        val a = open()
        val file = File(photo(a).landscapeInfo.localPath, "manifest.json")
        val before = file.readText()
        // performIdentifierAction with no flags runs the menu item's handler, so crop is opened
        // through the drawer rather than the navigator.
        a.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.menu_crop, 0)
        settle()
        // A second OK while the save runs starts no second save.
        repeat(2) { a.findViewById<View>(R.id.accept).performClick() }
        // Read without settle, so the first accept must flag the save as running within the click.
        assertTrue(ViewModelProvider(a).get(EraserViewModel::class.java).isSaving)
        a.onBackPressed()
        settle()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
        // The whole manifest text must be identical, so the cancelled save wrote nothing.
        assertEquals(before, file.readText())
    }

    @Test
    fun cropShowsTheCutFrameAndItsMenu() {
        val a = open()
        a.getNavigator().openCrop()
        settle()
        val crop = screen(a) as CropFragment
        assertEquals(View.VISIBLE, crop.requireView().findViewById<View>(R.id.cut_frame).visibility)
        val toolbar = crop.requireView().findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Pan and Crop", toolbar.title)
        assertNotNull(toolbar.menu.findItem(R.id.accept))
    }

    @Test
    fun horizonLineIsDraggedAndStoredScaledOrFoundInTheMask() {
        val a = open()
        // Set before opening horizon so the screen sees the scale when it starts.
        photo(a).scale = 2f
        a.getNavigator().openHorizon()
        settle()
        val horizon = screen(a) as HorizonLevelFragment
        settle { landscapeReady(horizon) }
        val preview = horizon.requireView().findViewById<PreviewPhotoView>(R.id.preview_view)
        assertEquals(15f, preview.horizonLevel)
        val rect = preview.photoRect
        // Drags from 60% down the photo to its last row, so the line ends well below where it
        // started.
        drag(preview, rect.centerX(), rect.top + rect.height() * 0.6f, rect.centerX(), rect.bottom - 1)
        val level = preview.horizonLevel
        assertTrue(level > 40f)
        // Stored as view level times scale, truncated: a view level of 45.7 gives 91.4, stored as
        // 91.
        assertEquals((level * 2f).toInt(), manifest(a).horizonLevel)

        // A new photo has no level: the loader finds one in the mask and the line goes there.
        val b = open("stubs/data/editor/photo.jpg")
        assertFalse(manifest(b).isHorizonLevelSet)
        b.getNavigator().openHorizon()
        settle { manifest(b).isHorizonLevelSet }
        val found = manifest(b).horizonLevel
        // 1 until 48 allows 1 to 47.
        assertTrue(found in 1 until 48)
        settle()
        // After one more settle the preview line sits at the found level, compared as a float.
        assertEquals(found.toFloat(), screen(b)!!.requireView().findViewById<PreviewPhotoView>(R.id.preview_view).horizonLevel)
    }

    @Test
    fun leavingTheBlurScreenBeforeItHasLoadedCrashesNothing() {
        // Runs the action, then executes pending fragment transactions at once, so the switch
        // happens before any looper turn lets loading go on.
        fun now(a: SkyEraserActivity, go: () -> Unit) = go().also { a.supportFragmentManager.executePendingTransactions() }
        // It loads the photo from file as it starts; crop replaces it before the load ends.
        val intent = Intent(RuntimeEnvironment.getApplication(), SkyEraserActivity::class.java).putExtra("photoPath", landscape)
        // Only create and start, with no settle, so the blur screen's load is still pending when
        // crop replaces it.
        val a = Robolectric.buildActivity(SkyEraserActivity::class.java, intent).create().start().get()
        now(a) { a.getNavigator().openCrop() }
        settle()
        assertTrue(screen(a) is CropFragment)
        // Back on it after its landscape was shown, it is left again before its new view has one.
        val b = open()
        // This time the blur screen has its landscape before it is left.
        settle { landscapeReady(screen(b)!!) }
        now(b) { b.getNavigator().openCrop() }
        settle()
        // Back pops to the blur screen, which builds a new view; horizon replaces it at once,
        // before that view has a landscape.
        now(b) { b.onBackPressed() }
        now(b) { b.getNavigator().openHorizon() }
        settle()
        assertTrue(screen(b) is HorizonLevelFragment)
    }

    @Test
    fun fadeInAndExpandSignalTheViewShown() {
        val view = View(RuntimeEnvironment.getApplication()).apply { layout(0, 0, 100, 120) }
        val helper = ViewAnimationHelper(view)
        val signals = ArrayList<String>()
        // Listeners take one argument and ignore it.
        helper.shownSignal.add { _: Any? -> signals.add("shown") }
        helper.hiddenSignal.add { _: Any? -> signals.add("hidden") }
        helper.fadeIn()
        settle(500)
        assertEquals(View.VISIBLE, view.visibility)
        helper.expand()
        settle(500)
        // Exactly two entries: any hidden signal or a missing shown one fails.
        assertEquals(listOf("shown", "shown"), signals)
    }

    @Test
    fun blurSlidersRenderThePreviewAndAreStoredOnDismiss() {
        val a = open()
        val blur = screen(a) as BlurFragment
        settle { landscapeReady(blur) }
        val preview = blur.requireView().findViewById<PreviewPhotoView>(R.id.preview_view)
        val sliders = listOf(R.id.outline, R.id.blur_radius, R.id.blur_sampling).map { blur.requireView().findViewById<Slider>(it) }
        for ((i, slider) in sliders.withIndex()) {
            // The preview's private photo object before the drag; afterwards it must be a
            // different object, showing the slider caused a new render.
            val before = ReflectionHelpers.getField<Any>(preview, "photo")
            val value = slider.value
            // From mid-track to 0.9, 0.6 and 0.3 of the width for i = 0, 1, 2.
            drag(slider, slider.width * 0.5f, slider.height / 2f, slider.width * (0.9f - 0.3f * i), slider.height / 2f)
            assertNotEquals(value, slider.value)
            assertNotSame(before, ReflectionHelpers.getField<Any>(preview, "photo"))
        }
        // The screen reports unsaved changes, which back then stores.
        assertTrue(blur.hasChanges())

        a.onBackPressed()
        // Back stores the values and finishes; the manifest is read only once finishing is set.
        settle { a.isFinishing }
        val saved = LandscapeManifest.fromJson(File(photo(a).landscapeInfo.localPath, "manifest.json").readText()).defaultView
        // blur_radius is saved as maskBlurRadius and blur_sampling as maskBlurScale.
        assertEquals(sliders[1].value, saved.maskBlurRadius)
        assertEquals(sliders[2].value, saved.maskBlurScale)
    }

    @Test
    fun swipeMovesThePreviewHourAndTintsThePhoto() {
        val a = open()
        val blur = screen(a) as BlurFragment
        settle { landscapeReady(blur) }
        val view = blur.requireView()
        val container = view.findViewById<View>(R.id.container)
        val host = ReflectionHelpers.getField<LandscapeHost>(blur, "landscapeHost")
        val paint = ReflectionHelpers.getField<Paint>(view.findViewById<PreviewPhotoView>(R.id.preview_view), "photoPaint")

        drag(container, container.width * 0.2f, container.height / 2f, container.width * 0.6f, container.height / 2f)
        // Waits for the tint, which is applied on later looper turns than the swipe.
        settle { paint.colorFilter != null }
        val hour = ReflectionHelpers.getField<Float>(blur, "localHour")
        // Within 0.01 hours of the fragment's private localHour.
        assertEquals(hour, host.context.getMoment().localRealHour, 0.01f)
        // and 0xffffff drops the alpha byte: a multiply colour of 0xFFAABBCC compares as 0xAABBCC.
        assertEquals(host.context.light.color, (paint.colorFilter as LightingColorFilter).colorMultiply and 0xffffff)

    }

    @Test
    fun drawerOpensFromTheToolbarJumpsWithTitlesAndClosesOnBack() {
        val a = open()
        val drawer = a.findViewById<DrawerLayout>(R.id.drawer_view)
        val nav = a.findViewById<NavigationView>(R.id.nav_view)
        assertEquals("Pan and Crop", nav.menu.findItem(R.id.menu_crop).title)
        assertEquals("Horizon Level", nav.menu.findItem(R.id.menu_horizon).title)
        assertEquals("Erase the sky", nav.menu.findItem(R.id.menu_edit).title)
        assertEquals("Properties", nav.menu.findItem(R.id.menu_props).title)

        fun openFromToolbar() {
            val toolbar = screen(a)!!.requireView().findViewById<Toolbar>(R.id.toolbar)
            (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
            // Draws the window on every round so the drawer's slide advances, until it is fully
            // open.
            settle { drawn(a); drawer.isDrawerOpen(nav) }
        }
        // Back closes the open drawer first; the blur screen stays.
        openFromToolbar()
        // Back closes the drawer only; the screen and activity stay.
        a.onBackPressed()
        settle { drawn(a); !drawer.isDrawerVisible(nav) }
        assertTrue(screen(a) is BlurFragment)
        assertFalse(a.isFinishing)

        // The sky editor works on a copy of a sky found by itself; back leaves the copy.
        val original = photo(a)
        manifest(a).wasSkyAutoMasked = true
        nav.menu.performIdentifierAction(R.id.menu_edit, 0)
        settle()
        // The view model now holds a different PhotoData.
        assertNotSame(original, photo(a))
        a.onBackPressed()
        settle()
        // Back restores the original object, so edits on the copy are dropped.
        assertSame(original, photo(a))
        assertTrue(screen(a) is BlurFragment)

        openFromToolbar()
        nav.menu.performIdentifierAction(R.id.menu_horizon, 0)
        // Choosing an item both opens horizon and closes the drawer.
        settle { drawn(a); !drawer.isDrawerVisible(nav) }
        assertTrue(screen(a) is HorizonLevelFragment)

        // A landscape without sky gets the drawer on crop too; back closes it and stays on crop.
        manifest(a).setWantSky(false)
        // Opened by the navigator after the manifest change, so the crop screen is built for a
        // landscape without sky.
        a.getNavigator().openCrop()
        settle()
        openFromToolbar()
        a.onBackPressed()
        settle { drawn(a); !drawer.isDrawerVisible(nav) }
        assertTrue(screen(a) is CropFragment)
        // Back only closed the drawer.
        assertFalse(a.isFinishing)
    }
}
