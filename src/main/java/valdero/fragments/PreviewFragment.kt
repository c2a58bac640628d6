/*
 * Shows an editor photo over a live GL sky landscape in one of four modes (preview, horizon level,
 * crop, blur), and hands the user's edits on to the editor navigator. initViews builds a
 * PreviewGlView and a composite load task. The surface-created callback selects a location, builds
 * the moment model, adds a texture task and then marks the preload done. When the composite
 * finishes, initGlLandscape runs on the renderer thread and builds the sky landscape.
 * onPhotoDataLoaded composes the per-mode bitmap, and horizon changes from PreviewPhotoView go
 * both to the photo manifest and, on the landscape thread, to the sky. A destroyed flag stops the
 * surface, load-finish and landscape-load callbacks after onDestroyView.
 */
package valdero.fragments

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.LightingColorFilter
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.core.view.ViewCompat
import rs.lib.mp.ErrorReporter
import rs.lib.mp.AppContext
import rs.lib.mp.RsRunnable
import rs.lib.mp.analytics.Analytics
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.locale.Strings
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.ManualTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.time.TimeUtil
import rs.lib.util.Assert
import core.base.android.ui.view.ViewUtils
import valdero.PreviewGlView
import valdero.graphics.PreviewComposer
import valdero.loader.HorizonLevelLoader
import rs.lib.mp.Logger
import valdero.navigation.EditorStep
import valdero.ui.ViewAnimator
import yo.app.R
import yo.host.Host
import yo.lib.gl.stage.LandscapeHost
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.mp.gl.core.GlLibrary
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.utils.BlurUtil
import yo.valdero.core.PhotoData
import yo.valdero.ui.view.PreviewPhotoView

/**
 * Subclasses supply applyChanges and onPhotoDataApplied; the fragment itself is the photo view's
 * horizon-level and resize listener.
 */
abstract class PreviewFragment(name: String) : ValdeRoBaseFragment(name), PreviewPhotoView.HorizonLevelListener, PreviewPhotoView.ResizeListener {
    /**
     * Blur util. Dispose should be called when done.
     */
    private var blurUtil: BlurUtil? = null

    /**
     * Set in onPhotoDataLoaded only when the manifest gives a non-NaN radius; while null,
     * makePreviewBitmap composes with the unblurred mask.
     */
    private var maskBlurParams: BlurParams? = null
    /**
     * Must be set before onViewCreated, because initViews, onViewCreated and guideSection read it
     * to choose layout, listeners and menus.
     */
    var mode = Mode.MODE_PREVIEW
    /**
     * Groups preloadTask, bitmapLoadTask and the core texture task; its finish callback triggers
     * initGlLandscape through loadFinishListener.
     */
    private var loadTasks: CompositeTask? = null
    /**
     * Marked done by setupMomentModel only after the moment model exists and the texture task has
     * been added.
     */
    private var preloadTask: ManualTask? = null
    /**
     * Started in initViews and finished by the first showPreview call, so the composite waits
     * until a photo has been shown.
     */
    private var bitmapLoadTask: ManualTask? = null
    /**
     * Set false in onCreateView and true in onDestroyView; callbacks that arrive after the view is
     * gone check it and return.
     */
    private var destroyed = false

    private var container: View? = null
    /**
     * True once initGlLandscape has created landscapeHost; onDestroyView disposes the landscape
     * objects only then, and the horizon loader hides the splash only then.
     */
    private var landscapeReady = false

    /**
     * Bitmap shown in the preview view.
     */
    private var previewBitmap: Bitmap? = null
    private var gestureDetector: GestureDetector? = null
    /**
     * Starts at -1. On the first scroll, -1 plus a delta of -0.5 gives -1.5; % 24 keeps -1.5,
     * adding 24 gives 22.5, and the final % 24 leaves 22.5.
     */
    private var localHour = -1f
    /**
     * Set to width / 24 from the preview bitmap in showPreview, or from the crop container in crop
     * mode.
     */
    private var pixelsPerHour = 0f
    private var glReady = false
    /**
     * 0 means no result menu has been chosen yet, so onCreateOptionsMenu falls back to the crop
     * controller's menu or the empty menu.
     */
    private var resultMenuId = 0
    /**
     * Set by onBackPressed for a photo without sky whose horizon was moved; onClose then cancels
     * the step instead of finishing it.
     */
    private var skyForwardOnly = false
    /**
     * True while HorizonLevelLoader is running; onPreloadFinish and showPreview leave the splash
     * up until it clears.
     */
    private var loaderPending = false
    private var splashView: View? = null
    /**
     * Scratch (x, y) pair reused to map a bitmap point through the photo matrix.
     */
    private val pointBuffer = FloatArray(2)
    /**
     * Lets onClose finish the crop step after an explicit accept even when nothing was saved.
     */
    private var acceptRequested = false
    private var locationManager = Host.geti().model.locationManager
    /**
     * Assigned in surfaceListener, so anything reading it before the GL surface exists throws.
     */
    private lateinit var location: Location
    /**
     * Assigned in setupMomentModel; initGlLandscape and onDestroyView depend on it.
     */
    private lateinit var momentModel: MomentModel
    private lateinit var landscapeContext: LandscapeContext
    /**
     * Created in initGlLandscape; updateLandscapeHorizon reaches it through updateSkyHorizon,
     * which waits for glReady.
     */
    protected lateinit var landscapeHost: LandscapeHost
    private var cropController: CropViewController? = null
    private lateinit var previewView: PreviewPhotoView
    private lateinit var glView: PreviewGlView
    private var actionButton: Button? = null

    /**
     * First link of the startup chain: GL surface created, then location selected, then moment
     * model set up.
     */
    private val surfaceListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            Logger.debug(logTag, "onEvent: onSurfaceCreated")
            if (destroyed) return
            location = Location(locationManager, "valdeRoPreview")
            // The selection is posted to the main thread, so destroyed is checked again when the
            // post runs.
            AppContext.mainThreadController.post {
                if (destroyed) return@post
                location.select("2640729", object : RsRunnable() {
                    override fun run() {
                        if (destroyed) return
                        setupMomentModel()
                    }
                })
            }
        }
    }

    /**
     * Runs when every task in loadTasks is done, and moves the landscape setup onto the renderer
     * thread where the stage lives.
     */
    private val loadFinishListener = object : Task.Callback {
        override fun onFinish(event: TaskEvent) {
            if (destroyed) return
            glView.renderer.threadController.queueEvent {
                onPreloadFinish()
                // glReady becomes true inside onPreloadFinish, so this sky update is the first one
                // that can reach the landscape.
                updateSkyHorizon()
            }
        }
    }

    /**
     * Kept as a field so onDestroyView can remove the same handler it added to stage.onResize.
     */
    private val resizeHandler: (Any?) -> Unit = { updateGlBounds() }

    /**
     * Without a detector the touch is not consumed and passes on.
     */
    private val touchListener = View.OnTouchListener { _, event ->
        gestureDetector?.onTouchEvent(event) ?: false
    }

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            hideGuide()
            // GestureDetector reports distanceX as previous minus current X, so dragging right
            // gives a negative distance and a positive hour step. pixelsPerHour is
            // (width / 24); at width 1200 it is 50, so a 100 px drag right adds 2 hours and a
            // full-width drag spans the whole day.
            val hourDelta = -distanceX / pixelsPerHour
            val hoursInDay = 24
            // keep the hour within [0, 24)
            localHour = ((localHour + hourDelta) % hoursInDay + hoursInDay) % hoursInDay
            // The hour is applied on the landscape thread. The resulting light color goes back to
            // the UI thread as a multiply-only filter (add 0), which tints the photo to the sky's
            // light.
            landscapeHost.threadController.queueEvent {
                val context = landscapeHost.context
                val momentModel = context.momentModel
                context.moment.setLocalRealHour(localHour)
                momentModel.apply()
                context.apply()
                val color = context.light.getColor()
                activity?.runOnUiThread {
                    val filter = LightingColorFilter(color, 0)
                    previewView.setColorFilter(filter)
                }
            }
            return true
        }

        // Returning true for the down event keeps the touch stream coming to the detector, so
        // later moves can be reported as scrolls.
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * Looked up on every access, and throws if the fragment has no view.
     */
    private val cropViewContainer: ViewGroup
        get() = checkNotNull(view).findViewById(R.id.crop_view_container)

    /**
     * Preview and blur share the preview guide; horizon level and every other mode use
     * guide_section.
     */
    private val guideSection: ViewGroup
        get() {
            val view = checkNotNull(this.view)
            return when (mode) {
                Mode.MODE_HORIZON_LEVEL -> view.findViewById(R.id.guide_section)
                Mode.MODE_PREVIEW -> view.findViewById(R.id.preview_guide_section)
                Mode.MODE_BLUR -> view.findViewById(R.id.preview_guide_section)
                else -> view.findViewById(R.id.guide_section)
            }
        }

    protected open fun applyChanges() {}

    protected open fun onPhotoDataApplied() {}

    /**
     * Horizon calls can arrive from the photo view before the GL landscape exists; they are
     * dropped until initGlLandscape sets glReady.
     */
    private fun updateSkyHorizon() {
        if (!glReady) {
            Logger.debug(logTag, "updateSkyHorizon: stage NOT loaded yet")
            return
        }
        updateLandscapeHorizon()
    }

    /**
     * Writes the level into the landscape's default view, invalidates and reapplies its info, then
     * re-lays it out. Callers run it on the landscape thread.
     */
    private fun applyHorizonLevel(landscape: Landscape, level: Int) {
        landscape.info?.let { it.getManifest().getDefaultView().setHorizonLevel(level) }
        landscape.info?.invalidateAll()
        landscape.info?.apply()
        landscape.layout()
    }

    /**
     * Returns the horizon's y in view pixels, or -1 to mean "skip". Preview mode maps the
     * horizonLevel argument, which defaults to the bitmap's height (its bottom edge), through the
     * photo matrix. Horizon mode uses the slider thumb position.
     */
    private fun getHorizonLevelPixel(): Int {
        return when {
            mode == Mode.MODE_PREVIEW -> {
                pointBuffer[0] = 0f
                // Throws if the fragment has no arguments or no preview bitmap yet.
                pointBuffer[1] = checkNotNull(arguments).getInt("horizonLevel", checkNotNull(previewBitmap).height).toFloat()
                previewView.photoMatrix.mapPoints(pointBuffer)
                pointBuffer[1].toInt()
            }
            mode == Mode.MODE_HORIZON_LEVEL -> previewView.thumbVerticalPosition.toInt()
            else -> -1
        }
    }

    /**
     * Runs on the renderer thread from loadFinishListener. It always builds the GL landscape, then
     * decides whether the splash can be hidden.
     */
    private fun onPreloadFinish() {
        Logger.debug(logTag, "glOnPreloadFinish")
        initGlLandscape()
        // Preview and crop always go on. Other modes go on only when a bitmap exists and no
        // horizon loader is pending; otherwise the loader's finish hides the splash.
        if (!(mode == Mode.MODE_PREVIEW || mode == Mode.MODE_CROP || previewBitmap != null && !loaderPending)) return

        // Progress, navigation and splash are view work, so they are queued to the main thread.
        AppContext.mainThreadController.queueEvent {
            hideProgress()
            // Outside crop mode, no bitmap after loading means there is nothing to show, and the
            // step is closed unless the fragment is already detached.
            if (previewBitmap == null && mode != Mode.MODE_CROP) {
                if (isDetached) return@queueEvent
                navigator.close()
                return@queueEvent
            }
            ViewAnimator.hide(splashView)
        }
    }

    private fun initViews(view: View) {
        // Reset because initGlLandscape will run again for the new GL view.
        glReady = false
        // A new view has no landscape yet; the last view's was disposed with it.
        landscapeReady = false
        splashView = view.findViewById(R.id.splash)
        Logger.debug(logTag, "init: mode=$mode")
        val applicationContext = context?.applicationContext
        val loadTasks = CompositeTask()
        // A fresh GL view is built for every fragment view, and onDestroyView removes it.
        glView = PreviewGlView(applicationContext)
        glView.onSurfaceCreated.add(surfaceListener)
        val mainContent = view.findViewById<View>(R.id.main_content) as ViewGroup
        if (mode == Mode.MODE_CROP) {
            // A 5 mm margin converted to pixels. The bottom margin instead leaves room for the
            // button height plus two content margins.
            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 5f, view.context.resources.displayMetrics).toInt()
            val layoutParams = mainContent.layoutParams as FrameLayout.LayoutParams
            layoutParams.leftMargin = margin
            layoutParams.rightMargin = margin
            layoutParams.topMargin = margin
            layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.blue_button_heght) + resources.getDimensionPixelSize(R.dimen.base_content_margin) * 2
            mainContent.layoutParams = layoutParams
        }
        mainContent.addView(glView)
        preloadTask = ManualTask()
        // preloadTask is the first child and stays open until setupMomentModel has added the
        // texture task.
        loadTasks.add(preloadTask!!)

        this.container = view.findViewById(R.id.container)
        previewView = view.findViewById<View>(R.id.preview_view) as PreviewPhotoView
        // From API 29, system gesture insets are passed to the photo view, and the window insets
        // are consumed.
        if (Build.VERSION.SDK_INT >= 29) {
            container?.setOnApplyWindowInsetsListener { _, windowInsets ->
                val insets = windowInsets.systemGestureInsets
                previewView.setInsets(insets)
                windowInsets.consumeSystemWindowInsets()
            }
        }

        bitmapLoadTask = ManualTask()
        bitmapLoadTask!!.setName("bitmapLoadTask")
        loadTasks.add(bitmapLoadTask!!)
        // Started at once so the composite cannot finish until showPreview calls done on it.
        bitmapLoadTask!!.start()

        if (mode == Mode.MODE_PREVIEW) {
            // A bitmap handed in earlier through setPreviewBitmap is displayed as soon as the view
            // exists.
            previewBitmap?.let { showPreview(it) }
        }

        when {
            // Time-of-day swiping is wired up only in preview and blur modes.
            mode == Mode.MODE_PREVIEW || mode == Mode.MODE_BLUR -> {
                gestureDetector = GestureDetector(applicationContext, gestureListener)
                container?.setOnTouchListener(touchListener)
                val cardView = view.findViewById<View>(R.id.card_view) as ViewGroup
                // remove the bottom margin of the card
                val layoutParams = cardView.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.setMargins(
                            layoutParams.leftMargin,
                            layoutParams.topMargin,
                            layoutParams.rightMargin, 0)
                    cardView.layoutParams = layoutParams
                }
            }
        }

        this.loadTasks = loadTasks
        loadTasks.onFinishCallback = loadFinishListener
        // Started after the preload and bitmap tasks are added. The texture task joins later,
        // before preloadTask is marked done.
        loadTasks.start()

        // setup action button
        val button = view.findViewById<View>(R.id.button) as Button
        actionButton = button
        // The shared button is shown only in horizon and blur modes; crop mode takes its button
        // from the crop layout in onViewCreated.
        ViewUtils.setVisible(button, mode == Mode.MODE_HORIZON_LEVEL || mode == Mode.MODE_BLUR)
        button.setOnClickListener {
            val photoData = photoData ?: return@setOnClickListener
            val defaultView = photoData.landscapeInfo.getManifest().getDefaultView()
            // Forwarding only makes sense when the photo has sky and its view wants sky; otherwise
            // the edit is accepted straight away.
            if (photoData.hasSky() && defaultView.wantSky()) {
                forwardPhoto()
            } else {
                acceptPhoto()
            }
        }
    }

    /**
     * A stage width of 0 means the stage is not sized yet, so the bounds are left unchanged until
     * the resize handler calls again.
     */
    private fun updateGlBounds() {
        val stage = glView.renderer.stage
        if (stage != null && stage.width != 0) {
            landscapeHost.setBounds(0f, 0f, stage.width.toFloat(), stage.height.toFloat())
        }
    }

    /**
     * Applies the horizon pixel to the sky landscape, hopping onto the landscape thread when
     * called from another thread.
     */
    private fun updateLandscapeHorizon() {
        val y = getHorizonLevelPixel()
        if (y < 0) return
        // The landscape is null until its load finishes; the load callback in initGlLandscape
        // calls this again then.
        val landscape = landscapeHost.landscape ?: return
        if (!landscapeHost.threadController.isCurrentThread()) {
            landscapeHost.threadController.queueEvent { applyHorizonLevel(landscape, y) }
        } else {
            applyHorizonLevel(landscape, y)
        }
    }

    private fun setupMomentModel() {
        momentModel = MomentModel(location, "Preview moment model")
        if (mode == Mode.MODE_HORIZON_LEVEL) {
            // Horizon mode shows today at the day's reference time of day. Without a reference
            // time the moment stays as it is; the textures still load.
            momentModel.getDay().getReferenceTime()?.let { referenceTime ->
                val timeOfDay = referenceTime.getTimeOfDay()
                // Start of today in the moment's time zone, plus the reference time of day.
                val time = TimeUtil.startOfDay(TimeUtil.now(momentModel.getMoment().timeZone)) + timeOfDay
                momentModel.getMoment().setLocalTime(time)
                momentModel.getMoment().apply()
            }
        }
        val coreTexturesRepo = GlLibrary.get().coreTexturesRepo
        val texturesTask = coreTexturesRepo.createLoadTask(glView.renderer)
        loadTasks?.add(texturesTask)
        // Posted so that preload completion comes after the texture task is in the composite.
        AppContext.mainThreadController.post { preloadTask?.done() }
    }

    private fun acceptPhoto() {
        // The crop is applied before hasChanges, which in crop mode asks the crop controller.
        cropController?.applyCrop()
        if (hasChanges()) {
            applyChanges()
        }
        acceptRequested = true
        completeEditing(false)
    }

    /**
     * Applies pending changes, then opens the next editor step for the current mode; preview mode
     * opens no step.
     */
    private fun forwardPhoto() {
        if (hasChanges()) {
            applyChanges()
        }
        if (mode == Mode.MODE_HORIZON_LEVEL) {
            navigator.openStep(EditorStep.HORIZON_LEVEL)
        } else if (mode == Mode.MODE_CROP) {
            cropController?.applyCrop()
            navigator.openStep(EditorStep.CROP)
        } else if (mode == Mode.MODE_BLUR) {
            navigator.openStep(EditorStep.OUTLINE)
        }
    }

    /**
     * Converts the view-space horizon to photo scale; a view level of 400 at scale 2.5 stores
     * 1000. The screen is refreshed only when applyToScreen is set.
     */
    private fun applyPhotoHorizon(applyToScreen: Boolean) {
        if (photoData != null) {
            val photoData = photoData
            val landscapeInfo = photoData.landscapeInfo
            val defaultView = landscapeInfo.getManifest().getDefaultView()
            defaultView.setHorizonLevel((previewView.horizonLevel * photoData.scale).toInt())
            if (applyToScreen) {
                landscapeInfo.invalidateAll()
                landscapeInfo.apply()
            }
        }
    }

    private fun showSwipeHint() {
        AppContext.mainThreadController.post {
            showGuide(guideSection, Strings.get("Swipe the screen to see weather changes over time"))
        }
    }

    /**
     * Runs on the renderer thread. It creates the landscape context and host on the stage, then
     * loads a separate sky landscape asynchronously.
     */
    private fun initGlLandscape() {
        // Set first so that onDestroyView disposes the host, moment model and location even if a
        // later step fails.
        landscapeReady = true
        val stage = glView.renderer.stage ?: throw IllegalStateException("Required value was null.")
        landscapeContext = LandscapeContext(glView.renderer, momentModel, null)
        landscapeHost = LandscapeHost(landscapeContext)
        stage.addChild(landscapeHost)
        // The sky behind the photo: a landscape of its own, so its horizon is not the photo's.
        val landscape = object : Landscape() {
            override fun doInit() {
                view = LandscapeView(this)
            }
        }
        val landscapeLoad = landscapeHost.load(landscape, LandscapeInfo("#preview"))
        landscapeLoad.onFinishCallbackFun = {
            glView.renderer.threadController.queueEvent {
                if (!destroyed) {
                    // Attached only when the load finishes, and then given the current horizon at
                    // once.
                    landscapeHost.setLandscape(landscape)
                    updateLandscapeHorizon()
                }
            }
        }
        updateGlBounds()
        stage.onResize.add(resizeHandler)
        // From here on, updateSkyHorizon calls pass through to the landscape.
        glReady = true
        if (mode == Mode.MODE_PREVIEW) showSwipeHint()
        updateLandscapeHorizon()
    }

    /**
     * Measures the guide unconstrained and lifts it above the photo when it fits. With photo top
     * 300, guide height 100 and margin 16, the translation is 300 - 100 - 32 = 168; a guide taller
     * than the space above the photo stays at 0.
     */
    private fun updateHorizonThreshold() {
        val photoRect = previewView.photoRect
        guideSection.measure(0, 0)
        val view = guideSection
        val h = view.measuredHeight.toFloat()
        // set guide section position
        if (h < photoRect.top) {
            val margin = resources.getDimensionPixelSize(R.dimen.base_content_margin)
            ViewCompat.setTranslationY(view, photoRect.top - h - margin * 2)
        } else {
            ViewCompat.setTranslationY(view, 0f)
        }
    }

    /**
     * Depends on the measure and translation set by updateHorizonThreshold. With the numbers
     * above, 168 + 16 + 100 = 284 becomes the photo view's maximum horizon threshold.
     */
    private fun updateHorizonThresholdPixels() {
        val h = guideSection.measuredHeight
        val margin = resources.getDimensionPixelSize(R.dimen.base_content_margin)
        val top = ViewCompat.getTranslationY(guideSection)
        val threshold = (top + margin + h).toInt()
        previewView.setMaxHorizonThreshold(threshold)
    }

    override fun onClose() {
        // Crop finishes its step only if saved or explicitly accepted; a sky-less horizon back-out
        // cancels; every other close finishes.
        if (mode == Mode.MODE_CROP) {
            if (isSaved() || acceptRequested) {
                navigator.finishStep()
            } else {
                navigator.cancelStep()
            }
        } else if (skyForwardOnly) {
            navigator.cancelStep()
        } else {
            navigator.finishStep()
        }
        super.onClose()
    }

    override fun onPhotoDataLoaded(photoData: PhotoData) {
        super.onPhotoDataLoaded(photoData)
        Logger.debug(logTag, "onPhotoDataLoaded")
        val blurRadius = photoData.landscapeInfo.getDefaultView().getManifest().getMaskBlurRadius()
        if (!blurRadius.isNaN()) {
            // The manifest radius is scaled by 24 and offset by 1, so 0.5 gives 13 and 0 gives 1.
            maskBlurParams = BlurParams(blurRadius * 24f + 1f, photoData.landscapeInfo.getDefaultView().getManifest().getMaskBlurScale())
        }
        if (mode == Mode.MODE_HORIZON_LEVEL) {
            // Horizon mode always recomposes the preview from the photo and the blurred mask.
            showPreview(makePreviewBitmap(photoData.photo, photoData.mask, maskBlurParams))

            showGuide(guideSection, Strings.get("Set horizon level"))
            updateHorizonThreshold()
            updateHorizonThresholdPixels()
            val defaultView = this.photoData.landscapeInfo.getManifest().getDefaultView()
            if (!this.photoData.hasSky() || !defaultView.wantSky()) {
                actionButton?.text = Strings.acceptText()
                resultMenuId = R.menu.sky_eraser_accept
            } else {
                actionButton?.text = Strings.get("Next")
                resultMenuId = R.menu.sky_eraser_forward
            }
        } else if (mode == Mode.MODE_BLUR) {
            if (photoData.hasSky()) {
                actionButton?.text = Strings.get("Next")
                resultMenuId = R.menu.sky_eraser_forward
            } else {
                actionButton?.text = Strings.acceptText()
                resultMenuId = R.menu.sky_eraser_accept
            }
        } else if (mode == Mode.MODE_PREVIEW && isPreviewAvailable()) {
            if (previewBitmap == null) {
                val photo = photoData.photo
                if (photo != null) {
                    val mask = photoData.mask
                    if (mask != null) {
                        showPreview(PreviewComposer.compose(photoData.landscapeInfo, photo, mask))
                    }
                }
            }
        } else if (mode == Mode.MODE_CROP) {
            // mask can be null in this mode
            val canShowPreview = previewBitmap == null && photoData.photo != null && photoData.mask != null
            val wantSky = photoData.landscapeInfo.getManifest().getDefaultView().wantSky()
            // Goes on when a sky-less photo exists, or when a full preview can be composed.
            if (!wantSky && photoData.photo != null || canShowPreview) {
                Assert.notNull(glView, "glView null")

                if (glView == null) {
                    val s = String.format("glView null. mode=%s, destroyed=%b", mode, destroyed)
                    ErrorReporter.report(s)
                    return
                }

                // The GL sky is hidden when the photo's view wants no sky.
                glView.visibility = if (!wantSky) View.INVISIBLE else View.VISIBLE
                pixelsPerHour = cropViewContainer.width / 24f

                // Called with null so the preview view gets no new photo, while bitmapLoadTask is
                // still finished; the photo goes to the crop controller instead.
                showPreview(null)
                var photo = photoData.photo
                val mask = photoData.mask
                if (mask != null) {
                    photo = makePreviewBitmap(photo, mask, maskBlurParams)
                }

                val cropController = cropController
                if (cropController != null) {
                    cropController.setPhoto(photoData, photo)
                    cropController.setEditable(true)
                    cropController.setControlsVisible(true)
                }
                actionButton?.text = Strings.acceptText()
            }
        }
        // Rebuilds the options menu so the resultMenuId chosen above is shown.
        activity?.invalidateOptionsMenu()
        onPhotoDataApplied()
    }

    /**
     * Needs blurUtil, which onViewCreated creates, and throws without it. A blurred copy of the
     * mask is recycled after composing; the mask passed in is left to the caller.
     */
    protected fun makePreviewBitmap(photo: Bitmap, mask: Bitmap, blurParams: BlurParams?): Bitmap {
        val blurUtil = blurUtil ?: throw IllegalStateException("Required value was null.")

        var blurred: Bitmap? = null
        if (blurParams != null) {
            // When sampling returns null, the unblurred mask is used instead.
            blurred = blurUtil.blurWithSampling(mask, blurParams.blurRadius, blurParams.blurScale)
        }
        if (blurred == null) {
            blurred = mask
        }
        val previewBitmap = PreviewComposer.compose(photoData.landscapeInfo, photo, blurred)
        if (blurred != mask) blurred.recycle()
        return previewBitmap
    }

    /**
     * commit decides whether the manifest change is also applied to the screen; the sky is updated
     * either way.
     */
    override fun onHorizonLevelChanged(level: Float, commit: Boolean) {
        applyPhotoHorizon(commit)
        updateSkyHorizon()
    }

    /**
     * The photo rect moved, so the sky horizon, guide position and threshold are recomputed in
     * that order.
     */
    override fun onResize() {
        updateSkyHorizon()
        updateHorizonThreshold()
        updateHorizonThresholdPixels()
    }

    override fun releaseResources() {
        // Only the fragment-held bitmap and crop controller are released here; the GL side is torn
        // down in onDestroyView.
        previewBitmap?.recycle()
        previewBitmap = null
        previewView.dispose()
        cropController?.release()
        cropController = null
    }

    override fun isSkyWanted(): Boolean {
        // Without photo data, sky is assumed wanted.
        return if (photoData != null) photoData.landscapeInfo.getManifest().getDefaultView().wantSky() else true
    }

    override fun isNextEnabled(): Boolean {
        // Preview mode enables Next only when a preview is available.
        return if (mode != Mode.MODE_PREVIEW) super.isNextEnabled() else isPreviewAvailable()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (mode == Mode.MODE_CROP) {
            cropController?.onConfigurationChanged(newConfig)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // A result menu chosen in onPhotoDataLoaded takes priority, then the crop controller's
        // menu in crop mode, else an empty menu.
        menu.clear()
        val resultMenuId = resultMenuId
        if (resultMenuId > 0) {
            inflater.inflate(resultMenuId, menu)
        } else if (mode == Mode.MODE_CROP) {
            val cropController = cropController
            if (cropController != null) {
                val menuId = cropController.getMenuId()
                if (menuId > 0) {
                    inflater.inflate(menuId, menu)
                }
            }
        } else {
            inflater.inflate(R.menu.sky_eraser_empty_menu, menu)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.preview_layout, group, false)
        // Reset because the same fragment instance can create a view again after onDestroyView.
        destroyed = false
        return view
    }

    /**
     * Order matters: the GL view is detached and its renderer thread disposed before the landscape
     * host, moment model and location are released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        destroyed = true

        blurUtil?.dispose()
        cropController?.onDestroyView()

        // glView is lateinit, so a view destroyed before initViews ran has no GL state to release.
        if (!this::glView.isInitialized) return
        val parent = glView.parent as ViewGroup
        parent.removeView(glView)
        glView.renderer.threadController.dispose(true)
        // These objects exist only once initGlLandscape has run.
        if (landscapeReady) {
            val landscapeHost = landscapeHost
            glView.renderer.stage.onResize.remove(resizeHandler)
            landscapeHost.dispose()
            momentModel.dispose()
            location.dispose()
            glView.release()
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Forward and accept share the paths used by the action button; other items are left to
        // other handlers.
        if (menuItem.itemId == R.id.forward) {
            forwardPhoto()
        } else if (menuItem.itemId == R.id.accept) {
            acceptPhoto()
        } else {
            return false
        }
        return true
    }

    override fun onStart() {
        super.onStart()
        if (Build.VERSION.SDK_INT >= 29) {
            // Asks for insets again on each start so the API 29 listener can refresh the gesture
            // insets.
            previewView.requestApplyInsets()
        }
    }

    override fun onStop() {
        // Leaving horizon mode writes the slider level into the manifest and applies it, so the
        // next step sees it.
        if (mode == Mode.MODE_HORIZON_LEVEL && photoData != null) {
            applyPhotoHorizon(true)
            val defaultView = photoData.landscapeInfo.getManifest().getDefaultView()
            Logger.debug(logTag, "onStop: level=%d", defaultView.getHorizonLevel())
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shared views and load tasks are set up first, then the mode-specific UI is inflated into
        // the crop container.
        initViews(view)
        val inflater = layoutInflater

        // then populate container with specific UI
        if (mode == Mode.MODE_BLUR) {
            inflater.inflate(R.layout.blur_configuration_layout, cropViewContainer, true)
        } else if (mode == Mode.MODE_CROP) {
            if (session.isTrackingEnabled) Analytics.logEvent("dse_crop", null)
            inflater.inflate(R.layout.cut_frame_fragment, cropViewContainer, true)
            // Crop mode swaps actionButton for the crop layout's own button, which accepts only
            // when photo data exists.
            val cropController = CropViewController(this)
            cropController.setFullScreen(false)
            cropController.attach(cropViewContainer)
            this.cropController = cropController
            val button = cropViewContainer.findViewById<Button>(R.id.button)
            actionButton = button
            button?.setOnClickListener {
                if (photoData != null) acceptPhoto()
            }
        }

        updateToolbar()
        // Created last; makePreviewBitmap throws if it is called before this point.
        blurUtil = BlurUtil(activity)
    }

    fun showPreview(bitmap: Bitmap?) {
        Logger.info(logTag, "onPreviewReady")
        var toRecycle: Bitmap? = null
        // The old bitmap is recycled only after the new one is shown, and never when the same
        // bitmap is passed again.
        if (previewBitmap != null && previewBitmap != bitmap) {
            toRecycle = previewBitmap
        }
        if (bitmap != null) {
            previewBitmap = bitmap
            previewView.setPhoto(bitmap)
        }

        previewBitmap?.let { pixelsPerHour = it.width / 24f }

        val bitmapLoadTask = bitmapLoadTask
        // Only the first call finishes the bitmap task; later calls skip it.
        if (bitmapLoadTask != null && !bitmapLoadTask.isFinished) bitmapLoadTask.done()

        toRecycle?.recycle()

        if (mode == Mode.MODE_HORIZON_LEVEL) {
            previewView.setHorizonLevelListener(this)
            val photoData = photoData
            val defaultView = photoData.landscapeInfo.getManifest().getDefaultView()
            val levelApplied = defaultView.isHorizonLevelSet()
            // The stored level is in photo scale; 1000 at scale 2.5 puts the slider at 400.
            var levelVertical = defaultView.getHorizonLevel().toFloat() / photoData.scale
            if (!levelApplied) {
                // With no stored level, the slider starts at half the photo height, and the level
                // is flagged as changed.
                levelVertical = (photoData.photo.height / 2).toFloat()
                previewView.setHorizonLevelChanged(true)
            }
            previewView.setHorizonLevel(levelVertical)
            previewView.setResizeListener(this)

            if (!levelApplied) {
                loaderPending = true
                // HorizonLevelLoader computes a level from the holder's data. When it finishes,
                // the result is read back from the manifest and the loader is destroyed.
                loaderManager.initLoader(10, null, object : LoaderManager.LoaderCallbacks<Any> {
                    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
                        showProgress()
                        val loader = HorizonLevelLoader(activity)
                        val dataHolder = valdeRoDataHolder
                        loader.setData(dataHolder.getData())
                        return loader
                    }

                    override fun onLoadFinished(loader: Loader<Any>, data: Any?) {
                        Logger.info(logTag, "onLoadFinished: ")
                        val photoData = photoData
                        val defaultView = photoData.landscapeInfo.getManifest().getDefaultView()
                        previewView.setHorizonLevel(defaultView.getHorizonLevel().toFloat() / photoData.scale)
                        updateSkyHorizon()
                        loaderManager.destroyLoader(loader.id)
                        loaderPending = false
                        // The splash hides only when the GL landscape is also ready; otherwise
                        // onPreloadFinish hides it.
                        if (landscapeReady) {
                            hideProgress()
                            ViewAnimator.hide(splashView)
                        }
                    }

                    override fun onLoaderReset(loader: Loader<Any>) {}
                })
            }
            // The level was already set, so the splash can hide as soon as the landscape is ready.
            if (landscapeReady && !loaderPending) {
                hideProgress()
                ViewAnimator.hide(splashView)
            }
        }
    }

    override fun getTitle(): String {
        return when (mode) {
            Mode.MODE_HORIZON_LEVEL -> Strings.get("Horizon Level")
            Mode.MODE_CROP -> Strings.get("Pan and Crop")
            Mode.MODE_BLUR -> if (photoData.hasSky()) Strings.get("Sky edge") else Strings.get("Edit Landscape")
            else -> Strings.get("Preview")
        }
    }

    /**
     * Stores the bitmap without showing or recycling anything; initViews shows it in preview mode.
     */
    fun setPreviewBitmap(previewBitmap: Bitmap?) {
        this.previewBitmap = previewBitmap
    }

    override fun onBackPressed(): Boolean {
        if (super.onBackPressed()) return true
        val photoData = photoData
        // Blur mode commits pending changes on back.
        if (mode == Mode.MODE_BLUR && isFinishAllowed() && hasChanges()) {
            applyChanges()
            completeEditing(true)
            return true
        }
        if (mode == Mode.MODE_CROP) {
            if (isFinishAllowed()) {
                // Crop mode applies the crop first, then commits if that produced changes.
                cropController?.applyCrop()
                if (hasChanges()) {
                    applyChanges()
                    completeEditing(true)
                    return true
                }
            }
            if (photoData != null) {
                // For a photo with sky, backing out of crop sets wantSky on its default view
                // again.
                if (photoData.hasSky()) {
                    val manifest = photoData.landscapeInfo.getManifest()
                    manifest.getDefaultView().setWantSky(true)
                    manifest.setName("")
                }
            }
            return false
        }
        // A sky-less photo whose horizon was moved completes on back, and skyForwardOnly makes
        // onClose cancel the step.
        if (photoData != null && !photoData.hasSky() && previewView.isHorizonLevelChanged() && isFinishAllowed()) {
            skyForwardOnly = true
            completeEditing(true)
            return true
        }
        return false
    }

    override fun hasChanges(): Boolean {
        if (mode == Mode.MODE_CROP) {
            // In crop mode only the crop controller's state counts, and false when there is no
            // controller.
            return cropController?.hasChanges() ?: false
        } else {
            return super.hasChanges()
        }
    }

    enum class Mode {
        MODE_PREVIEW,
        MODE_HORIZON_LEVEL,
        MODE_CROP,
        MODE_BLUR
    }

    /**
     * blurRadius is already scaled as computed in onPhotoDataLoaded; both values go unchanged to
     * BlurUtil.blurWithSampling.
     */
    class BlurParams(var blurRadius: Float, var blurScale: Float)

    companion object
}
