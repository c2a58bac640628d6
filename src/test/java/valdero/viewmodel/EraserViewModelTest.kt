/*
 * Drives EraserViewModel through screen navigation, saving, cancelling and undo, and records its
 * callbacks in the results and errors lists. Saving is asynchronous: save() sets the current
 * landscape, calls saveLandscape and waits for a result before the test reads anything. Files go
 * to the MY landscape storage folder. The tests check folder names, manifest fields, the
 * savedAuthorLandscapeCounter preference and the landscape's local path.
 */
package valdero.viewmodel

import android.os.Looper
import app.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.host.Host
import yo.host.prefs.store.PreferenceStore
import yo.host.ui.landscape.LandscapeStorage
import yo.host.waitFor
import yo.lib.gl.stage.landscape.LandscapeManifest
import yo.valdero.core.PhotoData
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EraserViewModelTest {
    /**
     * Holds each save outcome in arrival order: true on success, false on a failed or cancelled
     * save.
     */
    private val results = ArrayList<Boolean>()
    private val errors = ArrayList<String>()
    /**
     * The listeners are set once, at construction, so every callback in a test lands in the same
     * two lists.
     */
    private val vm = EraserViewModel().also { vm ->
        vm.onSaveResult = { results.add(it) }
        vm.onError = { errors.add(it.message) }
    }

    private fun photo() = PhotoData.fromFile("stubs/data/editor/photo.jpg", "stubs/data/editor/mask.png")

    /**
     * The user's own landscape folder. checkNotNull fails the test at once if storage gives none.
     */
    private fun myFolder() = checkNotNull(Host.geti().landscapeManager.storage.getFolder(LandscapeStorage.FolderType.MY))

    private fun manifest(folder: File) = LandscapeManifest.fromJson(File(folder, "manifest.json").readText())

    private fun save(data: PhotoData) {
        vm.currentLandscape = data
        vm.saveLandscape()
        // This only waits for a non-empty list. A later call in the same test therefore returns at
        // once if a result is already there.
        waitFor { results.isNotEmpty() }
    }

    @Test
    fun forwardMovesThroughTheScreens() {
        val next = ArrayList<Screen>()
        vm.onScreenNext = { next.add(it) }
        // Each forward click reports the screen that follows: ROTATE to ERASER_CHOICE,
        // ERASER_CHOICE to SKY_EDITOR, SKY_EDITOR to HORIZON_LEVEL, HORIZON_LEVEL to CROP, and
        // OUTLINE back to HORIZON_LEVEL.
        listOf(Screen.ROTATE, Screen.ERASER_CHOICE, Screen.SKY_EDITOR, Screen.HORIZON_LEVEL, Screen.OUTLINE).forEach { vm.onForwardClick(it) }
        assertEquals(listOf(Screen.ERASER_CHOICE, Screen.SKY_EDITOR, Screen.HORIZON_LEVEL, Screen.CROP, Screen.HORIZON_LEVEL), next)
        // CROP has no forward screen, so the view model rejects it with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { vm.onForwardClick(Screen.CROP) }
    }

    @Test
    fun newPhotoIsSavedUnderTheFirstFreeNameAndBumpsTheCounter() {
        // Taking the name "Landscape 1" first forces the new save onto "Landscape 2".
        File(myFolder(), "Landscape 1").mkdirs()
        val data = photo()
        val saving = ArrayList<Boolean>()
        vm.saving.onChange.add { it: Boolean -> saving.add(it) }
        save(data)
        assertEquals(listOf(true), results)
        // The saving flag turns true when the save starts and false when it ends, once each.
        assertEquals(listOf(true, false), saving)
        val folder = File(myFolder(), "Landscape 2")
        // The new folder holds exactly the manifest, mask and photo files.
        assertEquals(listOf("manifest.json", "mask.png", "photo.jpg"), folder.list()!!.sorted())
        assertEquals("Landscape 2", manifest(folder).name)
        assertEquals("picture", manifest(folder).type)
        // The counter ends at 2, the number in the chosen name, even though only one save
        // happened.
        assertEquals(2L, PreferenceStore.getLong("savedAuthorLandscapeCounter", 0L))
        assertEquals(folder.path, data.landscapeInfo.localPath)
        // After saving, the data points at its new folder and no longer counts as a new photo.
        assertFalse(data.isNewPhoto())
    }

    @Test
    fun existingPhotoIsSavedInPlace() {
        val folder = File(myFolder(), "Lake").apply { mkdirs() }
        File(folder, "photo.jpg").writeText("old")
        val data = photo()
        // An existing local path makes the save write into that folder instead of creating a new
        // one.
        data.landscapeInfo.localPath = folder.path
        data.landscapeInfo.manifest.name = "Lake"
        data.landscapeInfo.defaultView.manifest.setHorizonLevel(30)
        save(data)
        assertEquals(listOf(true), results)
        // No second folder appears beside Lake.
        assertEquals(listOf("Lake"), myFolder().list()!!.toList())
        assertEquals(30, manifest(folder).defaultView.horizonLevel)
        // The placeholder photo.jpg has been overwritten. Its first byte is now 0xFF, the byte a
        // JPEG file starts with, while the "old" text started with 'o'.
        assertEquals(0xFF.toByte(), File(folder, "photo.jpg").readBytes()[0])
        // Saving in place leaves the author counter untouched.
        assertEquals(0L, PreferenceStore.getLong("savedAuthorLandscapeCounter", 0L))
    }

    @Test
    fun storageWithNoRoomReportsAnErrorAndSavesNothing() {
        // The landscapes folder can not be made: a file stands in its place.
        val root = File(RuntimeEnvironment.getApplication().filesDir, "landscapes")
        root.writeText("")
        val saving = ArrayList<Boolean>()
        vm.saving.onChange.add { it: Boolean -> saving.add(it) }
        vm.currentLandscape = photo()
        vm.saveLandscape()
        // With the storage check on, the failure is reported before saveLandscape returns, so no
        // wait is needed. The saving flag never turned true.
        assertEquals(listOf(false), results)
        assertTrue(errors.single(), errors.single().contains("storageAvailable=false"))
        assertTrue(saving.isEmpty())
        assertFalse(vm.isSaving)
        // Without the check, the save itself finds no folder and fails.
        AppConfig.checkStorage = false
        // The finally block puts the global flag back, so later tests run with the storage check
        // again.
        try {
            save(photo())
        } finally {
            AppConfig.checkStorage = true
        }
        assertEquals(listOf(false, false), results)
        assertEquals(2, errors.size)
        // The file blocking the folder is left as it was.
        assertTrue(root.isFile)
    }

    @Test
    fun cancelStopsARunningSave() {
        val data = photo()
        vm.currentLandscape = data
        // There is no wait here, so the save is still running when it is cancelled.
        vm.saveLandscape()
        assertTrue(vm.isSaving)
        vm.cancelSave()
        // Cancelling reports a failed save but no error, and clears the photo of the data that was
        // being saved.
        assertEquals(listOf(false), results)
        assertTrue(errors.isEmpty())
        assertFalse(vm.isSaving)
        assertNull(data.photo)
        // About half a second of idling gives any leftover background work time to run. The empty
        // folder afterwards shows nothing was written late.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf<String>(), myFolder().list()!!.toList())
        assertEquals(0L, PreferenceStore.getLong("savedAuthorLandscapeCounter", 0L))
    }

    @Test
    fun undoRestoresTheBackup() {
        val data = photo()
        data.landscapeInfo.defaultView.manifest.setWantSky(false)
        vm.currentLandscape = data
        val changes = ArrayList<Screen>()
        vm.onScreenChange = { changes.add(it) }
        // Going to the welcome screen replaces the current landscape with a separate copy whose id
        // is "#temp", while the original's photo stays usable. With wantSky off, the screen
        // reported is ERASER_CHOICE.
        vm.navigateToWelcome()
        val copy = checkNotNull(vm.currentLandscape)
        assertNotSame(data, copy)
        assertEquals("#temp", copy.landscapeInfo.id)
        assertEquals(64, copy.photo.width)
        assertFalse(data.photo.isRecycled)
        assertEquals(listOf(Screen.ERASER_CHOICE), changes)
        // Undo puts the original object back and clears the copy's photo, and the original bitmap
        // is still not recycled.
        vm.undoLandscape()
        assertSame(data, vm.currentLandscape)
        assertNull(copy.photo)
        assertFalse(data.photo.isRecycled)
    }
}
