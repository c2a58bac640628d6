/*
 * Holds the application context given to init or set and hands it out; get, getContext and
 * getPreferences throw IllegalStateException before init.
 */
package rs.lib.mp

import android.content.Context
import android.content.SharedPreferences

/**
 * The application context, set once at app start, and the app's preferences.
 */
object AppContext {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        // Keeps the application context, not the one passed in, so a passed activity is not held.
        this.context = context.applicationContext
    }

    /** The main thread's controller. */
    @JvmStatic
    val mainThreadController get() = Threads.getMain()

    @JvmStatic
    fun set(context: Context) = init(context)

    @JvmStatic
    fun get(): Context = getContext()

    @JvmStatic
    fun getInstance(): AppContext = this

    @JvmStatic
    fun getContext(): Context = checkNotNull(context) { "AppContext.init() not called" }

    @JvmStatic
    fun getPreferences(): SharedPreferences {
        val context = getContext()
        return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }
}
