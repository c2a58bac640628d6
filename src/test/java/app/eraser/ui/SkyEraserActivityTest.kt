/*
 * Checks that edit state outlives a configuration recreate, which keeps the same EraserViewModel
 * and PhotoData. It also outlives process death, simulated by parcelling the saved state into a
 * new activity. There a new view model is rebuilt from the bundle, and a save marked as running
 * resumes and finishes.
 */
package app.eraser.ui

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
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
import valdero.viewmodel.EraserViewModel
import valdero.viewmodel.Screen
import yo.app.R
import yo.host.waitFor
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SkyEraserActivityTest {
    /**
     * Activity-scoped, so it lives as long as the activity's ViewModelStore.
     */
    private fun viewModel(activity: SkyEraserActivity) = ViewModelProvider(activity).get(EraserViewModel::class.java)

    @Test
    fun viewModelSurvivesARestartMidEdit() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SkyEraserActivity::class.java)
            .putExtra("photoPath", "stubs/data/editor/photo.jpg")
        val controller = Robolectric.buildActivity(SkyEraserActivity::class.java, intent).setup()
        controller.get().findViewById<View>(R.id.forward).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val vm = viewModel(controller.get())
        val data = checkNotNull(vm.currentLandscape)
        // A marker value to recognize the photo after restore.
        data.horizonLevel = 7

        // A configuration recreate keeps the ViewModelStore, hence the same view model.
        controller.recreate()
        assertSame(vm, viewModel(controller.get()))
        assertSame(data, vm.currentLandscape)
        assertEquals(Screen.ERASER_CHOICE, controller.get().getNavigator().screen)

        // The process is gone: the photo and a running save come back from the parcelled state.
        val state = Bundle()
        controller.saveInstanceState(state)
        // A round trip through a Parcel turns the bundle into bytes and back, so only what was
        // written survives. The test class loader resolves the app's classes when reading.
        val parcel = Parcel.obtain()
        parcel.writeBundle(state)
        parcel.setDataPosition(0)
        val restored = checkNotNull(parcel.readBundle(javaClass.classLoader))
        parcel.recycle()
        // Marks a save as running when the process died.
        restored.putBoolean("extra_is_saving", true)
        controller.pause().stop().destroy()
        // After destroy the old view model no longer holds an onScreenChange callback.
        assertNull(vm.onScreenChange)

        // setup(restored) hands the bundle to onCreate as saved state.
        val again = Robolectric.buildActivity(SkyEraserActivity::class.java, intent).setup(restored).get()
        val vm2 = viewModel(again)
        assertNotSame(vm, vm2)
        assertEquals(7, vm2.currentLandscape!!.horizonLevel)
        waitFor { again.isFinishing }
        val folder = File(RuntimeEnvironment.getApplication().filesDir, "landscapes/my/Landscape 1")
        assertEquals(folder.path, shadowOf(again).resultIntent.data!!.path)
        // Sorted because File.list gives no order.
        assertEquals(listOf("manifest.json", "mask.png", "photo.jpg"), folder.list()!!.sorted())
    }
}
