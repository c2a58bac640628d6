package yo.lib.gl.stage.sky.clouds.classicCloudField

import rs.lib.mp.pixi.TextureAtlas

/** Amélie clouds: a special cloud from their atlas, put on a cloud of the field. */
class AmelieClouds(private val field: ClassicCloudField) {
    private var atlas: TextureAtlas? = null

    fun setAtlas(atlas: TextureAtlas?) {
        this.atlas = atlas
    }

    /** Puts an Amélie cloud on one cloud of the field, picked at random. */
    fun spawnInRandomCloud() {
        val clouds = field.clouds
        if (clouds.isEmpty()) return
        spawnAt(clouds[(Math.random() * clouds.size).toInt()])
    }

    /** Puts an Amélie cloud on every cloud of the field. */
    fun spawnSurprise() {
        for (cloud in field.clouds.toList()) spawnAt(cloud)
    }

    private fun spawnAt(cloud: rs.lib.mp.pixi.Sprite) {
        val atlas = atlas ?: return
        val amelie = atlas.createSprite(REGION)
        amelie.name = "amelie"
        amelie.x = cloud.x
        amelie.y = cloud.y
        field.addChild(amelie)
    }

    companion object {
        const val REGION = "amelie"
    }
}
