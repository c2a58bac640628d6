package yo.lib.mp.gl.core

import app.quarobex.QuaroBex

/**
 * The GL library's shared parts: the core texture repository (sky atlas, landscape share,
 * aircrafts, overcast, star, wave, rain, snow and rainbow textures).
 */
class GlLibrary private constructor() {
    val coreTexturesRepo = QuaroBex()

    companion object {
        private val instance by lazy { GlLibrary() }

        @JvmStatic
        fun get(): GlLibrary = instance
    }
}
