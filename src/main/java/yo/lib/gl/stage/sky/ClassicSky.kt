/*
 * Builds a layered sky display out of part boxes and keeps its position, size and scale in step
 * with the sky model. The constructor adds the parts in a fixed stacking order. Each part receives
 * this sky, so it can read the shared model and the two loaded textures. Model change events
 * arrive through the base class only while content is visible, and doLayout stretches every Box
 * child to the sky's full bounds.
 */
package yo.lib.gl.stage.sky

import rs.lib.android.pixi.Texture

import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.sky.model.SkyModelDelta

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.pixi.TextureLoadTask

import yo.lib.gl.stage.sky.clouds.CloudsBox
import yo.lib.gl.stage.sky.clouds.OvercastBox
import yo.lib.gl.stage.sky.lightening.LighteningBox
import yo.lib.gl.stage.sky.planes.PlaneBox
import yo.lib.gl.stage.sky.planes.PlaneBoxContainer
import yo.lib.gl.stage.sky.rainbow.RainbowBox
import yo.lib.gl.stage.sky.space.MoonBox
import yo.lib.gl.stage.sky.space.SunBox
import yo.lib.gl.stage.sky.star.StarBox

class ClassicSky(
    context: LandscapeContext,
    private val atlasLoadTask: TextureAtlasLoadTask,
    private val overcastTextureLoadTask: TextureLoadTask
) : Sky(context) {
    @JvmField
    var cloudsBox: CloudsBox
    @JvmField
    var lightening: LighteningBox
    var moonBox: MoonBox
    var overcastBox: OvercastBox
    @JvmField
    var planeBox: PlaneBox
    var rainbowBox: RainbowBox
    var sheet: SkySheetBox
    var starBox: StarBox
    var sunBox: SunBox

    /**
     * Children are added back to front, so the background sheet is drawn first and the rainbow
     * last. OvercastBox reads getOvercastTexture during this constructor, so the overcast load
     * task must already hold a texture.
     */
    init {
        name = "ClassicSky"
        this.sheet = SkySheetBox(model)
        addChild(sheet)
        this.starBox = StarBox(this)
        addChild(starBox)
        this.moonBox = MoonBox(this)
        addChild(this.moonBox)
        this.moonBox.isVisible = true
        this.sunBox = SunBox(this)
        addChild(this.sunBox)
        this.sunBox.isVisible = true
        // The plane box is placed inside its own container, and layoutExpandChildren sizes that
        // container only if it is a Box.
        val planeBoxContainer: Container = PlaneBoxContainer(this)
        addChild(planeBoxContainer)
        this.planeBox = PlaneBox(this)
        planeBoxContainer.addChild(this.planeBox)
        this.cloudsBox = CloudsBox(this)
        addChild(this.cloudsBox)
        this.cloudsBox.isVisible = model.isCloudsVisible
        this.overcastBox = OvercastBox(this)
        addChild(this.overcastBox)
        this.lightening = LighteningBox(this)
        addChild(this.lightening)
        this.rainbowBox = RainbowBox(this)
        addChild(this.rainbowBox)
    }

    override fun doContentVisible(isVisible: Boolean) {
        if (!isVisible) {
            return
        }
        // Becoming visible copies the model's current size and scale, because model changes made
        // while hidden were not listened to.
        setSize(model.width, model.height)
        scale = model.scale
    }

    override fun doLayout() {
        layoutExpandChildren()
    }

    override fun doSkyModelChange(e: DeltaEvent) {
        val delta = e.delta as SkyModelDelta
        if (delta.isPositionChanged() || delta.isFullChange) {
            x = model.x
            y = model.y
        }
        // On a size change the box is made one unit larger than the model in each direction: an
        // 800 by 480 model gives 801 by 481.
        if (delta.isSizeChanged || delta.isFullChange) {
            setSize(model.width + 1, model.height + 1)
            scale = model.scale
        }
        // Cloud visibility is re-read from the model only on a full change.
        if (delta.isFullChange) {
            this.cloudsBox.isVisible = model.isCloudsVisible
        }
    }

    fun getAtlas(): TextureAtlas? {
        return this.atlasLoadTask.atlas
    }

    /**
     * Throws if the load task holds no texture.
     */
    fun getOvercastTexture(): Texture {
        return this.overcastTextureLoadTask.texture as Texture
    }

    fun init() {
        scale = model.scale
    }
}
