/*
 * Loads a season's foreground sprite tree during preload and uses its root as the part's display
 * object. When the load succeeds, the finish callback stores the tree, and doCreateDob later
 * scales and shifts it. With no assetsDir or a failed load, the part shows an empty container.
 */
package yo.lib.gl.stage.landscape.parts

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.SpriteTreeLoadTask
import rs.lib.mp.task.Task
import yo.lib.gl.stage.landscape.LandscapePart

/**
 * Plants in front of the landscape: the sprite tree "<assetsDir>/<season id>" (the season of the
 * context, or [debugSeasonId]), in vector units, moved down by [vectorVerticalShift].
 */
class FlowerForegroundPart(path: String) : LandscapePart(path) {
    @JvmField
    var assetsDir: String? = null
    @JvmField
    var vectorVerticalShift = 0f
    @JvmField
    var debugSeasonId: String? = null
    private var tree: SpriteTree? = null

    override fun doCreatePreloadTask(): Task? {
        val dir = assetsDir ?: return null
        // The season is debugSeasonId if set, then the context's season, then "summer".
        val season = debugSeasonId ?: context.seasonState.seasonId ?: SpriteTreeSeasonBook.DEFAULT_SEASON
        val task = SpriteTreeLoadTask(renderer, "$dir/$season", 4)
        task.onFinishCallbackFun = {
            if (task.isSuccess) tree = task.spriteTree
        }
        return task
    }

    override fun doCreateDob(): DisplayObject {
        val root = tree?.root ?: return DisplayObjectContainer()
        root.scale = vectorScale
        root.y = vectorVerticalShift * vectorScale
        return root
    }

    override fun doDispose() {
        // Disposes the loaded tree and clears the reference.
        tree?.dispose()
        tree = null
    }
}
