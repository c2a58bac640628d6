package app.eraser.ui

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import rs.lib.mp.locale.Translator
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
 * (sky_eraser_fragment_container), and follows EraserViewModel through the screens to the save.
 * The photo comes as the PhotoData extra "extra_photo_data", or as a picture file path "photoPath"
 * (with mask.png beside it when there is one; with manifest.json beside it, the folder is an existing
 * landscape, opened at the sky edge screen). Each screen is shown through EraserFragmentNavigator,
 * the screens move on through getNavigator(), and back goes to the screen first. The view model lives across restarts of the activity;
 * after the process was gone, the photo and a save that was running come back from the saved state.
 */
class SkyEraserActivity : AppCompatActivity(), EditorNavigator.Owner {
    private val navigator = EditorNavigator(this)
    private lateinit var viewModel: EraserViewModel
    private lateinit var statusView: TextView
    private lateinit var forwardButton: Button
    private var screen: Screen? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sky_eraser_activity)
        statusView = findViewById(R.id.status)
        forwardButton = findViewById(R.id.forward)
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
        viewModel.onBackAction = { finish() }
        viewModel.onCancelAction = {
            viewModel.cancelSave()
            finish()
        }
        viewModel.onError = { statusView.text = it.message }
        viewModel.onSaveResult = { success -> if (success) onSaved() }
        viewModel.saving.onChange.add { saving: Boolean -> if (saving) statusView.text = Translator.translate("Saving...") }
        forwardButton.text = Translator.translate("Next")
        forwardButton.setOnClickListener { screen?.let { viewModel.onForwardClick(it) } }
        findViewById<Button>(R.id.accept).apply {
            text = Translator.translate("Save")
            setOnClickListener { viewModel.saveLandscape() }
        }
        val savedScreen = savedInstanceState?.getString(EXTRA_SCREEN)
        val photo = viewModel.currentLandscape
        when {
            savedScreen != null -> show(Screen.valueOf(savedScreen))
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

    /** Shows the screen through the navigator; the screens the editor has no own page for share the first one. */
    private fun open(screen: Screen) {
        show(screen)
        val fm = supportFragmentManager
        when (screen) {
            Screen.OUTLINE -> EraserFragmentNavigator.showBlurPreview(fm, false, false, true, true)
            Screen.SKY_EDITOR -> navigator.openEdit()
            Screen.HORIZON_LEVEL -> navigator.openHorizon()
            Screen.CROP -> navigator.openCrop()
            Screen.PROPERTIES -> navigator.openProperties()
            else -> if (fm.fragments.isEmpty()) EraserFragmentNavigator.showDefaultFragment(fm, false)
        }
    }

    private fun show(screen: Screen) {
        this.screen = screen
        forwardButton.isEnabled = screen != Screen.CROP && screen != Screen.PROPERTIES
        statusView.text = "${Translator.translate("Screen")}: $screen"
    }

    private fun onSaved() {
        val folder = File(checkNotNull(viewModel.currentLandscape?.landscapeInfo?.localPath))
        statusView.text = "${Translator.translate("Saved")}: $folder ${folder.list()?.sorted()}"
        setResult(Activity.RESULT_OK)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val screen = supportFragmentManager.findFragmentById(R.id.sky_eraser_fragment_container)
        if (screen is ValdeRoBaseFragment && screen.onBackPressed()) return
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else if (!viewModel.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveInstanceState(outState, true)
        outState.putString(EXTRA_SCREEN, screen?.name)
    }

    companion object {
        const val EXTRA_PHOTO_DATA = "extra_photo_data"
        private const val EXTRA_SCREEN = "screen"
    }
}
