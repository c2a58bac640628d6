/*
 * Wraps one GL framebuffer object. create gets its id, and bind sends drawing into it at the
 * stored width and height. attachTexture sets the target texture, and unbind returns to the
 * default framebuffer with the renderer's viewport size. Every call needs a current GL context,
 * and create must come before bind. setSize only changes the stored size, which takes effect at
 * the next bind.
 */
package rs.lib.mp.android.gl

import android.opengl.GLES20
import rs.lib.android.pixi.Texture
import rs.lib.mp.renderer.PixiRenderer

/**
 * A GL framebuffer that draws into textures; [unbind] returns drawing to the screen.
 */
class Framebuffer(private val renderer: PixiRenderer, private var width: Int, private var height: Int) {
    private var id = 0

    fun create() {
        val ids = IntArray(1)
        GLES20.glGenFramebuffers(1, ids, 0)
        id = ids[0]
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, id)
        GLES20.glViewport(0, 0, width, height)
    }

    /** Draws into the texture at colour attachment [index], cleared first when [clear]. */
    fun attachTexture(index: Int, texture: Texture, clear: Boolean) {
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0 + index, GLES20.GL_TEXTURE_2D, texture.id, 0)
        if (clear) {
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
    }

    fun unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glViewport(0, 0, renderer.viewportWidth, renderer.viewportHeight)
    }

    fun dispose() {
        // An id of 0 means the framebuffer was never created or was already disposed, so a second
        // dispose does nothing.
        if (id != 0) GLES20.glDeleteFramebuffers(1, intArrayOf(id), 0)
        id = 0
    }
}
