package rs.lib.mp

/**
 * What kind of build runs: debug (the app is debuggable, set at app start) or a developer build
 * (system property yo.developer).
 */
object BuildFlags {
    @JvmStatic
    val isDebug: Boolean
        get() = Environment.isDebug

    @JvmField
    var isDeveloper: Boolean = java.lang.Boolean.getBoolean("yo.developer")
}
