/*
 * Static wrappers over the app's shared preferences for Java callers; writes use apply(), which
 * saves in the background, and an absent URI key gives null.
 */
package yo.host.prefs.store

import android.net.Uri
import rs.lib.mp.AppContext

/**
 * The host's stored values, in the app's preferences.
 */
object PreferenceStore {
    @JvmStatic
    fun putLong(key: String, value: Long) {
        AppContext.getPreferences().edit().putLong(key, value).apply()
    }

    @JvmStatic
    fun getLong(key: String, defaultValue: Long): Long = AppContext.getPreferences().getLong(key, defaultValue)

    @JvmStatic
    fun getUri(key: String): Uri? = AppContext.getPreferences().getString(key, null)?.let { Uri.parse(it) }
}
