package yo.lib.gl.stage.landscape.parts

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeLoadTask
import rs.lib.mp.task.Task
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapePart

/**
 * The landscape's art for the season: the sprite tree "<landscape assets>/<season id>" (the season
 * of the context, or [debugSeasonId] when set), loaded with the landscape. Its objects, scaled to
 * the view, are what the parts added to the book find by name.
 */
class SpriteTreeSeasonBook(path: String) : LandscapePart(path) {
    @JvmField
    var debugSeasonId: String? = null
    var seasonId: String? = null
        private set
    private var tree: SpriteTree? = null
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
        val s = vectorScale
        for (child in root.children) {
            child.x *= s
            child.y *= s
            child.scale *= s
        }
        return root
    }

    override fun doDispose() {
        tree?.dispose()
        tree = null
    }

    companion object {
        const val DEFAULT_SEASON = "summer"
    }
}
