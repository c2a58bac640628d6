/*
 * Measures display subtrees and edits the child lists of containers. measure starts from the
 * identity, so the object's own position, scale and rotation are left out. bounds then walks the
 * tree, carrying each child's transform down and growing a min-max box around the corners of
 * everything drawn.
 */
package rs.lib.mp.pixi

object DisplayUtil {
    /** Fills [out] with the width (x) and height (y) of what [dob] and its children draw, in its own space. */
    @JvmStatic
    fun measure(dob: DisplayObject, out: Point) {
        // The box starts inverted, so the first corner sets it; if nothing draws, min stays above
        // max and the size is zero.
        val b = floatArrayOf(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE)
        bounds(dob, floatArrayOf(1f, 0f, 0f, 1f, 0f, 0f), b)
        if (b[0] > b[2]) {
            out.set(0f, 0f)
            return
        }
        out.set(b[2] - b[0], b[3] - b[1])
    }

    @JvmStatic
    fun getHeight(dob: DisplayObject): Float {
        val p = Point()
        measure(dob, p)
        // For example, a measured height of 40 with scaleY 0.5 gives 20.
        return p.y * dob.scaleY
    }

    /** Finds a descendant by a path of child names separated by '/'. */
    @JvmStatic
    fun findByPath(container: DisplayObjectContainer, path: String): DisplayObject? {
        var current: DisplayObject = container
        for (part in path.split('/')) {
            if (current !is DisplayObjectContainer) return null
            current = current.getChildByNameOrNull(part) ?: return null
        }
        return current
    }

    @JvmStatic
    fun addOrRemoveChild(container: DisplayObjectContainer, child: DisplayObject, add: Boolean) {
        if (add) {
            // The parent check keeps a child that is already here where it is, since addChild
            // would move it to the top.
            if (child.parent !== container) container.addChild(child)
        } else if (child.parent === container) {
            container.removeChild(child)
        }
    }

    @JvmStatic
    fun setChildVisible(container: DisplayObjectContainer, child: DisplayObject, visible: Boolean, index: Int) {
        if (!visible) {
            addOrRemoveChild(container, child, false)
            return
        }
        // The index is clamped to 0..size, so index 5 with three children appends at 3.
        if (child.parent !== container) container.addChildAt(child, index.coerceIn(0, container.children.size))
    }

    private fun bounds(dob: DisplayObject, m: FloatArray, out: FloatArray) {
        val size = dob.contentSize()
        if (size != null) {
            for (corner in 0 until 4) {
                // Bits 0 and 1 of the corner pick width and height, giving (0,0), (w,0), (0,h) and
                // (w,h).
                val cx = if (corner and 1 == 0) 0f else size.x
                val cy = if (corner and 2 == 0) 0f else size.y
                val px = m[0] * cx + m[2] * cy + m[4]
                val py = m[1] * cx + m[3] * cy + m[5]
                out[0] = minOf(out[0], px); out[1] = minOf(out[1], py)
                out[2] = maxOf(out[2], px); out[3] = maxOf(out[3], py)
            }
        }
        if (dob !is DisplayObjectContainer) return
        for (child in dob.children) {
            // Hidden children and their subtrees add nothing.
            if (!child.isVisible) continue
            val sin = Math.sin(child.rotation.toDouble()).toFloat()
            val cos = Math.cos(child.rotation.toDouble()).toFloat()
            val a = cos * child.scaleX
            val b = sin * child.scaleX
            val c = -sin * child.scaleY
            val d = cos * child.scaleY
            val cm = floatArrayOf(
                m[0] * a + m[2] * b, m[1] * a + m[3] * b,
                m[0] * c + m[2] * d, m[1] * c + m[3] * d,
                m[0] * child.x + m[2] * child.y + m[4], m[1] * child.x + m[3] * child.y + m[5]
            )
            bounds(child, cm, out)
        }
    }
}
