package core.android.app.info

import android.content.Context

object AppInfo {
    /** The version code of the installed app. */
    @JvmStatic
    fun getVersionCode(context: Context): Int {
        @Suppress("DEPRECATION")
        return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    }
}
