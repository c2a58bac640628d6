package yo.lib.gl.stage.sky.clouds

/**
 * One scrolling texture layer of a cloud sheet: its constant vector holds the texture offset (u, v)
 * after the time passed at the layer's speed, and the texture repeats per sheet (u, v scale).
 */
class BitmapCloudLayer {
    private var pixelPerSecond = 0f
    private var pixelScreenPerSecond = 0f
    private var textureWidth = 1
    private var textureHeight = 1
    private var width = 0
    private var height = 0
    private val vector = FloatArray(4)

    fun setPixelPerSecond(pixelPerSecond: Float, pixelScreenPerSecond: Float) {
        this.pixelPerSecond = pixelPerSecond
        this.pixelScreenPerSecond = pixelScreenPerSecond
    }

    fun setTextureSize(width: Int, height: Int) {
        textureWidth = maxOf(1, width)
        textureHeight = maxOf(1, height)
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun updateConstantVector(ms: Long) {
        val s = ms / 1000.0
        vector[0] = ((s * pixelPerSecond / textureWidth) % 1.0).toFloat()
        vector[1] = ((s * pixelScreenPerSecond / textureHeight) % 1.0).toFloat()
        vector[2] = 1f
        vector[3] = 1f
    }

    fun getConstantVector(): FloatArray = vector
}
