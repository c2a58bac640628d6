package yo.lib.gl.stage.sky.clouds.classicCloudField

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.TextureAtlas

/** A row of cumulus clouds from the sky atlas across the upper sky. */
class ClassicCloudField : Container() {
    val amelieClouds = AmelieClouds(this)
    val clouds = ArrayList<Sprite>()
    private var play = false

    init {
        name = "field"
    }

    fun isPlay(): Boolean = play

    fun setPlay(value: Boolean) {
        play = value
    }

    /** Spreads the atlas clouds over [width]; its own clouds already here go first, Amélie clouds stay. */
    fun populate(atlas: TextureAtlas, width: Float, height: Float) {
        for (cloud in clouds) removeChild(cloud)
        clouds.clear()
        val names = listOf("a1", "b", "c", "c2", "j")
        for ((i, region) in names.withIndex()) {
            val cloud = atlas.createSprite(region)
            cloud.x = width * (i + 0.5f) / names.size
            cloud.y = height * (0.15f + 0.1f * (i % 2))
            clouds.add(cloud)
            // Below the Amélie clouds, which lie on them.
            addChildAt(cloud, i)
        }
    }
}
