/*
 * Shows a photo landscape: it loads a photo with its mask, depth, parallax and water-mask
 * textures, wraps them in a PhotoSprite inside a content container, and nests that container in
 * the land part. Loading starts either through the preload task group or from doAfterAttach, and
 * onPhotoLoadFinish takes the loaded textures over from the task and installs the content. The
 * parallax center is moved in a circle by a ticker listener while animation is allowed, and
 * manifest values for radius, speed, focus and quality can be overridden by the debug setters. A
 * restored GL context or a reload disposes the content and loads it again, and the content fades
 * in over a sky stub when the renderer is not ready yet.
 */
package yo.lib.gl.stage.landscape.photo

import android.graphics.Bitmap

import java.io.File

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.model.landscape.RemoteLandscapeFiles

import rs.lib.mp.Log
import rs.lib.android.pixi.Texture
import rs.android.download.DownloadTask
import engine.gl.task.TimeoutTask

import rs.lib.mp.Logger
import rs.lib.mp.Range
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Point
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.TaskGroup
import rs.lib.mp.time.Timer
import rs.lib.mp.color.ColorUtils
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.ui.layout.Box

import yo.lib.gl.effects.water.real.WaterLayer
import yo.lib.gl.effects.water.real.WaterLayerLoadTask
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.gl.stage.landscape.LandscapeStubOfSky
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.stage.landscape.LandscapeViewInfo
import yo.lib.gl.stage.landscape.ParallaxInfo
import yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart
import yo.lib.gl.stage.sky.ClassicSkyPart

class PhotoLandscapeView(landscape: Landscape, info: LandscapeViewInfo) : LandscapeView(landscape, info) {
    /**
     * Bitmap determining land landscape areas
     */
    var maskBitmap8: Bitmap? = null
        private set
    var photoTexture: Texture? = null
    private var depthTexture: Texture? = null
    private var parallaxTexture: Texture? = null
    private var waterMaskTexture: Texture? = null
    /**
     * Holds the sky and land parts, rendered to a texture when the landscape has water.
     */
    lateinit var texturedPart: LandscapePart
    /**
     * Set when the GL context is recreated while the view is detached, so doAttach reloads the
     * content then.
     */
    private var glContextRestorePending = false
    /**
     * Written in onPhotoLoadFinish for each allowed manifest rotation.
     */
    private val rotationShift: Point = Point()
    private var photoLoadTask: PhotoLoadTask? = null
    private var content: DisplayObjectContainer? = null
    /**
     * Alpha used as the tint alpha in updateLight, so a fade from 0 to 1 happens through the color
     * transform.
     */
    private var contentAlpha = 1f
    private var fadeInTimer: Timer? = null
    private var landscapeStub: LandscapeStubOfSky? = null
    private var colorTransform: FloatArray = ColorUtils.identityMatrix()
    private var isParallaxEnabled = false
    /**
     * Parallax rotation speed in revolutions per second
     */
    private var parallaxSpeedRps = 0f
    /**
     * Angle in degrees, growing by each tick's step and converted to radians only when the
     * rotation vector is computed.
     */
    private var parallaxRotationAngle = 0f
    private var isDebugParallaxAnimation = false
    private var waterLayer: WaterLayer? = null
    var photoSprite: PhotoSprite? = null
        private set

    private val parallaxInfo: ParallaxInfo?
        get() = info.manifest.parallaxInfo


    /**
     * NaN, -1 and null mean that no debug override is set and the manifest value is used.
     */
    private var debugParallaxRadius: Point? = null
    private var debugParallaxSpeedRps = Float.NaN
    private var debugParallaxQuality = -1
    private var debugParallaxFocus = Float.NaN

    private lateinit var landscapeUrl: String

    /**
     * Reflect actual parallax on display objects
     */
    override fun doReflectParallax() {

        val content = this.content
        if (content == null) return

        // The offset is scaled by the same factor as the radius; for example offset (2, 1) with
        // vectorScale 3 and factor 0.5 gives (3, -1.5), the y sign being flipped.
        val parallaxRadiusVector = landParallaxRadiusVector
        val isParallaxEnabled = context.isVisible() && isParallaxEnabled
        val photoSprite = checkNotNull(photoSprite)
        if (isParallaxEnabled) {
            val pixelScale = vectorScale
            val parallaxOffsetVector = landParallaxVector
            val parallaxFactor = findParallaxFactorAtDistance(parallaxDistance)
            val x: Float
            val y: Float
            if (parallaxOffsetVector != null) {
                x = parallaxOffsetVector.x * pixelScale * parallaxFactor
                y = -parallaxOffsetVector.y * pixelScale * parallaxFactor
            } else {
                x = 0f
                y = 0f
            }
            photoSprite.setParallaxOffset(x, y)
            photoSprite.setParallaxRadius(parallaxRadiusVector.x * pixelScale * parallaxFactor, parallaxRadiusVector.y * pixelScale * parallaxFactor)
        } else {
            photoSprite.setParallaxRadius(0f, 0f)
            photoSprite.setParallaxOffset(0f, 0f)
        }
    }

    /**
     * Reads the parallax info of the manifest's default view, not the parallaxInfo property of
     * this view.
     */
    private fun updateParallaxAnimation() {
        val landscapeInfo = checkNotNull(landscape.info)
        val parallaxInfo = landscapeInfo.manifest.defaultView.parallaxInfo
        var isAnimationOn = isOwnParallaxAnimation() && context.isAnimating() && context.isVisible()
        // Animation needs manifest parallax info, or debug animation together with a parallax
        // texture.
        isAnimationOn = isAnimationOn && (parallaxInfo != null || isDebugParallaxAnimation && this.haveParallaxTexture())

        val ticker = context.ticker
        val tickSignal = ticker.tickSignal
        setParallaxEnabled(isAnimationOn)
        if (isAnimationOn) {
            // Speed precedence is the class default, then the manifest, then a debug override that
            // is not NaN.
            parallaxSpeedRps = ParallaxInfo.SPEED_RPS
            if (parallaxInfo != null) {
                this.parallaxSpeedRps = parallaxInfo.speedRps
            }
            if (!debugParallaxSpeedRps.isNaN()) {
                parallaxSpeedRps = debugParallaxSpeedRps
            }
            // Adding is guarded so the listener is never registered twice.
            if (!tickSignal.contains(tick)) {
                tickSignal.add(tick)
            }
        } else if (tickSignal.contains(tick)) {
            tickSignal.remove(tick)
            // reset parallax
            setParallaxRotation(0f, 0f)
        }
    }

    /**
     * Move parallax center in a circle. If you have vector (x, y), rotate it around an imaginary circle around this vector.
     */
    private val tick = EventListener<Event> {
        // The clamp sets a ceiling: a tick advances by at most 40 time units. The step in degrees
        // is seconds × 360 × rps. For example, 40 ms at 0.1 rps gives 0.04 × 360 × 0.1 = 1.44
        // degrees per tick.
        var elapsedTicks = context.ticker.time
        val maxTickStep = 40L
        // the step is never longer than 40 ms
        if (elapsedTicks > maxTickStep) elapsedTicks = maxTickStep
        var dts = elapsedTicks / 1000f
        dts *= 360f
        dts *= parallaxSpeedRps
        parallaxRotationAngle += dts
        // The angle feeds a unit vector: at 90 degrees the rotation is (0, 1), at 180 it is (-1,
        // 0).
        setParallaxRotation(cos(parallaxRotationAngle * PI / 180).toFloat(), sin(parallaxRotationAngle * PI / 180).toFloat())
    }

    private fun findFocus(): Float {
        val parallaxInfo = parallaxInfo
        var t = parallaxInfo?.focus ?: 0f
        if (!debugParallaxFocus.isNaN()) t = debugParallaxFocus
        return t
    }

    private fun updateFocus() {
        val photoSprite = photoSprite
        if (photoSprite != null) {
            val focus = findFocus()
            // A NaN focus is passed to the sprite as 0.
            photoSprite.parallaxFocus = if (focus.isNaN()) 0f else focus
        }
    }

    /**
     * Distance from landscape contours to the center of the coordinate system.
     */
    private fun findLandscapeParallaxRadiusVector(radiusVector: Point) {
        // Without a sprite the point is left as it was.
        if (photoSprite == null) return

        val parallaxInfo = parallaxInfo

        var x = 0f
        var y = 0f
        val photoTexture = checkNotNull(photoTexture)
        val pixelScale = vectorScale
        val defaultFactor = 0.05f
        // The radius is measured in texture pixels per vector unit; for a 2000 wide photo at
        // vectorScale 2 the scale is 2000 / 2 × 0.05 = 50, so radiusFactor (1, 0.5) gives (50,
        // 25).
        val scale = photoTexture.width / pixelScale * defaultFactor
        if (parallaxInfo != null) {
            val radiusFactor = checkNotNull(parallaxInfo.radiusFactor)
            x = radiusFactor.x * scale
            y = radiusFactor.y * scale
        }
        // A debug radius replaces the manifest radius but is scaled the same way.
        if (debugParallaxRadius != null) {
            x = debugParallaxRadius!!.x * scale
            y = debugParallaxRadius!!.y * scale
        }
        radiusVector.x = x
        radiusVector.y = y
    }

    private fun updateLandscapeParallaxRadius() {
        findLandscapeParallaxRadiusVector(tempPoint)
        val factor = 1f
        setLandParallaxRadiusVector(tempPoint.x * factor, tempPoint.y * factor)
        doReflectParallax()
    }

    /**
     * Returns -1 when neither the manifest nor a debug override gives a quality.
     */
    private fun findQuality(): Int {
        var result = -1
        val parallaxInfo = parallaxInfo
        if (parallaxInfo != null) {
            result = parallaxInfo.quality
        }
        if (debugParallaxQuality != -1) {
            result = debugParallaxQuality
        }
        return result
    }

    private fun updateParallaxQuality() {
        val photoSprite = photoSprite
        if (photoSprite != null) {
            photoSprite.parallaxQuality = findQuality()
        }
    }

    /**
     * Must run after the content is added to the land container, so the water layer is added after
     * it; the screen texture object exists because doInit renders texturedPart to a texture
     * whenever the manifest has water.
     */
    private fun afterContentNested() {
        val waterMaskTexture = waterMaskTexture
        if (waterMaskTexture != null) {
            val screenTextureObject = checkNotNull(texturedPart.screenTextureObject)
            // A reload after the layer was dropped (no mask) finds no layer.
            val waterLayer = waterLayer ?: return
            // A mask that is neither loaded nor holding a bitmap means the file was not found, so
            // the water layer is dropped for good.
            if (!waterMaskTexture.isLoaded && waterMaskTexture.bitmap == null) {
                // no texture found
                waterLayer.dispose()
                this@PhotoLandscapeView.waterLayer = null
            } else {
                waterLayer.waterMaskTexture = waterMaskTexture
                waterLayer.screenTextureObject = screenTextureObject
                waterLayer.x = 0f
                waterLayer.y = 0f
                waterLayer.setSize(width, height)
                landPart.container.addChild(waterLayer)
            }
        }
    }

    fun haveParallaxTexture(): Boolean {
        return parallaxTexture != null
    }

    private val onPhotoLoadStart = EventListener<Event> { e ->
        val task = (e as TaskEvent).task
        landscape.contentLoadTaskStart(task)
    }

    private val onPhotoLoadFinish = Task.OnFinishListener { e ->
        // The task reference and its listeners are cleared before the success check, so a failed
        // or cancelled load is never retained. The task is the one that finished, which a reload
        // may already have replaced in photoLoadTask.
        val task = e.task as PhotoLoadTask
        // Only the task still stored here is cleared, so a finishing cancelled task does not erase
        // its replacement.
        if (this@PhotoLandscapeView.photoLoadTask === task) this@PhotoLandscapeView.photoLoadTask = null
        task.onStartSignal.remove(onPhotoLoadStart)
        task.onFinishCallback = null
        if (!task.isSuccess()) return@OnFinishListener
        if (isDisposed) {
            Logger.addData("attached", isAttached)
            Logger.addData("cancelled", task.isCancelled())
            Logger.error(IllegalStateException("PhotoLand is already disposed"))
            return@OnFinishListener
        }
        val content = DisplayObjectContainer()
        content.name = "land.content"
        this@PhotoLandscapeView.content = content
        // From here the view owns the task's textures and mask bitmap; disposeContent releases
        // them.
        photoTexture = checkNotNull(task.texture)
        this@PhotoLandscapeView.maskBitmap8 = task.maskBitmap8
        depthTexture = task.depthTexture
        parallaxTexture = task.parallaxTexture
        waterMaskTexture = task.waterMaskTexture
        val depthInfo = info.manifest.depthInfo
        val photoSprite = PhotoSprite(stage.renderer, context, depthInfo, photoTexture, depthTexture, parallaxTexture)
        this@PhotoLandscapeView.photoSprite = photoSprite
        photoSprite.parallaxQuality = findQuality()
        photoSprite.parallaxFocus = findFocus()
        content.addChild(photoSprite)

        // Update inherited radius vector
        updateLandscapeParallaxRadius()

        val rotation = info.manifest.rotation
        // Values that pass the modulo check but are not 0, 90, 180, 270 or 360, such as -90, still
        // throw in the else branch.
        if (rotation % 90 != 0) throw RuntimeException("Rotation must be a multiple of 90, rotation=" + rotation)
        when (rotation) {
            0 -> {
                rotationShift.x = 0f
                rotationShift.y = 0f
            }
            90 -> {
                rotationShift.x = photoTexture!!.height.toFloat()
                rotationShift.y = 0f
            }
            180 -> {
                rotationShift.x = photoTexture!!.width.toFloat()
                rotationShift.y = photoTexture!!.height.toFloat()
            }
            270 -> {
                rotationShift.x = 0f
                rotationShift.y = max(photoTexture!!.width, photoTexture!!.height).toFloat()
            }
            360 -> {
                rotationShift.x = 0f
                rotationShift.y = 0f
            }
            else -> throw RuntimeException("Unexpected rotation value=" + rotation)
        }
        // The manifest rotation is in degrees; the container wants radians, so 90 becomes about
        // 1.571.
        content.rotation = (rotation * PI / 180).toFloat()
        width = photoTexture!!.width.toFloat()
        height = photoTexture!!.height.toFloat()
        vectorScale = task.scale
        val manifest = info.manifest
        // Sky is shown only when the manifest wants it and a mask exists to tell land from sky.
        wantSky = manifest.wantSky() && maskBitmap8 != null
        readyToTransform = true
        // When loading finished while detached, doAfterAttach nests the content later.
        if (!isAttached) return@OnFinishListener
        landPart.container.addChild(content)
        afterContentNested()
        landscape.layout()
        val parentStage = landscape.parent as Box
        parentStage.invalidate()
        fadeIn()
    }

    /**
     * Prefixes the file name with the view id when there is one, so "photo.jpg" with id "abc"
     * becomes "abc_photo.jpg"; landscapeUrl is set in doInit, so this must be called after it.
     */
    fun createFileDownloadTask(fileName: String): DownloadTask {
        var fileName = fileName
        val id = info.id
        fileName = if (id == null) fileName else id + "_" + fileName
        return createFileDownloadTask(landscapeUrl, fileName)
    }

    private fun createPhotoLoadTask(): PhotoLoadTask {
        // The start listener reports the task to the landscape, and the finish callback installs
        // the content; both are removed when it finishes.
        val task = PhotoLoadTask(view as PhotoLandscapeView)
        task.onStartSignal.add(onPhotoLoadStart)
        task.onFinishCallback = onPhotoLoadFinish
        return task
    }

    private val onFadeTick: EventListener<Event> = EventListener {
        val timer = checkNotNull(fadeInTimer)
        var alpha = contentAlpha
        // Each timer tick adds delta / 600, so a delta of 16 adds about 0.027 and the fade takes
        // about 38 ticks.
        alpha += timer.delta / 600f
        contentAlpha = alpha
        // Once alpha passes 1 it is clamped, the timer is stopped and unhooked, and the sky stub
        // under the content is disposed.
        if (alpha > 1) {
            contentAlpha = 1f
            timer.stop()
            timer.signal.remove(onFadeTick)
            fadeInTimer = null
            landscapeStub?.let {
                it.dispose()
                landscapeStub = null
            }
        }
        updateLight()
    }

    private fun detachLandscapeStub() {
        // Throws when no stub exists, so callers check first.
        val stub = landscapeStub ?: throw IllegalStateException("myLandscapeStub is null")
        stub.dispose()
        landscapeStub = null
    }

    /**
     * Background loading
     */
    override fun doCreatePreloadTask(): Task {
        val parentTask = TaskGroup()
        parentTask.name = "PhotoLand.preloadTask"
        val landscape = landscape as PhotoLandscape
        // A preload needs a loaded manifest and no photo load already in flight.
        check(landscape.isManifestLoaded()) { "Manifest is not loaded yet" }

        val photoLoadTask = createPhotoLoadTask()
        check(this.photoLoadTask == null)
        this.photoLoadTask = photoLoadTask

        parentTask.add(photoLoadTask)

        if (info.manifest.water != null) {
            // The water layer is created here, and afterContentNested only attaches a layer made
            // at this point.
            val waterLayer = WaterLayer(this)
            this.waterLayer = waterLayer
            parentTask.add(WaterLayerLoadTask(waterLayer))
        }

        // The photo and water loads run as one group under a 2000 timeout.
        return TimeoutTask(2000, parentTask)
    }

    override fun doInit() {
        super.doInit()

        setLandParallaxRadiusVector(0f, 0f)
        readyToTransform = false
        setOwnParallaxAnimation(true)
        // The view starts with no land radius and cannot be transformed until a photo is loaded.
        parallaxFocalLength = 1f

        parallaxDistanceToLand = 1000f

        texturedPart = LandscapePart("texturedPart")
        if (info.manifest.water != null) {
            // With water, the sky and land are drawn to a half scale texture that the water layer
            // reads.
            texturedPart.isRenderedToTexture = true
            texturedPart.renderedTextureScale = 0.5f
        }

        add(texturedPart)

        val sky = ClassicSkyPart("sky")
        sky.parallaxDistance = 1000f
        skyPart = sky
        // The sky is added to texturedPart before the land part.
        texturedPart.add(sky)
        texturedPart.add(landPart)

        val balloons = BalloonsPart("balloons", "#first")
        balloons.zRange = Range(300f, 800f)
        landPart.add(balloons)

        val landscapeInfo = checkNotNull(landscape.info)
        // The landscape id serves as the URL for file downloads and must not be null.
        landscapeUrl = checkNotNull(landscapeInfo.id)
    }

    /**
     * This event happens when landscape context changes.
     *
     */
    private val onLandscapeContextChange = EventListener<DeltaEvent> { e ->
        val delta = e!!.delta as LandscapeContextDelta
        // Only parallax changes matter here; light and weather are handled in
        // doLandscapeContextChange.
        if (delta.isParallaxChanged) {
            updateParallaxAnimation()
        }
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        if (delta.isLightChanged || delta.isWeatherChanged) updateLight()
    }

    private fun updateLight() {
        val content = this.content ?: return
        val info = info
        val isNight = info.isNight()
        var lightModelColor = context.lightModel.color
        // At night the tint is plain white, so only contentAlpha changes the photo; by day it
        // takes the light model color.
        val color = if (isNight) 0xFFFFFF else lightModelColor
        colorTransform = content.requestColorTransform()
        ColorUtils.setTint(colorTransform, color, contentAlpha)
        content.applyColorTransform()
    }

    private fun disposeContent() {
        // Throws when there is no content, so callers check first.
        val content = content ?: throw IllegalStateException("myContent is null")
        // The fade timer and stub are removed before the content, so no fade tick touches disposed
        // content.
        fadeInTimer?.let {
            it.stop()
            it.signal.remove(onFadeTick)
            fadeInTimer = null
        }

        if (landscapeStub != null) {
            detachLandscapeStub()
        }
        content.parent?.removeChild(content)
        content.dispose()
        this.content = null

        // Releases each texture and the mask bitmap taken over from the load task.
        photoTexture?.dispose()
        this.photoTexture = null

        maskBitmap8?.let {
            it.recycle()
            maskBitmap8 = null
        }

        depthTexture?.let {
            it.dispose()
            depthTexture = null
        }

        parallaxTexture?.let {
            it.dispose()
            parallaxTexture = null
        }

        waterMaskTexture?.let {
            it.dispose()
            waterMaskTexture = null
        }
    }

    override fun doAttach() {
        super.doAttach()
        context.contextChangeSignal.add(onLandscapeContextChange)

        // Parallax animation is re-evaluated on each attach, since doDetach unhooks the tick.
        updateParallaxAnimation()

        val landscape = landscape as PhotoLandscape
        if (landscape.isDisposed) {
            Log.warning("landscape is already disposed")
        }

        // A GL restore that happened while detached is served now.
        if (glContextRestorePending) {
            glContextRestorePending = false
            reloadContent()
        }
    }

    /**
     * Registered in doStart; while detached the reload waits for the next doAttach.
     */
    private val onGlContextRestored = EventListener<Any> {
        if (isAttached) {
            reloadContent()
        } else {
            glContextRestorePending = true
        }
    }

    override fun doAfterAttach() {
        super.doAfterAttach()
        val content = this.content
        if (content != null) {
            // Content loaded while detached has no parent yet and is nested here together with the
            // water layer.
            if (content.parent == null) {
                landPart.container.addChild(content)
                afterContentNested()
            }
            updateLight()
        } else {
            val photoLoadTask = photoLoadTask
            // When no load is running, for example after doDetach cancelled one, a new load
            // starts.
            if (photoLoadTask == null) {
                val task = createPhotoLoadTask()
                task.start()
                this.photoLoadTask = task
            }
        }
    }

    fun fadeIn() {
        val renderer = checkNotNull(stage.renderer)
        // With a ready renderer the content is shown at once at full alpha, and any leftover stub
        // is removed.
        if (renderer.isReady()) {
            landscapeStub?.let {
                it.dispose()
                landscapeStub = null
            }
            contentAlpha = 1f
            updateLight()
            return
        }

        contentAlpha = 0f
        updateLight()
        val alphaFactor = 16.666666f
        // The timer interval is 16, as toLong truncates the fraction.
        val fadeInTimer = Timer(alphaFactor.toLong())
        fadeInTimer.signal.add(onFadeTick)
        fadeInTimer.start()
        this.fadeInTimer = fadeInTimer

        // A sky stub is drawn below the horizon at index 0, under the content, until the fade
        // ends.
        val sky = LandscapeStubOfSky(view)
        landscapeStub = sky
        sky.y = skyHorizonLevel - vectorScale
        sky.setSize(width, height - skyHorizonLevel)
        landPart.container.addChildAt(sky, 0)
    }

    fun isContentInstalled(): Boolean {
        return content != null
    }

    /**
     * A running load is cancelled before a new one starts; its finish callback sees a task that no
     * longer matches.
     */
    private fun reloadContent() {
        if (content != null) {
            disposeContent()
        }
        photoLoadTask?.cancel()
        val task = createPhotoLoadTask()
        task.start()
        this.photoLoadTask = task
    }

    override fun doStart() {
        renderer.createdSignal.add(onGlContextRestored)
    }

    /**
     * The content stays installed; only the load, the context listener and the tick are removed.
     */
    override fun doDetach() {
        val photoLoadTask = photoLoadTask
        if (photoLoadTask != null) {
            photoLoadTask.cancel()
            this.photoLoadTask = null
        }
        context.contextChangeSignal.remove(onLandscapeContextChange)
        if (context.ticker.tickSignal.contains(tick)) {
            context.ticker.tickSignal.remove(tick)
        }

        super.doDetach()
    }

    /**
     * Unhooks the GL listener registered in doStart, then frees content and the water layer.
     */
    override fun doDispose() {
        Logger.log("PhotoLand.doDispose(), id=" + this@PhotoLandscapeView.landscape.info?.id)
        val r = renderer
        if (r.createdSignal.contains(onGlContextRestored)) {
            r.createdSignal.remove(onGlContextRestored)
        }
        if (content != null) {
            disposeContent()
        }
        waterLayer?.dispose()
        waterLayer = null
    }

    /**
     * Returns 1 minus the mask alpha at the point mapped into photo pixels, so an opaque mask
     * pixel gives 0 and a transparent one gives 1.
     */
    override fun doGetLandPointAlpha(localToLandX: Float, localToLandY: Float): Float {
        val photoSprite = photoSprite
        var maskBitmap8 = maskBitmap8
        if (maskBitmap8 != null) {
            if (photoSprite == null) return 0f
            tempPoint.set(localToLandX, localToLandY)
            // The land is fitted in the screen: from the land to the stage, then into the photo.
            landPart.container.localToGlobal(tempPoint, tempPoint)
            photoSprite.globalToLocal(tempPoint, tempPoint)

            val x = tempPoint.x.toInt()
            val y = tempPoint.y.toInt()
            // Points left or right of the mask keep 0 and give 1, points below give 1, and points
            // above get -1, whose alpha 255 gives 0.
            var argb = 0 // 0 if x is out of range
            if (x >= 0 && x < maskBitmap8.width) {
                if (y >= maskBitmap8.height) {
                    argb = 0 // 0 out of range
                } else if (y < 0) {
                    argb = -1 // -1 out of range

                } else {
                    argb = maskBitmap8.getPixel(x, y)
                }
            }

            // The alpha byte is the top 8 bits of the ARGB value.
            return 1f - (argb ushr 24 and 255) / 255f
        }
        // Without a mask every point gives 0.
        return 0f
    }

    /**
     * Reflects parallax only when the value actually changes.
     */
    fun setParallaxEnabled(isNewParallaxEnabled: Boolean) {
        if (isParallaxEnabled == isNewParallaxEnabled) return
        isParallaxEnabled = isNewParallaxEnabled
        doReflectParallax()
    }

    fun setDebugParallaxAnimation(isParallaxAnimation: Boolean) {
        if (isDebugParallaxAnimation == isParallaxAnimation) return
        isDebugParallaxAnimation = isParallaxAnimation
        updateParallaxAnimation()
    }

    /**
     * The value is copied into a point owned by this view; null clears the override.
     */
    fun setDebugParallaxRadius(value: Point?) {
        if (value == null) {
            debugParallaxRadius = null
        } else {
            val v = debugParallaxRadius ?: Point()
            debugParallaxRadius = v
            v.x = value.x
            v.y = value.y
        }
        updateLandscapeParallaxRadius()
    }

    fun setDebugParallaxSpeed(rps: Float) {
        // A NaN argument never equals the stored value, so it always triggers an update.
        if (debugParallaxSpeedRps == rps) return
        debugParallaxSpeedRps = rps
        updateParallaxAnimation()
    }

    fun setDebugParallaxFocus(value: Float) {
        if (debugParallaxFocus == value) return
        debugParallaxFocus = value
        updateFocus()
    }

    fun setDebugParallaxQuality(value: Int) {
        if (debugParallaxQuality == value) return
        debugParallaxQuality = value
        updateParallaxQuality()
    }

    companion object {
        /**
         * The short id parsed from the landscape URL selects the remote file URI and the local
         * directory that DownloadTask saves into.
         */
        fun createFileDownloadUri(landscapeUrl: String, fileName: String): String {
            val landscapeId = PhotoLandscape.parseShortId(landscapeUrl)
            return RemoteLandscapeFiles.fileUri(landscapeId, fileName)
        }

        fun getLandscapeDirForRemoteLandscape(landscapeUrl: String): File {
            val landscapeId = PhotoLandscape.parseShortId(landscapeUrl)
            return File(RemoteLandscapeFiles.dir(landscapeId))
        }

        fun createFileDownloadTask(landscapeUrl: String, fileName: String): DownloadTask {
            val fileUri = createFileDownloadUri(landscapeUrl, fileName)
            val landscapeDir = getLandscapeDirForRemoteLandscape(landscapeUrl)
            return DownloadTask(fileUri, landscapeDir)
        }
    }
}
