package yo.lib.gl.town.street

/**
 * A street of the town, [distance] metres away: people walk along it at the vector height [y],
 * between [left] and [right] (vector units).
 */
class Street(
    @JvmField val distance: Float,
    @JvmField val y: Float,
    @JvmField val left: Float,
    @JvmField val right: Float
)
