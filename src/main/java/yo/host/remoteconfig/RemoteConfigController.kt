/*
 * Schedules remote config fetches through a Timer, keeps the last attempt time and the last
 * success time in SharedPreferences, and gives typed access to config values. start() must run
 * first, because it creates the timer that scheduleNextDownload rearms. Each fetch task goes
 * through createDownloadTask. When the task starts, the attempt time is stored and the task is
 * marked pending. When it finishes, the pending mark is cleared, a successful result is activated
 * and announced, and the next fetch is scheduled if the controller was started. The remaining
 * members read config keys and compare them with the installed version, the API level, the license
 * type or the launch count.
 */
package yo.host.remoteconfig

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import core.android.RemoteConfig
import core.android.app.info.AppInfo
import java.util.Date
import rs.lib.event.EventSignal
import rs.lib.mp.AppContext
import rs.lib.mp.Environment
import rs.lib.mp.ErrorReporter
import rs.lib.mp.Log
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.time.TimeUtil
import rs.lib.mp.time.Timer
import yo.host.Host
import yo.host.model.Distribution.StoreType
import yo.host.model.HostSettings
import yo.host.model.egghunt.LaunchCounter

/**
 * This class is responsible to download remote config file from the cloud.
 * It also provides values to other controllers.
 */
class RemoteConfigController(@JvmField val remoteConfig: RemoteConfig) {
    /** Signal when download is successfully finished. */
    @JvmField
    val downloadSignal = EventSignal<Any?>()
    /**
     * Assigned only in start(); scheduleNextDownload is reached only from start() or after start()
     * has set started, so it never sees this uninitialized.
     */
    private lateinit var nextDownloadTimer: Timer
    /**
     * Set when a task starts and cleared when it finishes; start() checks it to avoid a second
     * fetch while one is running.
     */
    private var pendingDownloadTask: Task? = null
    /**
     * Once true, every finished task schedules the next one, whether it succeeded or failed.
     */
    private var started = false
    /**
     * The success timestamp is written before activation, and the signal is dispatched after it,
     * so listeners read the newly activated values.
     */
    private fun onDownloadSuccess() {
        Log.info("Remote config download success")
        setDownloadTimestamp(TimeUtil.getCurrentTimeMs())
        remoteConfig.activate()
        downloadSignal.dispatch(null)
    }

    /**
     * The delay counts from the last attempt, not the last success. With the one hour interval and
     * an attempt 20 minutes ago, the delay is 40 minutes. With no recorded attempt it is a full
     * hour, in test mode it is 30 seconds, and an overdue attempt gives a delay of one minute.
     */
    private fun scheduleNextDownload() {
        val now = TimeUtil.getCurrentTimeMs()
        val lastFetchTime = getDownloadAttemptTimestamp()
        var msToNext = lastFetchTime + downloadIntervalMs - now
        if (lastFetchTime == 0L) {
            Log.debug("RemoteConfigController.scheduleNextDownloadTick(), lastFetchTime is null")
            msToNext = downloadIntervalMs
        }
        if (testMode) {
            msToNext = 1000 * 30.toLong() // 30 sec
        }
        if (msToNext < 0) msToNext = 1000 * 60.toLong() // in 1 min
        nextDownloadTimer.setDelay(msToNext)
        nextDownloadTimer.reset()
        nextDownloadTimer.start()
    }

    private fun startDownload() {
        createDownloadTask().start()
    }

    private val tickListener = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            tickDownload()
        }
    }

    /**
     * If a fetch is due but one is already pending, nothing is scheduled here; that task's finish
     * handler schedules the next fetch because started is already true.
     */
    fun start() {
        started = true
        Log.info("RemoteConfigController.start()")
        // The interval passed here is only an initial value; scheduleNextDownload sets the real
        // delay before each start.
        nextDownloadTimer = Timer(downloadIntervalMs, 1)
        nextDownloadTimer.onTick.add(tickListener)
        if (isDownloadDue) {
            if (pendingDownloadTask != null) return
            startDownload()
        } else {
            scheduleNextDownload()
        }
    }

    /**
     * Runs on a timer tick. A pending task is only reported, and a new fetch still starts.
     */
    private fun tickDownload() {
        Log.info("RemoteConfigController.tickDownload()")
        if (pendingDownloadTask != null) {
            ErrorReporter.report(IllegalStateException("myPendingDownloadTask is not null"))
        }
        startDownload()
    }

    /**
     * Callers must start the returned task themselves. The cache expiration is 3300 seconds, five
     * minutes below the one hour interval, so the fetch is not served from a cache that is almost
     * as old as the interval. Test mode sets it to 0.
     */
    fun createDownloadTask(): Task {
        var cacheExpiration = defaultCacheExpirationSec
        if (testMode) {
            cacheExpiration = 0L
        }
        Log.info("cacheExpiration=$cacheExpiration")
        val task = remoteConfig.createFetchTask(cacheExpiration)
        task.onStartSignal.subscribe(object : EventListener<Event> {
            override fun onEvent(e: Event?) {
                onDownloadTaskStart(task)
            }
        })
        task.onFinishSignal.subscribe(object : EventListener<Event> {
            override fun onEvent(e: Event?) {
                onDownloadTaskFinish(task)
            }
        })
        return task
    }

    fun onDownloadTaskFinish(task: Task) {
        pendingDownloadTask = null
        if (task.isSuccess) {
            onDownloadSuccess()
        }
        if (started) {
            scheduleNextDownload()
        }
    }

    /**
     * Warns about fetches that start less than 3,000,000 ms after the previous attempt, outside
     * test mode and debug builds; an age of 20 minutes is reported as lastFetchAge 20.0. The
     * attempt time is updated only after this check.
     */
    fun onDownloadTaskStart(task: Task?) {
        val now = TimeUtil.getCurrentTimeMs()
        val lastAttemptTime = getDownloadAttemptTimestamp()
        if (lastAttemptTime != 0L) {
            val age = now - lastAttemptTime
            // report downloads started less than 50 minutes after the previous attempt
            if (age < 3000000L && !testMode && !Environment.isDebug) {
                ErrorReporter.setFloat("lastFetchAge", age.toFloat() / 60000L)
                ErrorReporter.report(RuntimeException("Remote config is fetched too much frequently"))
            }
        }
        setDownloadAttemptTimestamp(now)
        pendingDownloadTask = task
    }

    fun getReleaseVersionCode(): Long {
        return getLong("release_version_code")
    }

    /**
     * Locked when the flag is set or the installed version code is below the threshold; for
     * example version 500 with threshold 600 is locked.
     */
    val isInternetAccessLocked: Boolean
        get() {
            val host = Host.geti()
            val context: Context = host.getContext()
            val versionCode = AppInfo.getVersionCode(context)
            val lockBefore = getLong("internet_access_lock_before_version_code")
            return remoteConfig.getBoolean("internet_access_lock") || versionCode < lockBefore
        }

    /**
     * True when the device API level is below the configured value; for example a value of 31 on
     * API level 30 gives true.
     */
    val isAggressiveBackgroundDownloadForbidden: Boolean
        get() {
            val forbiddenSince = getLong("aggressive_background_download_forbidden_since_android_api")
            return Build.VERSION.SDK_INT < forbiddenSince
        }
    /**
     * Subscribers read "subscription_discount_percent"; everyone else reads "discount_percent".
     */
    val discountPercent: Long
        get() {
            val host = Host.geti()
            val key =
                if (host.getModel().getLicenseManager().isSubscription()) "subscription_discount_percent" else "discount_percent"
            return getLong(key)
        }

    fun hasDiscount(): Boolean {
        return discountPercent != 0L
    }

    /**
     * Date.month is zero-based and Date.year counts from 1900, so the key changes once per
     * calendar month and stays the same within that month.
     */
    fun getDiscountSaleKey(): String? {
        if (!hasDiscount()) {
            return null
        }
        val date = Date()

        return "discountSale_" + date.month + "/" + (date.year + 1900)
    }

    val isOutdatedVersion: Boolean
        get() {
            val context: Context = AppContext.getInstance().getContext()
            val versionCode = AppInfo.getVersionCode(context)
            return versionCode < getReleaseVersionCode()
        }

    val isMandatoryVersionUpdate: Boolean
        get() {
            val versionCode = AppInfo.getVersionCode(AppContext.getInstance().getContext())
            return versionCode < getLong("mandatory_version_code")
        }

    /**
     * Set "all" to run weather update in background on all locations
     * Set LocationId1 + "|" + LocationId2 ... To run weather update only for selected locations
     * Example: "20359|88181|4563"
     */
    fun isBackgroundWeatherAllowed(locationId: String?): Boolean {
        // A missing value forbids every location, and "all" allows every location, including a
        // null id.
        val value = getString("limit_background_weather") ?: return false
        if ("all" == value) return true
        if (locationId == null) return false
        // Ids are compared as exact strings with no trimming: in "20359|88181", "88181" matches
        // but " 88181" does not.
        val vector = value.split("|").toTypedArray()
        for (id in vector) {
            // A location matches when it is one of the listed ids.
            if (locationId == id) return true
        }
        return false
    }

    /**
     * Uses the attempt timestamp, so a failed fetch also postpones the next one by a full
     * interval. Test mode makes a fetch due on every check once an attempt exists.
     */
    val isDownloadDue: Boolean
        get() {
            val now = TimeUtil.getCurrentTimeMs()
            val lastReceiveTime = getDownloadAttemptTimestamp()
            return if (lastReceiveTime == 0L) {
                true
            } else {
                val timeSinceLastFetch = now - lastReceiveTime
                timeSinceLastFetch > downloadIntervalMs || testMode
            }
        }

    /**
     * The percentage is clamped to 0..1: 25 gives 0.25, and 150 gives 1.0.
     */
    fun getMedMaskPercent(): Float {
        val medMaskPercent = getLong("med_mask_percent").toFloat() / 100f
        return Math.min(1f, Math.max(0f, medMaskPercent))
    }

    /**
     * Returns download timeout for a specific forecast request
     * @param requestId - either 'forecast' or 'current'
     */
    fun getDownloadTimeoutMs(requestId: String): Long {
        // Any other id is recorded and then rejected with an exception.
        if (requestId != "current" && requestId != "forecast") {
            ErrorReporter.setString("requestId", requestId)
            throw IllegalStateException("Unexpected requestId")
        }
        // The key is built from the id, for example
        // "forecast_download_on_user_entrance_timeout_sec".
        val timeoutSec = getLong(requestId + "_download_on_user_entrance_timeout_sec")
        // Outside debug builds, values under 300 seconds are reported and turned into -1.
        // Otherwise seconds become milliseconds, so 600 gives 600,000, and -1 passes through
        // unchanged.
        if (timeoutSec < 300 && !Environment.isDebug) {
            ErrorReporter.setLong("timeoutSec", timeoutSec)
            ErrorReporter.report(IllegalStateException("timeoutSec is less than expected, skipped"))
            return -1
        }
        return if (timeoutSec == -1L) {
            -1
        } else timeoutSec * 1000
    }

    /**
     * Both conditions must hold: the flag is on and the launch count has reached the configured
     * minimum.
     */
    fun shouldShowPostSplashInterstitial(): Boolean {
        val enabled: Boolean = getBoolean("post_splash_interstitial")
        val launchCount = LaunchCounter.getLaunchCount()
        val minimalLaunchCount = getLong("psi_minimal_launch_count")
        return enabled && launchCount >= minimalLaunchCount
    }

    fun getLong(key: String): Long {
        return remoteConfig.getLong(key)
    }

    fun getBoolean(key: String): Boolean {
        return remoteConfig.getBoolean(key)
    }

    fun getString(key: String): String? {
        val value = remoteConfig.getString(key)
        // Only the "month_sku" key, with the value "unlimited_monthly", on the store type checked
        // here, gets a substitute value; every other key returns the config value unchanged.
        return if ("month_sku" == key && "unlimited_monthly" == value && HostSettings.store == StoreType.HUAWEI) {
            "unlimited_monthly_fixed"
        } else value
    }

    companion object {
        /**
         * Test mode shortens scheduling to 30 seconds, sets the cache expiration to 0, makes a
         * fetch due once an attempt exists, and suppresses the too-frequent fetch report.
         */
        @JvmField
        var testMode = false

        // minimal period between automatic downloads
        private var downloadIntervalMs = 60 * 60 * 1000.toLong()
        /**
         * The max with 0 keeps the expiration from going negative if the interval is ever set
         * below five minutes.
         */
        private var defaultCacheExpirationSec =
            Math.max(0L, (downloadIntervalMs - 5 * 60 * 1000L) / 1000)

        /**
         * Timestamps are stored as formatted strings and parsed back; the scheduling checks treat
         * a parsed value of 0 as no attempt recorded.
         */
        fun getDownloadAttemptTimestamp(): Long {
            val value: String? = AppContext.getInstance().getPreferences().getString("remoteConfigDownloadAttemptTimestamp", null)
            return TimeUtil.parseTimestamp(value)
        }

        val downloadTimestamp: Long
            get() {
                val value: String? = AppContext.getInstance().getPreferences().getString("remoteConfigDownloadTimestamp", null)
                return TimeUtil.parseTimestamp(value)
            }

        /**
         * Writes 0, which isDownloadDue and scheduleNextDownload compare against as the no-attempt
         * case.
         */
        @JvmStatic
        fun clearDownloadAttempt() {
            setDownloadAttemptTimestamp(0)
        }

        /**
         * apply() writes to disk asynchronously, but the in-memory preferences see the new value
         * at once.
         */
        fun setDownloadAttemptTimestamp(ms: Long) {
            val prefs: SharedPreferences = AppContext.getInstance().getPreferences()
            val editor = prefs.edit()
            editor.putString("remoteConfigDownloadAttemptTimestamp", TimeUtil.formatTimestamp(ms))
            editor.apply()
        }

        fun setDownloadTimestamp(ms: Long) {
            val prefs: SharedPreferences = AppContext.getInstance().getPreferences()
            val editor = prefs.edit()
            editor.putString("remoteConfigDownloadTimestamp", TimeUtil.formatTimestamp(ms))
            editor.apply()
        }

        /**
         * Based on the last successful download, not the last attempt.
         */
        @JvmStatic
        val isRemoteConfigExpired: Boolean
            get() = !TimeUtil.isRecent(downloadTimestamp)
    }
}
