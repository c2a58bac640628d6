package yo.lib.model.landscape.api.showcase.model

/**
 * The app's copy of the showcase: the server's JSON, its parsed model, and when its version was last
 * checked. A check is due again [VERSION_CHECK_INTERVAL_MS] after the last one.
 */
class ShowcaseModel {
    var isLoaded = false
        private set
    var json: String? = null
        private set
    var serverModel = ServerShowcaseModel(null)
        private set
    var versionCheckTimestamp = 0L

    val isVersionCheckTimedOut: Boolean
        get() = System.currentTimeMillis() - versionCheckTimestamp >= VERSION_CHECK_INTERVAL_MS

    fun updateWithServerJson(json: String, serverShowcase: ServerShowcaseModel) {
        this.json = json
        serverModel = serverShowcase
        isLoaded = true
    }

    companion object {
        const val VERSION_CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L
    }
}
