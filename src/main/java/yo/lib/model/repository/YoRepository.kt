package yo.lib.model.repository

import yo.lib.model.landscape.LandscapeShowcaseRepository

/**
 * The app's repositories, made anew by [init] when the app starts, and the server they load from:
 * system property `yo.server.url`.
 */
object YoRepository {
    const val DEFAULT_SERVER_URL = "https://landscape.weather.example"

    var showcaseRepository = LandscapeShowcaseRepository()
        private set

    @JvmStatic
    val serverUrl: String
        get() = System.getProperty("yo.server.url") ?: DEFAULT_SERVER_URL

    @JvmStatic
    fun init() {
        showcaseRepository = LandscapeShowcaseRepository()
    }
}
