package core.android

import android.os.Handler
import android.os.Looper
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import stubs.remoteconfig.RemoteConfigService

/**
 * The app's remote config over the remote-config service: a fetch task (values younger than the
 * cache expiration are not fetched again), activate() to make the fetched values current, and typed
 * getters of the current values (a missing key gives false, 0 or null).
 */
class RemoteConfig(private val service: RemoteConfigService) {
    fun activate() {
        service.activate()
    }

    fun createFetchTask(cacheExpirationSec: Long): Task = FetchTask(cacheExpirationSec)

    fun getBoolean(key: String): Boolean = service.getValue(key)?.toBoolean() ?: false

    fun getLong(key: String): Long = service.getValue(key)?.toLongOrNull() ?: 0L

    fun getString(key: String): String? = service.getValue(key)

    /** Finishes on the thread that started it. */
    private inner class FetchTask(private val cacheExpirationSec: Long) : Task() {
        override fun doStart() {
            val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
            service.fetch(cacheExpirationSec) { error ->
                handler.post {
                    if (error == null) done() else errorFinish(RsError("remoteConfigFetchError", error.toString()))
                }
            }
        }
    }
}
