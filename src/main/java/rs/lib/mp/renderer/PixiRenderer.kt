/*
 * Draws a Stage into a GLSurfaceView through a RenderSession and paces frames toward targetFps.
 * onSurfaceCreated records the GL handle, creates the GL context and stage once, and sets
 * needsInit. The next onSurfaceChanged then reloads textures, replaces the render session and
 * sizes the viewport. Each onDrawFrame runs the pre-frame tasks, renders the stage, runs the
 * post-frame tasks and dispatches signals. While active, a ticker sets the paused flag when it
 * fires, and a paused renderer only dispatches pausedSignal. dispose tears down the stage, the
 * session, the textures and the context.
 */
package rs.lib.mp.renderer

import android.app.ActivityManager
import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.view.WindowManager
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import rs.lib.android.frame.FrameListener
import rs.lib.gl.GlContext
import rs.lib.render.RenderSession
import rs.lib.mp.AppContext
import rs.lib.mp.Errors
import rs.lib.mp.Log
import rs.lib.mp.pixi.Drawer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Matrix
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.Textures
import rs.lib.mp.gl.state.ContextState
import rs.lib.mp.time.Ticker
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal

/**
 * GLSurfaceView renderer that draws a Stage.
 */
open class PixiRenderer(
    name: String,
    val glSurfaceView: GLSurfaceView,
    private val stageBuilder: Stage.Builder
) : Renderer(name), GLSurfaceView.Renderer {

    companion object {
        /** Makes the renderer of [view] and sets it as the view's renderer, for OpenGL ES 2. */
        @JvmStatic
        fun create(name: String, view: GLSurfaceView, stageBuilder: Stage.Builder): PixiRenderer {
            // The renderer is built before setRenderer, so create returns it already attached to
            // the view.
            val renderer = PixiRenderer(name, view, stageBuilder)
            // The client version must be set before setRenderer; after setRenderer, GLSurfaceView
            // rejects the call.
            view.setEGLContextClientVersion(2)
            view.setRenderer(renderer)
            return renderer
        }
    }

    /**
     * Time of the previous paced frame in milliseconds; zero means no frame has been timed yet.
     */
    private var lastFrameTime = 0L
    /**
     * Milliseconds summed over the current one-second window, together with frameCount, to derive
     * fps.
     */
    private var frameTimeAccum = 0
    private var frameCount = 0
    var fps: Int = 0
        private set

    var frameListener: FrameListener? = null
    var glVersion = 2
        private set
    /**
     * Each dispatch of this ticker's signal pauses rendering through tickListener;
     * setActive(false) pauses the ticker, and onDrawFrame starts it again while active and not
     * paused.
     */
    private val ticker = Ticker(2000L, 1)
    /**
     * Dispatches from ticker set paused, so drawing stops until setPaused(false) is called.
     */
    private val tickListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            this@PixiRenderer.setPaused(true)
        }
    }

    val createdSignal = Signal<Any>()

    val droppedSignal = Signal<Any>()

    val pausedSignal = Signal<Any>()

    val renderedSignal = Signal<Any>()

    val viewportChangedSignal = Signal<Any>()
    val textureManager = TextureManager(this)
    var _stage: Stage? = null
    override val stage: Stage
        get() = checkNotNull(_stage)
    override val textures: Textures
        get() = textureManager
    var gl: GL10? = null
    var matrix: FloatArray? = null
    var drawer: Drawer? = null
    /**
     * True in RENDERMODE_CONTINUOUSLY, where frames are drawn one after another; onDrawFrame
     * dispatches flushedSignal only in that mode.
     */
    override val isContinuous: Boolean
        get() = glSurfaceView.renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY
    private var active = false
    private var paused = false
    var viewportWidth: Int = 0
        private set
    var viewportHeight: Int = 0
        private set
    /**
     * Created lazily by getRenderSession and replaced on each surface re-initialisation in
     * onSurfaceChanged.
     */
    private var renderSession: RenderSession? = null
    val isFinished: Boolean
        get() = finished
    private var finished = false
    val contextState = ContextState()
    var projection: FloatArray = Matrix.identity()

    val hasGlContext: Boolean
        get() = gl != null

    /**
     * Reading pendingCount or queueSize creates the render session if none exists yet.
     */
    val pendingCount: Int
        get() = getRenderSession().pendingCount


    val queueSize: Int
        get() = getRenderSession().queueSize

    var targetFps = 50
        set(value) {
            if (field == value) return
            field = value
            // The interval is truncated to whole milliseconds: 50 gives 20 ms, and 60 gives 16 ms
            // rather than 16.67.
            frameIntervalMs = (1000f / value).toLong()
        }
    private var frameIntervalMs: Long = (1000f / targetFps).toLong()

    private val cpuName: String
        get() {
            var hardware = "unknown"
            var procCount = 0
            val cpuInfoFile = File("/proc/cpuinfo")
            if (cpuInfoFile.exists()) {
                FileInputStream(cpuInfoFile).bufferedReader().forEachLine {
                    val cpuInfoParts = it.split(":")
                    if (cpuInfoParts.size != 2) return@forEachLine
                    val key = cpuInfoParts[0].trim().replace(" ", "_")
                    if (key.startsWith("model_name")) {
                        hardware = cpuInfoParts[1].trim()
                    } else if (key == "processor") {
                        procCount += 1
                    } else if (key.lowercase(Locale.getDefault()).startsWith("hardware")) {
                        if (hardware == "unknown") {
                            hardware = cpuInfoParts[1].trim()
                        }
                    }
                }
            }

            if (procCount > 0) {
                return "$hardware ($procCount cores)"
            }
            return hardware
        }

    init {
        ticker.signal.add(tickListener)
    }

    val usedMemoryMb: Double
        get() = textureManager.usedMemoryBytes() / 1024 / 1024.0

    /**
     * Deactivating clears the paused flag and pauses the ticker. Activating only sets the flag,
     * and onDrawFrame starts the ticker on the next frame.
     */
    fun setActive(active: Boolean) {
        if (!active) {
            this.paused = false
            ticker.pause()
        }

        this.active = active
    }

    /**
     * The steps run in this order: stage transforms are updated, the viewport is set, the session
     * is begun and the stage is rendered. The frame is then paced, and the GL context is flushed
     * last.
     */
    fun renderStage(stage: Stage) {
        textureManager.logBitmapStats()
        stage.updateTransform()
        GLES20.glViewport(0, 0, this.viewportWidth, this.viewportHeight)

        getRenderSession().begin()
        renderObject(stage)
        var now = System.currentTimeMillis()
        var dt = 0L
        // The first frame only records its time, so it adds nothing to fps.
        if (lastFrameTime == 0L) {
            lastFrameTime = now
        }
        else {
            dt = now - lastFrameTime
            if (dt < 0) dt = 0L
            // With a 20 ms interval and dt = 12, the thread sleeps 8 ms and dt is measured again,
            // to about 20. Frames slower than the interval are not delayed.
            if (dt < frameIntervalMs) {
                try {
                    Thread.sleep(frameIntervalMs - dt)
                    now = System.currentTimeMillis()
                    dt = now - lastFrameTime
                }
                catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            lastFrameTime = now
            frameTimeAccum += dt.toInt()
            // Once the summed frame times reach a second, the frames counted so far become fps.
            // The frame that crosses the threshold is counted into the next window.
            if (frameTimeAccum >= 1000) {
                fps = frameCount
                frameCount = 0
                frameTimeAccum = 0
            }
            frameCount += 1
        }
        glContext().flush()
    }

    fun renderObject(dob: DisplayObject) {
        val session = getRenderSession()
        // An invisible object is not drawn, but the session is still ended.
        if (dob.isWorldVisible) {
            session.render(dob)
        }
        session.end()
    }

    fun setSize(width: Int, height: Int) {
        // Repeated calls with the same size return early, so viewportChangedSignal fires only on a
        // real change.
        if (viewportWidth == width && viewportHeight == height) return

        this.viewportWidth = width
        this.viewportHeight = height

        // Maps pixel coordinates to clip space with a top-left origin, leaving the other entries
        // as they were. At width 800, x = 0 maps to -1, 400 to 0 and 800 to 1. y = 0 maps to 1 and
        // y = height to -1.
        val m = projection
        m[0] = 2.0f / width
        m[5] = -2.0f / height
        m[12] = -1f
        m[13] = 1f

        viewportChangedSignal.dispatch(null)
    }


    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun markFinished() {
        finished = true
    }

    override fun onDrawFrame(gl: GL10?) {
        val glContext = this.glContext()
        // No drawing and no signals occur while the context is lost.
        if (glContext.isLost) return

        val stage = this.stage

        // Restarts the ticker once it has stopped, so the pause countdown begins again after each
        // resume.
        if (this.active && !this.paused && !ticker.isRunning) {
            ticker.start()
            ticker.resume()
        }

        if (this.paused) {
            pausedSignal.dispatch(null)
            return
        }

        val preFrameTasks = this.preFrameQueue()
        // Only the n tasks present at the start are run and removed. Tasks queued while they run
        // stay for the next frame.
        var n = preFrameTasks.size
        if (n != 0) {
            for (i in 0 until n) {
                preFrameTasks[i].invoke()
            }
            preFrameQueue().subList(0, n).clear()
        }

        this.renderStage(stage)

        val postFrameTasks = this.postFrameQueue()
        n = postFrameTasks.size
        if (n != 0) {
            for (i in 0 until n) {
                postFrameTasks[i].invoke()
            }
            this.postFrameQueue().subList(0, n).clear()
        }

        renderedSignal.dispatch(null)
        if (this.isContinuous) {
            this.flushedSignal().dispatch(null)
        }
    }

    /**
     * Call when viewport changed
     * @param width viewport width
     * @param height viewport height
     */
    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        val stage = this.stage
        // needsInit is set by onSurfaceCreated, so this branch runs once per new surface. Textures
        // are reloaded and the old session is disposed before createdSignal. setSize runs first,
        // so created listeners see the new viewport size.
        if (needsInit) {
            needsInit = false
            textureManager.reloadTextures()
            droppedSignal.dispatch(Event("dropped"))
            renderSession?.dispose()
            renderSession = RenderSession(this)

            setSize(width, height)
            createdSignal.dispatch(Event("created"))

            stage.setSize(width, height)

            return
        }
        setSize(width, height)
        stage.setSize(width, height)
    }


    /**
     * Called when the surface is created
     */
    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        // A non-null gl means the surface was created again on a renderer that already had one.
        // This is reported, but set-up continues.
        if (this.gl != null) {
            Errors.report(IllegalStateException("glContext lost"))
        }

        this.contextState.reset()
        this.gl = gl

        // An existing context is kept. Only one created here is marked as owned.
        if (!hasContext()) {
            setContext(GlContext(glSurfaceView))
            setOwnsContext(true)
        }

        // The stage is built once and survives surface re-creation.
        if (_stage == null) {
            _stage = stageBuilder.create(this)
        }

        needsInit = true

        val texUnitsR = IntArray(1)
        val texSizeR = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, texUnitsR, 0)
        // The texture unit count is capped at 8. For example, a device reporting 16 units is
        // limited to 8.
        setMaxTextureUnits(kotlin.math.min(texUnitsR[0], 8))
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, texSizeR, 0)
        setMaxTextureSize(texSizeR[0])

        val version = GLES20.glGetString(GLES20.GL_VERSION)
        // Any version string without "2.0", such as "OpenGL ES 3.2", is treated as version 3.
        glVersion = if (!version.contains("2.0")) 3 else 2

        // print all information
        logDeviceInfo()
    }

    /**
     * Set by onSurfaceCreated and cleared by the first onSurfaceChanged after it.
     */
    private var needsInit = true

    fun reloadTextures() {
        textureManager.reloadTextures()
    }

    /**
     * Removing the tick listener first stops late ticker dispatches from touching a disposed
     * renderer.
     */
    fun dispose() {
        Log.info("PixiRenderer.dispose()")
        setDisposed(true)
        ticker.signal.remove(tickListener)
        if (_stage != null) {
            _stage!!.dispose()
            _stage = null
        }

        if (renderSession != null) {
            renderSession!!.dispose()
            renderSession = null
        }

        textureManager.clearTextures()

        if (hasContext()) {
            glContext().dispose()
        }
    }

    fun clearFinished() {
        this.finished = false
    }

    fun reset() {}

    private fun isRooted(): Boolean {
        // Any one of three checks is enough: test-keys in the build tags, the Superuser.apk file,
        // or a successful run of "which su".
        val buildTags = Build.TAGS
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true
        }
        try {
            val file = File("/system/app/Superuser.apk")
            if (file.exists()) {
                return true
            }
        } catch (e1: Exception) {
            // ignore
        }
        return canExecute(arrayOf("/system/xbin/which", "su"))
    }

    /**
     * Returns true only when the process exits with status 0. Any exception, including a missing
     * binary, gives false.
     */
    private fun canExecute(command: Array<String>): Boolean {
        try {
            val process = Runtime.getRuntime().exec(command)
            try {
                return process.waitFor() == 0
            } finally {
                process.destroy()
            }
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Calls glGetString, so it must run on the GL thread with a current context, as it does from
     * onSurfaceCreated.
     */
    private fun logDeviceInfo() {
        val c: Context = AppContext.get()
        Log.info("========= Device info =========")

        val windowManager = c.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = c.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)

        val version = Build.VERSION.RELEASE
        val arch = System.getProperty("os.arch")
        val sdk = Build.VERSION.SDK_INT
        Log.info("Android $version $arch (sdk:$sdk)")

        Log.info("Kernel: " + System.getProperty("os.name") + " " + System.getProperty("os.version"))
        Log.info("Rooted: " + if (isRooted()) "yes" else "no")
        Log.info("Device: " + Build.MANUFACTURER + " " + Build.MODEL)
        Log.info("CPU: $cpuName")
        Log.info("GPU: " + GLES20.glGetString(GLES20.GL_VENDOR) + " " + GLES20.glGetString(GLES20.GL_RENDERER))
        Log.info("Display: " + windowManager.defaultDisplay.width + "x" + windowManager.defaultDisplay.height)
        Log.info("RAM: ${memoryInfo.availMem / 0x100000L}MB / ${memoryInfo.totalMem / 0x100000L}MB")

        // The battery and power-save lines are logged only on SDK 21 and above.
        if (sdk >= 21) {
            val powerManager = c.getSystemService(Context.POWER_SERVICE) as PowerManager
            val batteryManager = c.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            val batteryPct = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            Log.info("Battery: $batteryPct% Safe mode:" + if (powerManager.isPowerSaveMode) "yes" else "no")
        }

        Log.info("========= Render info =========")
        Log.info(GLES20.glGetString(GLES20.GL_VERSION).toString())
        Log.info(GLES20.glGetString(GLES20.GL_SHADING_LANGUAGE_VERSION).toString())
        // The extension checks run only when glVersion is 2, so a version 3 context logs no
        // extension lines.
        if (glVersion == 2) {
            val ext = GLES20.glGetString(GLES20.GL_EXTENSIONS)
            Log.info("3D textures: " + if (ext.contains("texture3D") || ext.contains("texture_3D")) "yes" else "no")
            Log.info("Instancing: " + if (ext.contains("EXT_draw_instanced")) "yes" else "no")

        }
        Log.info("============= App =============")
        val pInfo = c.packageManager.getPackageInfo(c.packageName, 0)
        val curTime = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(
            Date()
        )
        Log.info("Version: " + pInfo.versionName)
        Log.info("System time: $curTime")
        Log.info("===============================")
    }

    /**
     * Creates the session on first use and keeps it, so every caller shares one instance until it
     * is disposed or replaced.
     */
    private fun getRenderSession(): RenderSession {
        val session = renderSession ?: RenderSession(this)
        renderSession = session
        return session
    }

}
