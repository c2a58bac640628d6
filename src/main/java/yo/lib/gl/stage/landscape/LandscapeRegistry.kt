package yo.lib.gl.stage.landscape

import rs.lib.mp.AppContext

/**
 * Makes landscapes by id. The app's landscapes are found by class name; [register] adds or
 * replaces a factory.
 */
object LandscapeRegistry {
    private val factories = LinkedHashMap<String, () -> Landscape>()

    init {
        registerClass("winter", "app.horses.WinterLandscape")
        registerClass("summer", "app.landscape2.SummerLandscape")
        registerClass("ocean", "app.ocean.OceanLandscape")
        registerClass("station", "app.station.StationLandscape")
        registerClass("halloween", "app.halloween.HalloweenLandscape")
        registerClass("photo", "yo.lib.gl.stage.landscape.photo.PhotoLandscape")
    }

    @JvmStatic
    val ids: Set<String>
        get() = factories.keys

    @JvmStatic
    fun register(id: String, factory: () -> Landscape) {
        factories[id] = factory
    }

    /** The landscape of [id]: a registered id, or a photo landscape's folder or http URL. */
    @JvmStatic
    fun create(id: String): Landscape {
        val factory = factories[id] ?: factories["photo"].takeIf { id.startsWith("/") || id.startsWith("http") }
            ?: throw IllegalArgumentException("unknown landscape, id=$id")
        return factory()
    }

    /** The info of [id]; a native landscape's manifest is its asset landscape/<id>/manifest.json when there is one. */
    @JvmStatic
    fun createInfo(id: String): LandscapeInfo {
        val info = LandscapeInfo(id)
        val path = info.localPath ?: return info
        runCatching { AppContext.get().assets.open("$path/manifest.json") }.getOrNull()?.use {
            info.manifest = LandscapeManifest.fromJson(it.bufferedReader().readText())
        }
        return info
    }

    private fun registerClass(id: String, className: String) {
        register(id) { Class.forName(className).getDeclaredConstructor().newInstance() as Landscape }
    }
}
