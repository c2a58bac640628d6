package yo.lib.gl.stage.landscape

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

    @JvmStatic
    fun create(id: String): Landscape {
        val factory = factories[id] ?: throw IllegalArgumentException("unknown landscape, id=$id")
        return factory()
    }

    private fun registerClass(id: String, className: String) {
        register(id) { Class.forName(className).getDeclaredConstructor().newInstance() as Landscape }
    }
}
