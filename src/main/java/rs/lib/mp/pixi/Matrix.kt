package rs.lib.mp.pixi

object Matrix {
    /** A 4x4 identity matrix, column-major as GL takes it. */
    @JvmStatic
    fun identity(): FloatArray {
        val m = FloatArray(16)
        m[0] = 1f; m[5] = 1f; m[10] = 1f; m[15] = 1f
        return m
    }
}
