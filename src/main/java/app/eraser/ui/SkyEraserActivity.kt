package app.eraser.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import valdero.viewmodel.EraserViewModel
import valdero.viewmodel.Screen
import valdero.fragments.ValdeRoBaseFragment
import valdero.navigation.EditorNavigator
import yo.app.R
import yo.lib.gl.stage.landscape.LandscapeManifest
import yo.valdero.core.PhotoData
import java.io.File

/**
 * The photo editor: holds the drawer (drawer_view, nav_view) and the screens' container
 * (sky_eraser_fragment_container). The photo comes as the PhotoData extra "extra_photo_data", or as a
 * picture file path "photoPath" (with mask.png beside it when there is one; with manifest.json beside it,
 * the folder is an existing landscape, opened at the sky edge screen). The screens' controls go through
 * getNavigator() to EraserViewModel, and the view model's onScreenNext / onScreenChange show the screens
 * through EraserFragmentNavigator; a finished save ends the editor with the landscape's folder as its
 * result, back during a save cancels it. The view model lives across restarts of the activity; after the
 * process was gone, the photo and a save that was running come back from the saved state.
 */
class SkyEraserActivity : AppCompatActivity(), EditorNavigator.Owner {
    private val navigator = EditorNavigator(this)
    private lateinit var viewModel: EraserViewModel
    private val onSaving = { saving: Boolean ->
        (supportFragmentManager.findFragmentById(R.id.sky_eraser_fragment_container) as? ValdeRoBaseFragment)?.run { if (saving) showProgress() else hideProgress() }
        Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sky_eraser_activity)
        viewModel = ViewModelProvider(this).get(EraserViewModel::class.java)
        if (viewModel.currentLandscape == null) {
            viewModel.currentLandscape = savedInstanceState?.getParcelable(EXTRA_PHOTO_DATA)
                ?: intent.getParcelableExtra(EXTRA_PHOTO_DATA)
                ?: intent.getStringExtra("photoPath")?.let { PhotoData.fromFile(it, File(File(it).parentFile, "mask.png").path) }
                    ?.also { openLandscapeFolder(it) }
        }
        viewModel.onViewCreated(intent.extras ?: Bundle())
        viewModel.onScreenNext = { open(it) }
        viewModel.onScreenChange = { open(it) }
        viewModel.onBackAction = { back() }
        viewModel.onCancelAction = {
            viewModel.cancelSave()
            finish()
        }
        viewModel.onError = { Toast.makeText(this, it.message, Toast.LENGTH_LONG).show() }
        viewModel.onSaveResult = { success -> if (success) onSaved() }
        viewModel.saving.onChange.add(onSaving)
        val photo = viewModel.currentLandscape
        when {
            savedInstanceState != null -> Unit
            photo != null && !photo.isNewPhoto() && photo.hasSky() -> viewModel.openOutline()
            else -> viewModel.openRotate()
        }
        if (savedInstanceState?.getBoolean("extra_is_saving") == true && !viewModel.isSaving) {
            viewModel.saveLandscape()
        }
    }

    override fun getNavigator(): EditorNavigator = navigator

    /** A photo whose folder holds a manifest is that saved landscape's. */
    private fun openLandscapeFolder(photo: PhotoData) {
        val folder = File(checkNotNull(photo.photoUri.path)).parentFile
        val manifest = File(folder, "manifest.json").takeIf { it.isFile } ?: return
        photo.landscapeInfo.localPath = folder.path
        photo.landscapeInfo.manifest = LandscapeManifest.fromJson(manifest.readText())
    }

    /** Shows the screen; the first one opens in the empty container, the others take the shown one's place on the back stack. */
    private fun open(screen: Screen) {
        val fm = supportFragmentManager
        val first = fm.findFragmentById(R.id.sky_eraser_fragment_container) == null
        when (screen) {
            Screen.ROTATE -> EraserFragmentNavigator.showDefaultFragment(fm, !first)
            Screen.ERASER_CHOICE -> EraserFragmentNavigator.showDefaultFragment(fm, true)
            Screen.OUTLINE -> EraserFragmentNavigator.showBlurPreview(fm, !first, !first, true, first)
            Screen.SKY_EDITOR -> if (navigator.screen == Screen.CROP) EraserFragmentNavigator.openPanel(fm, true, true, true) else EraserFragmentNavigator.openEditor(fm, true, true)
            Screen.HORIZON_LEVEL -> EraserFragmentNavigator.showHorizonLevel(fm, true)
            Screen.CROP -> EraserFragmentNavigator.showCrop(fm, true, true, true)
            Screen.PROPERTIES -> EraserFragmentNavigator.openPage(fm, true)
        }
    }

    /** Back to the screen before, leaving the copy the sky editor or the eraser choice worked on; from the first screen, out of the editor. */
    private fun back() {
        if (supportFragmentManager.backStackEntryCount == 0) return finish()
        if (navigator.screen == Screen.SKY_EDITOR || navigator.screen == Screen.ERASER_CHOICE) viewModel.undoLandscape()
        supportFragmentManager.popBackStack()
    }

    private fun onSaved() {
        val folder = File(checkNotNull(viewModel.currentLandscape?.landscapeInfo?.localPath))
        setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(folder)))
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (viewModel.isSaving) return viewModel.onCancelClick()
        val screen = supportFragmentManager.findFragmentById(R.id.sky_eraser_fragment_container)
        if (screen is ValdeRoBaseFragment && screen.onBackPressed()) return
        viewModel.onBackPressed()
    }

    override fun onDestroy() {
        viewModel.saving.onChange.remove(onSaving)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveInstanceState(outState, true)
    }

    companion object {
        const val EXTRA_PHOTO_DATA = "extra_photo_data"
    }
}
