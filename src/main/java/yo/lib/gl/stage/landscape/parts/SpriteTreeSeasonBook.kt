package yo.lib.gl.stage.landscape.parts

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeLoadTask
import rs.lib.mp.task.Task
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta

/**
 * The landscape's art for the season: the sprite tree "<landscape assets>/<season id>" (the season
 * of the context, or [debugSeasonId] when set), loaded with the landscape. Its objects, scaled to
 * the view, are what the parts added to the book find by name. When the season changes, the
 * tree of the new season is loaded and takes the place of the old one under the same parts.
 */
class SpriteTreeSeasonBook(path: String) : LandscapePart(path) {
    @JvmField
    var debugSeasonId: String? = null
    var seasonId: String? = null
        private set
    private var tree: SpriteTree? = null
    private var loadingSeasonId: String? = null
    private var residenceLandscape: Landscape? = null
    private var residenceVersion = 0

    /** Marks the season trees as the server's copies of [landscape]'s art, at [version]. */
    fun setServerResidenceForNativeLandscape(landscape: Landscape, version: Int) {
        residenceLandscape = landscape
        residenceVersion = version
    }

    private fun requestSeasonId(): String = debugSeasonId ?: context.seasonState.seasonId ?: DEFAULT_SEASON

    override fun doCreatePreloadTask(): Task? {
        val id = requestSeasonId()
        val task = SpriteTreeLoadTask(renderer, "${landscape.assetsDir}/$id", 4)
        task.onFinishCallbackFun = {
            if (task.isSuccess) {
                tree = task.spriteTree
                seasonId = id
            }
        }
        return task
    }

    override fun doCreateDob(): DisplayObject {
        val root = tree?.root ?: return DisplayObjectContainer()
        scaleToView(root)
        return root
    }

    private fun scaleToView(root: DisplayObjectContainer) {
        for (child in root.children) scaleToView(child, vectorScale)
    }

    /** The art's containers keep scale 1, so that what parts put in them is in view pixels too. */
    private fun scaleToView(dob: DisplayObject, s: Float) {
        dob.x *= s
        dob.y *= s
        if (dob is DisplayObjectContainer) {
            for (child in dob.children) scaleToView(child, s)
        } else {
            dob.scale *= s
        }
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        if (!(delta.all || delta.seasonChanged) || debugSeasonId != null) return
        val id = requestSeasonId()
        if (id == (loadingSeasonId ?: seasonId)) return
        loadingSeasonId = id
        landscape.notifyOnSeasonLoadStart()
        val task = SpriteTreeLoadTask(renderer, "${landscape.assetsDir}/$id", 4)
        task.onFinishCallbackFun = {
            if (loadingSeasonId == id) {
                loadingSeasonId = null
                val newTree = task.spriteTree
                if (task.isSuccess && newTree != null && !isDisposed) showTree(id, newTree)
            }
            landscape.notifyOnSeasonLoadFinish()
        }
        task.start()
    }

    /** Puts the art of [newTree] in place of the old art, the parts finding their objects again. */
    private fun showTree(id: String, newTree: SpriteTree) {
        val old = tree
        tree = newTree
        seasonId = id
        val root = createdDob as? DisplayObjectContainer ?: return
        val attached = children.filter { it.isAttached }
        for (part in attached) part.detach()
        for (child in root.children.toList()) {
            root.removeChild(child)
            child.dispose()
        }
        scaleToView(newTree.root)
        for (child in newTree.root.children.toList()) root.addChild(child)
        old?.atlas?.dispose()
        for (part in attached) part.attach()
    }

    override fun doDispose() {
        val t = tree ?: return
        tree = null
        (createdDob ?: t.root).dispose()
        t.atlas.dispose()
    }

    companion object {
        const val DEFAULT_SEASON = "summer"
    }
}
