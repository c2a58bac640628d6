/*
 * Checks that HorizonLevelLoader, given a photo and a land mask, hands a horizon level to its
 * listener and also writes it into the landscape manifest's default view. The test runs under
 * Robolectric with native graphics, so the bitmap pixels are real. It then pumps the main looper
 * until a result arrives or five seconds pass.
 */
package valdero.loader

import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.valdero.core.PhotoData

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HorizonLevelLoaderTest {
    /** The level is the first mostly-land mask row, in original photo rows (mask rows × photo/mask × scale). */
    @Test
    fun writesTheMaskHorizonIntoTheManifest() {
        val data = PhotoData(LandscapeInfo("#test"))
        data.photo = Bitmap.createBitmap(20, 200, Bitmap.Config.ARGB_8888)
        data.mask = Bitmap.createBitmap(10, 100, Bitmap.Config.ARGB_8888).apply {
            eraseColor(0)
            // Rows 0 to 39 stay transparent (0). From row 40 down, every pixel is opaque white
            // (-1), except the left half of row 40, which stays 0.
            for (y in 40 until 100) for (x in 0 until 10) setPixel(x, y, if (y == 40 && x < 5) 0 else -1)
        }
        data.scale = 1.5f
        val loader = HorizonLevelLoader(RuntimeEnvironment.getApplication())
        loader.setData(data)
        var delivered: Any? = null
        loader.registerListener(0) { _, d -> delivered = d }
        loader.startLoading()
        val end = System.currentTimeMillis() + 5000
        // The loop sleeps and also idles the main looper, so a delivery posted to the main thread
        // can run. It stops at the first non-null result or after five seconds.
        while (delivered == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        // row 40 is half land (not more), so 41 is the first mostly-land row: 41 * 2 * 1.5
        assertEquals(123, delivered)
        assertEquals(123, data.landscapeInfo.getManifest().getDefaultView().getHorizonLevel())
    }
}
