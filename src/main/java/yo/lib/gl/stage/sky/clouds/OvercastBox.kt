/*
 * Draws the overcast cloud layer as a two-layer scrolling sheet tinted from the sky model and the
 * landscape palette. A quad fills the strip from the box's bottom edge down to the horizon.
 * Content visibility and relevant model changes call update, which reads weather intensity, shows
 * or hides the sheet and the quad, and invalidates the box. doValidate then recolours the sheet,
 * sets layer speeds from the wind, and refreshes the cover gradient when the atmosphere changes.
 */
package yo.lib.gl.stage.sky.clouds

import rs.lib.gl.Quad

import kotlin.math.roundToInt

import yo.lib.mp.gl.landscape.sky.model.SkyModelDelta

import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.ErrorReporter
import rs.lib.mp.color.ColorUtil
import rs.lib.mp.color.Hsl
import rs.lib.mp.color.HslUtil
import rs.lib.mp.color.gradient.DrawGradientData
import rs.lib.mp.event.DeltaEvent
import rs.lib.util.StringUtil

import yo.lib.gl.stage.sky.ClassicSky
import yo.lib.gl.stage.sky.SkyPartBox

class OvercastBox(sky: ClassicSky) : SkyPartBox(sky) {
    private var background = 0
    private var foreground = 0
    private var lastCoverColor = 0
    private var lastTopCoverAlpha = 0.0f
    /**
     * Weather intensity from the last update, used as the sheet's opacity after clamping to 0..1.
     */
    private var transitionPhase = 1.0f
    private val sheet = DoubleBitmapCloudSheet()
    private val horizonQuad = Quad()
    private val tempHsl = Hsl()

    init {
        this.sheet.setTexture(sky.getOvercastTexture())
        this.sheet.setForeground(this.foreground)
        this.sheet.setBackground(this.background)
        this.sheet.coverGradient = this.sheet.createDummyCoverGradient()
        this.sheet.isVisible = false
        this.sheet.setPlay(false)
        addChild(this.sheet)
    }

    /**
     * Layer 0 moves with the wind at 1.5 times its speed, and layer 1 moves against it, faster.
     * With a 2 m/s wind and Y speed 0, layer 0 gets 3 on X. Layer 1 gets -9 under mostlyCloudy (3
     * times 3) or -18 otherwise (3 times 6).
     */
    private fun setWindSpeedMs(windSpeedX: Float, windSpeedY: Float) {
        var speedX = windSpeedX
        var speedY = windSpeedY * 1.5f
        speedX *= 1.5f
        this.sheet.setLayerPixelPerSecond(0, speedX, speedY)
        if (StringUtil.isEqual(this.landscapeContext.weather.current.info.condition.name, "mostlyCloudy")) {
            speedX *= 3.0f
            speedY *= 3.5f
        } else {
            speedX *= 6.0f
            speedY *= 2.0f
        }
        this.sheet.setLayerPixelPerSecond(1, -speedX, -speedY)
    }

    private fun update() {
        this.transitionPhase = this.landscapeContext.weather.current.info.intensity
        // Zero intensity hides the sheet, and the box itself must also be visible.
        val isVisible = this.transitionPhase != 0.0f
        this.sheet.isVisible = this.isVisible && isVisible
        if (isVisible) {
            invalidate()
        }
        // A NaN horizonY or a hidden sheet removes the horizon quad.
        val isHorizonVisible = this.sheet.isVisible && !this.skyModel.horizonY.isNaN()
        DisplayUtil.addOrRemoveChild(this, this.horizonQuad, isHorizonVisible)
        if (!isHorizonVisible) {
            return
        }
        // Truncated toward zero: horizonY 600, model height 500 and scale 2 give 200.
        val quadHeight = ((this.skyModel.horizonY - this.skyModel.height) * this.skyModel.scale).toInt().toFloat()
        // A negative height is reported, and the quad keeps its previous size and colour.
        if (quadHeight < 0.0f) {
            ErrorReporter.instance.report(IllegalStateException("extraHeight < 0"))
            return
        }
        this.horizonQuad.setColor(this.landscapeContext.atmosphere.color)
        this.horizonQuad.x = 0f
        this.horizonQuad.y = getHeight().roundToInt().toFloat()
        this.horizonQuad.setWidth(getWidth())
        this.horizonQuad.setHeight(quadHeight)
    }

    override fun doContentPlay(play: Boolean) {
        this.sheet.setPlay(play)
    }

    override fun doContentVisible(isVisible: Boolean) {
        if (!isVisible) {
            return
        }
        update()
    }

    override fun doSkyChange(e: DeltaEvent) {
        if (!isContentVisible()) {
            return
        }
        val delta = e.delta as SkyModelDelta
        val landscapeContextDelta = delta.landscapeDelta
        // Only full changes, or landscape deltas touching everything, light or weather, lead to an
        // update.
        if (delta.isFullChange || (landscapeContextDelta != null && (landscapeContextDelta.all || landscapeContextDelta.light || landscapeContextDelta.weather))) {
            update()
        }
    }

    override fun doValidate() {
        if (!this.sheet.isVisible) {
            return
        }
        val model = this.sky.model
        this.foreground = model.foregroundColor
        this.background = model.backgroundColor
        this.sheet.setSize(((getWidth() + 1.0f).toInt()), (getHeight() + 1.0f).toInt())
        val windSpeedMs = landscapeContext.windSpeed
        val speedMs = if (windSpeedMs.isNaN()) 0.0f else windSpeedMs
        // Upper limit for cloud lightness; cloudiness 0.5 gives 0.9.
        val cloudIntensity = 0.8f + model.cloudiness * 0.2f
        // A missing wind speed counts as still air. The Y speed is a random share of up to half
        // the X speed and is drawn anew on each validation.
        setWindSpeedMs(speedMs, (0.5f * speedMs * Math.random()).toFloat())
        var cloudColor = this.landscapeContext.palette.color
        val minLightness = model.minLightness
        // The palette colour's lightness is clamped between minLightness and cloudIntensity. The
        // HSL round trip is skipped when minLightness is 0 and cloudIntensity is 1.
        if (!(minLightness == 0.0f && cloudIntensity == 1.0f)) {
            HslUtil.rgbToHsl(cloudColor, this.tempHsl)
            if (this.tempHsl.lightness < minLightness) {
                this.tempHsl.lightness = minLightness
            }
            if (this.tempHsl.lightness > cloudIntensity) {
                this.tempHsl.lightness = cloudIntensity
            }
            cloudColor = HslUtil.hslToRgb(this.tempHsl)
        }
        var foregroundColor = ColorUtil.multiply(this.foreground, cloudColor)
        var backgroundColor = ColorUtil.multiply(this.background, cloudColor)
        val ph = Math.min(1.0f, Math.max(0.0f, this.transitionPhase))
        // The foreground layer is drawn at 90 percent of the background's opacity; intensity 0.5
        // gives 0.45 and 0.5.
        this.sheet.setForeground(foregroundColor, 0.9f * ph)
        this.sheet.setBackground(backgroundColor, ph)
        val gradient = this.sheet.coverGradient
        val lightColor = this.landscapeContext.atmosphere.color
        val topAlpha = this.landscapeContext.atmosphere.distanceAirAlpha(500.0f)
        // The gradient is rebuilt only when the top alpha moves by more than 0.01 or the light
        // colour changes.
        if (Math.abs(this.lastTopCoverAlpha - topAlpha) > 0.01f || this.lastCoverColor != lightColor) {
            this.lastTopCoverAlpha = topAlpha
            this.lastCoverColor = lightColor
            // Two stops in the atmosphere colour: at ratio 204 with the alpha of air 500 units
            // away, and at 255 fully opaque.
            val drawGradientData = gradient[0] as DrawGradientData
            drawGradientData.color = lightColor
            drawGradientData.ratio = 204.0f
            drawGradientData.alpha = topAlpha
            val bottomGradient = gradient[1] as DrawGradientData
            bottomGradient.color = lightColor
            bottomGradient.ratio = 255.0f
            bottomGradient.alpha = 1.0f
            this.sheet.invalidateCoverGradient()
        }
    }
}
