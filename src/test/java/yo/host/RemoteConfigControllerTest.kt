/*
 * Checks the remote-config controller against values from a local server: the answers it gives,
 * when it downloads again, and when it reports fetching too often. The BeforeClass hook sets the
 * URL and turns test mode on, and tests that switch it off restore it in finally. The AfterClass
 * hook clears both. Each test counts finished downloads with its own listener on downloadSignal.
 */
package yo.host

import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.Environment
import stubs.remoteconfig.RemoteConfigService
import stubs.server.StubServer
import yo.host.model.Distribution.StoreType
import yo.host.model.HostSettings
import yo.host.remoteconfig.RemoteConfigController

@RunWith(RobolectricTestRunner::class)
class RemoteConfigControllerTest {
    /**
     * A getter, so each use reads the controller of the current Host instance.
     */
    private val controller get() = Host.geti().remoteConfigController
    /**
     * JUnit makes a new instance per test, so the count starts at 0 in each.
     */
    private var downloads = 0

    private fun awaitDownload(count: Int) {
        waitFor { downloads == count }
    }

    @Test
    fun downloadsAtStartThen30sLaterInTestModeAndAnswersFromFetchedValues() {
        controller.downloadSignal.add { downloads++ }
        awaitDownload(1)
        assertEquals(12L, controller.getReleaseVersionCode())
        assertFalse(controller.isInternetAccessLocked)
        assertFalse(controller.isAggressiveBackgroundDownloadForbidden)
        assertEquals(30L, controller.discountPercent)
        assertTrue(controller.getDiscountSaleKey()!!.startsWith("discountSale_"))
        assertTrue(controller.isBackgroundWeatherAllowed("88181"))
        assertFalse(controller.isBackgroundWeatherAllowed("4563"))
        assertEquals(1f, controller.getMedMaskPercent())
        // "current" has a 600 000 ms (10 minute) timeout, while "forecast" answers -1.
        assertEquals(600_000L, controller.getDownloadTimeoutMs("current"))
        assertEquals(-1L, controller.getDownloadTimeoutMs("forecast"))
        // launched once, the interstitial needs 3 launches
        assertFalse(controller.shouldShowPostSplashInterstitial())
        assertEquals("unlimited_monthly", controller.getString("month_sku"))
        // The store is restored in finally so a failed assertion cannot leave HUAWEI set for other
        // tests.
        HostSettings.store = StoreType.HUAWEI
        try {
            assertEquals("unlimited_monthly_fixed", controller.getString("month_sku"))
        } finally {
            HostSettings.store = StoreType.GOOGLE
        }
        val attempt = RemoteConfigController.getDownloadAttemptTimestamp()
        // After 29 s on the looper clock the attempt timestamp is unchanged, so no attempt has
        // begun; one more second reaches the 30 s test-mode interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertEquals(attempt, RemoteConfigController.getDownloadAttemptTimestamp())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        awaitDownload(2)
    }

    @Test
    fun outsideTestModeTheNextDownloadIsAnHourAfterTheAttempt() {
        RemoteConfigController.testMode = false
        try {
            controller.downloadSignal.add { downloads++ }
            awaitDownload(1)
            // 59 minutes pass without a second download; two more take the total past the hour.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59))
            assertEquals(1, downloads)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
            awaitDownload(2)
        } finally {
            RemoteConfigController.testMode = true
        }
    }

    @Test
    fun aFetchSoonAfterTheLastAttemptIsReportedOutsideTestModeAndDebug() {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Standard output is captured, with autoflush, to count report lines.
        System.setOut(PrintStream(out, true))
        try {
            // Three calls in a row, each soon after the last: in test mode, with debug on, then
            // with both off; only the third is expected to print.
            controller.onDownloadTaskStart(null)
            RemoteConfigController.testMode = false
            Environment.isDebug = true
            controller.onDownloadTaskStart(null)
            Environment.isDebug = false
            controller.onDownloadTaskStart(null)
        } finally {
            System.setOut(stdout)
            RemoteConfigController.testMode = true
            Environment.isDebug = false
        }
        assertEquals(1, Regex("fetched too much frequently").findAll(out.toString()).count())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(RemoteConfigService.URL_PROPERTY, StubServer.start().baseUrl() + "/remoteconfig/values.json")
            RemoteConfigController.testMode = true
        }

        @AfterClass
        @JvmStatic
        fun stopTestMode() {
            RemoteConfigController.testMode = false
            System.clearProperty(RemoteConfigService.URL_PROPERTY)
        }
    }
}
