package yo.host.ui.landscape.card

import android.graphics.Bitmap

/**
 * A loaded cover: the bitmap (null when it could not be had) and whether it came from the local copy.
 */
class CoverLoadResult(val bitmap: Bitmap?, val isCached: Boolean)
