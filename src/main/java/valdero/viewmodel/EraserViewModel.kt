/*
 * A ViewModel that drives a photo-landscape editing flow: it maps a source screen to the next one,
 * holds the landscape being edited plus one earlier landscape, and runs the save. The view sets
 * the callback fields and receives navigation, back, cancel, error and save-result signals through
 * them. onCleared nulls those callbacks and disposes the landscapes. Saving builds a TaskGroup.
 * For a new photo, FindAvailableLandscapeName runs first, and its finish handler appends a
 * SaveLandscapeTask to the same group; an existing photo is saved directly. onViewCreated supplies
 * the arguments that decide whether the save removes its source.
 */
package valdero.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import app.config.AppConfig
import rs.lib.mp.Environment
import rs.lib.mp.ErrorReporter
import rs.lib.mp.event.Event
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.locale.Translator
import rs.lib.mp.Logger
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.TaskGroup
import yo.host.Host
import yo.host.prefs.store.PreferenceStore
import yo.host.ui.landscape.LandscapeStorage
import yo.host.ui.landscape.common.model.ErrorMessage
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.LandscapeManifest
import yo.valdero.core.PhotoData
import yo.valdero.core.SaveLandscapeTask

class EraserViewModel : ViewModel() {
    @JvmField
    var currentLandscape: PhotoData? = null
    @JvmField
    var onScreenNext: ((Screen) -> Unit)? = null
    @JvmField
    var onScreenChange: ((Screen) -> Unit)? = null

    @JvmField
    var onBackAction: (() -> Unit)? = null
    @JvmField
    var onCancelAction: (() -> Unit)? = null
    @JvmField
    var onError: ((ErrorMessage) -> Unit)? = null
    @JvmField
    var onSaveResult: ((Boolean) -> Unit)? = null

    /**
     * Set by backupLandscape to the landscape that was current before the temp copy replaced it;
     * disposed in onCleared.
     */
    private var previousLandscape: PhotoData? = null

    /**
     * Queue with save task. Is null if saving is not in process.
     */
    private var saveQueue: TaskGroup? = null
    /**
     * Starts as an empty Bundle, so if onViewCreated never ran the remove-source lookup falls back
     * to false.
     */
    private var viewArguments: Bundle = Bundle()
    /**
     * Observable save flag: set true just before the queue starts and false in the queue's finish
     * handler.
     */
    @JvmField
    val saving = ObservableValue(false)

    /**
     * Derived from saveQueue rather than saving, so it also turns false when cancelSave's handler
     * clears the queue.
     */
    val isSaving: Boolean
        get() = saveQueue != null

    /**
     * Runs when the name search finishes. If a name was found, it is written into the manifest and
     * a SaveLandscapeTask is appended to the still-running queue, so the save follows the search
     * in the same group. A null name adds nothing, and the queue finishes with only the search.
     * The task's counter is persisted under savedAuthorLandscapeCounter only if the save succeeds.
     */
    private val onTaskFinish: (Event?) -> Unit = { event: Event? ->
        val task = (event as TaskEvent).task as FindAvailableLandscapeName
        Logger.debug("EraserViewModel", "onFindLandscapeNameFinish: name=${task.name}")
        task.name?.let { name ->
            val counter = task.counter

            // The appended task needs the queue created by saveLandscape; checkNotNull throws if
            // it is already gone.
            checkNotNull(saveQueue)
            val photoData = checkNotNull(currentLandscape)
            photoData.landscapeInfo.manifest.name = name
            val saveTask = SaveLandscapeTask(photoData, name)
            saveTask.removeSource = viewArguments.getBoolean("param_remove_source", false)
            saveTask.onFinishSignal.add { _: Event? ->
                if (saveTask.isSuccess()) {
                    PreferenceStore.putLong("savedAuthorLandscapeCounter", counter)
                }
            }
            saveQueue?.add(
                saveTask,
                false,
                "successive",
            )
        }
    }

    /**
     * With the callbacks nulled, any later signal from a running save invokes nothing.
     */
    override fun onCleared() {
        onScreenNext = null
        onScreenChange = null
        onBackAction = null
        onCancelAction = null
        onError = null
        onSaveResult = null
        saving.dispose()
        currentLandscape?.dispose()
        previousLandscape?.dispose()
    }

    fun onViewCreated(arguments: Bundle) {
        viewArguments = arguments
    }

    fun onForwardClick(sourceScreen: Screen) {
        Logger.info("EraserViewModel", "onForwardClick: $sourceScreen")
        navigateNext(sourceScreen)
    }

    fun onBackClick() {
        onBackAction?.invoke()
    }

    /**
     * Always reports the press as handled and routes it to the same back action as onBackClick and
     * onCloseClick.
     */
    fun onBackPressed(): Boolean = true.also {
        onBackAction?.invoke()
    }

    fun onCloseClick() {
        onBackAction?.invoke()
    }

    fun onCancelClick() {
        onCancelAction?.invoke()
    }

    /**
     * Forward order is ROTATE → ERASER_CHOICE → SKY_EDITOR → HORIZON_LEVEL → CROP, and OUTLINE
     * also leads to HORIZON_LEVEL. Any other source, such as CROP or PROPERTIES, throws
     * IllegalArgumentException.
     */
    private fun navigateNext(sourceScreen: Screen) {
        val destinationScreen = when (sourceScreen) {
            Screen.ROTATE -> Screen.ERASER_CHOICE
            Screen.ERASER_CHOICE -> Screen.SKY_EDITOR
            Screen.OUTLINE -> Screen.HORIZON_LEVEL
            Screen.SKY_EDITOR -> Screen.HORIZON_LEVEL
            Screen.HORIZON_LEVEL -> Screen.CROP
            else -> throw IllegalArgumentException("No next screen for $sourceScreen")
        }
        onScreenNext?.invoke(destinationScreen)
    }

    /**
     * Checks only when AppConfig.checkStorage is set and returns true otherwise. If the MY folder
     * is missing, it records the stored folder URI and the storage flag with ErrorReporter and
     * logs an exception outside debug builds. It then reports the error through onError and
     * returns false.
     */
    private fun isStorageAvailable(): Boolean {
        if (AppConfig.checkStorage) {
            val host = Host.geti()
            val local = host.landscapeManager.storage
            val storage = local.getFolder(LandscapeStorage.FolderType.MY)
            if (storage == null) {
                val storageUri = PreferenceStore.getUri("storageYoWindowFolder")
                val storageString = storageUri?.toString() ?: ""
                ErrorReporter.setString("storage", storageString)
                ErrorReporter.setBoolean("storageAvailable", local.isStorageAvailable())
                val message =
                    "${Translator.translate("Error")}, storageAvailable=${local.isStorageAvailable()}, storage=$storageString"
                if (!Environment.isDebug) {
                    ErrorReporter.logException(RuntimeException(message))
                }
                onError?.invoke(ErrorMessage(message, true))
                return false
            }
        }
        return true
    }

    /**
     * Throws if a queue already exists. If storage fails, it reports false through onSaveResult
     * without touching saving.
     */
    fun saveLandscape() {
        Logger.info("EraserViewModel", "saveLandscape")
        if (saveQueue != null) {
            throw IllegalStateException("Save task already running")
        }

        if (!isStorageAvailable()) {
            onSaveResult?.invoke(false)
            return
        }

        val photoData =
            currentLandscape ?: throw IllegalStateException("Required value was null.")

        saving.set(true)

        TaskGroup().also { q ->
            if (photoData.isNewPhoto()) {
                val findNameTask = FindAvailableLandscapeName().also {
                    it.onFinishSignal.add(onTaskFinish)
                }
                q.add(findNameTask, false, "successive")
            } else {
                q.add(SaveLandscapeTask(photoData, null))
            }
        }.also { q ->
            saveQueue = q
            // Clears the queue and the flag, and reports a generic error only when the queue
            // neither succeeded nor was cancelled. It then passes q.isSuccess() to onSaveResult in
            // every case, cancellation included.
            q.onFinishSignal.add { _: Event? ->
                Logger.debug("EraserViewModel", "saveLandscape: success=${q.isSuccess()}")
                saveQueue = null
                saving.set(false)
                if (!q.isSuccess() && !q.isCancelled()) {
                    val message = Translator.translate("Error")
                    onError?.invoke(ErrorMessage(message, true))
                }
                onSaveResult?.invoke(q.isSuccess())
            }
        }.start()
    }

    /**
     * Does nothing when no save is running. The handler is registered before cancel() so it is
     * attached before the queue can finish.
     */
    fun cancelSave() {
        // Stops the queue. The landscape is released once the queue has finished.
        saveQueue?.onFinishSignal?.add {
            currentLandscape?.dispose()
            saveQueue = null
        }
        saveQueue?.cancel()
    }

    /**
     * With requiresBackup, the landscape is flagged before being written; extra_is_saving records
     * whether a queue is active at this moment.
     */
    fun saveInstanceState(outState: Bundle, requiresBackup: Boolean) {
        Logger.debug("EraserViewModel", "onSaveInstanceState: requiresBackup=%b", requiresBackup)
        if (requiresBackup) {
            currentLandscape?.requiresBackup = true
        }
        outState.putParcelable("extra_photo_data", currentLandscape)
        outState.putBoolean("extra_is_saving", isSaving)
    }

    /**
     * Swaps in the current landscape's backup and disposes the current one; with no landscape or
     * no backup, nothing changes.
     */
    fun undoLandscape() {
        currentLandscape?.let {
            val backupPhotoData = it.backup
            if (backupPhotoData != null) {
                it.dispose()
                currentLandscape = backupPhotoData
            }
        }
    }

    /**
     * For an auto-masked sky, the landscape is prepared for editing and replaced by a temp copy
     * carrying its rotation, photo URI, bitmap, horizon level and crop. Navigation happens only
     * when a landscape exists.
     */
    fun navigateToEdit() {
        Logger.debug("EraserViewModel", "onNavigateToEdit")
        currentLandscape?.let { photoData ->
            if (photoData.landscapeInfo.defaultView.manifest.wasSkyAutoMasked) {
                photoData.prepareForEdit()
                currentLandscape = createTempCopy(photoData).apply {
                    rotation = photoData.rotation
                    photoUri = photoData.photoUri
                    bitmap = photoData.bitmap
                    horizonLevel = photoData.horizonLevel
                    cropRect = photoData.cropRect
                }
            }
            onScreenChange?.invoke(Screen.SKY_EDITOR)
        }
    }

    fun navigateToWelcome() {
        Logger.debug("EraserViewModel", "onNavigateToWelcome")
        // check throws IllegalStateException if the manifest wants sky. Otherwise the landscape is
        // backed up, and ERASER_CHOICE is shown with a temp copy as current.
        currentLandscape?.let { photoData ->
            check(!photoData.landscapeInfo.defaultView.manifest.wantSky())
            backupLandscape()
            onScreenChange?.invoke(Screen.ERASER_CHOICE)
        }
    }

    /**
     * also() returns currentData, so previousLandscape receives the old object while the block
     * reassigns currentLandscape to its copy.
     */
    private fun backupLandscape() {
        currentLandscape?.let { currentData ->
            previousLandscape = currentData.also {
                currentLandscape = createTempCopy(it)
            }
        }
    }

    fun navigateToCrop() {
        Logger.debug("EraserViewModel", "onNavigateToCrop")
        onScreenChange?.invoke(Screen.CROP)
    }

    fun navigateToHorizon() {
        Logger.debug("EraserViewModel", "onNavigateToHorizon")
        onScreenChange?.invoke(Screen.HORIZON_LEVEL)
    }

    fun navigateToProps() {
        Logger.debug("EraserViewModel", "onNavigateToProps")
        onScreenChange?.invoke(Screen.PROPERTIES)
    }

    fun openOutline() {
        onScreenNext?.invoke(Screen.OUTLINE)
    }

    fun openCrop() {
        onScreenNext?.invoke(Screen.CROP)
    }

    fun openRotate() {
        onScreenNext?.invoke(Screen.ROTATE)
    }

    companion object Factory {
        /**
         * The copy gets a fresh LandscapeInfo built from "#temp" with a manifest of type
         * "picture"; the source is handed to PhotoData as its second argument.
         */
        fun createTempCopy(sourceLandscape: PhotoData): PhotoData {
            val landscapeInfo = LandscapeInfo("#temp").also {
                it.manifest = LandscapeManifest().also { landscapeManifest ->
                    landscapeManifest.type = "picture"
                }
            }
            return PhotoData(landscapeInfo, sourceLandscape)
        }
    }
}
