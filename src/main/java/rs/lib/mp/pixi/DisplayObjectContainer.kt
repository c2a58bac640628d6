/*
 * Keeps an ordered child list and each child's parent and stage links, and passes transform
 * updates, hit tests, disposal and stage attach and detach down the tree. Adding a child takes it
 * from its old parent first, then sets its parent and runs its added hook, and attaches it when
 * this container is on a stage. Stage hooks run parent first on attach and children first on
 * detach.
 */
package rs.lib.mp.pixi

/**
 * A display object holding children, drawn in order (the last on top).
 */
open class DisplayObjectContainer : DisplayObject() {
    private val _children = ArrayList<DisplayObject>()

    val children: List<DisplayObject>
        get() = _children

    fun addChild(child: DisplayObject) {
        // A child already here is removed before it is reinserted, so size minus one puts it last.
        addChildAt(child, _children.size - if (child.parent === this) 1 else 0)
    }

    /** Inserts the child at the index; a child already here moves there. */
    fun addChildAt(child: DisplayObject, index: Int) {
        // Reordering within this container runs no added or stage hooks.
        if (child.parent === this) {
            _children.remove(child)
            _children.add(index, child)
            return
        }
        child.parent?.removeChild(child)
        _children.add(index, child)
        child.parent = this
        child.added()
        val stage = stage
        if (stage != null) child.attachStage(stage)
    }

    fun removeChild(child: DisplayObject) {
        if (child.parent !== this) return
        if (child.stage != null) child.detachStage()
        _children.remove(child)
        child.removed()
        child.parent = null
    }

    fun removeChildren() {
        for (child in ArrayList(_children)) removeChild(child)
    }

    fun getChildAt(index: Int): DisplayObject = _children[index]

    fun getChildByNameOrNull(name: String): DisplayObject? = _children.firstOrNull { it.name == name }

    fun getChildByName(name: String): DisplayObject =
        getChildByNameOrNull(name) ?: throw IllegalStateException("child not found, name=$name")

    /** The topmost of the children's hits (the last drawn first), else this container's own. */
    override fun hitTest(p: Point): DisplayObject? {
        if (!isVisible) return null
        // Children are tried from last to first and the first hit is returned; this container's
        // own rect counts only when no child hits.
        for (i in _children.indices.reversed()) return _children[i].hitTest(p) ?: continue
        return super.hitTest(p)
    }

    override fun updateTransform() {
        super.updateTransform()
        for (child in _children) {
            child.updateTransform()
        }
    }

    override fun doDispose() {
        doBeforeChildrenDispose()
        for (child in ArrayList(_children)) {
            removeChild(child)
            child.dispose()
        }
    }

    protected open fun doBeforeChildrenDispose() {
    }

    internal override fun attachStage(stage: Stage) {
        super.attachStage(stage)
        for (child in ArrayList(_children)) {
            child.attachStage(stage)
        }
    }

    internal override fun detachStage() {
        for (child in ArrayList(_children)) {
            child.detachStage()
        }
        super.detachStage()
    }
}
