package yo.lib.gl.ui.weather

/** Picks weather icons for the stage's UI. It holds no GL objects yet, so dispose has nothing to free. */
class WeatherIconPicker {
    fun dispose() {
    }
}
