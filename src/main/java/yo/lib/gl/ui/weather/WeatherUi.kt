package yo.lib.gl.ui.weather

/** Shared state of the weather UI drawn on the stage. It holds no GL objects yet, so dispose has nothing to free. */
class WeatherUi {
    fun dispose() {
    }
}
