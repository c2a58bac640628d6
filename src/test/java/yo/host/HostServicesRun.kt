/*
 * Exercises the host's remote config, egg hunt, weather cache record and sign-in screen as the app
 * starts them, printing what each holds rather than asserting. startServer points the
 * remote-config URL at a local server before the class runs, unless one was given. The tests that
 * wait use waitFor to idle the main looper while other threads post back.
 */
package yo.host

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import app.signin.SignInActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import rs.android.signin.SignInClient
import rs.lib.mp.json.JsonHelper
import rs.lib.mp.time.TimeUtil
import stubs.remoteconfig.RemoteConfigService
import stubs.server.StubServer
import weather.cache.JsonWeatherCacheRecord
import yo.app.R
import yo.host.feature.egghunt.EggHunt
import yo.host.remoteconfig.RemoteConfigController
import yo.lib.model.repository.Options

/**
 * Runs the host services as the app starts them and prints what they hold (README examples):
 * mvn -B test -Dtest=HostServicesRun#remoteConfig (or #eggHunt, #weather, #signIn). Inputs:
 * -Dyo.remoteconfig.url=URL, -Drun.egg=N (the egg found), -Drun.weather=FILE (a weather record's JSON),
 * -Drun.authCode=true, -Dsignin.account=NAME and -Dsignin.backOut=true (the stand-in chooser's answer).
 */
@RunWith(RobolectricTestRunner::class)
class HostServicesRun {
    @Test
    fun remoteConfig() {
        // The app started with the URL set below (the host downloads at start).
        val controller = Host.geti().remoteConfigController
        // A nonzero download timestamp marks a finished download; waitFor fails after 10 s.
        waitFor { RemoteConfigController.downloadTimestamp != 0L }
        for (key in listOf("release_version_code", "discount_percent", "limit_background_weather", "month_sku")) {
            println("$key = ${controller.getString(key)}")
        }
        println("discountPercent=${controller.discountPercent} medMaskPercent=${controller.getMedMaskPercent()} " +
            "currentTimeoutMs=${controller.getDownloadTimeoutMs("current")}")
    }

    @Test
    fun eggHunt() {
        val model = EggHunt.model!!
        // -Drun.egg is an index into the eggs, 1 by default; an index outside the list throws.
        model.eggs[(System.getProperty("run.egg") ?: "1").toInt()].setFound(true)
        model.welcomeSeen = true
        // Reloading Options and starting EggHunt again shows whether the change was stored.
        Options.load()
        EggHunt.start()
        println("after restart: welcomeSeen=${EggHunt.model!!.welcomeSeen} found=${EggHunt.model!!.eggs.map { it.isFound() }}")
        println("options: ${Options.read.json}")
    }

    @Test
    fun weather() {
        // Five minutes ago, so the default record, with expireAgeSec 600, is 300 s into a 600 s
        // lifetime.
        val time = TimeUtil.formatTime(TimeUtil.now() - 5 * 60_000)
        val record = JsonWeatherCacheRecord("2643743", "current", "stub")
        // A file named by -Drun.weather replaces the default JSON, whose location and request ids
        // match the record's.
        record.parseJson(JsonHelper.parseObject(System.getProperty("run.weather")?.let { java.io.File(it).readText() }
            ?: """{"weather":{"temperature":12.5},"locationId":"2643743",
            "requestId":"current","successfulDownloadTime":"$time","expireAgeSec":600}"""))
        println("record: ${record.toJson()}")
        println("isExpired=${record.isExpired} isFresh=${record.isFresh}")
    }

    @Test
    fun signIn() {
        InstrumentationRegistry.getInstrumentation().addMonitor(SignInClient.chooser())
        // requestAuthCode is true only when -Drun.authCode is exactly "true".
        val activity = Robolectric.buildActivity(SignInActivity::class.java,
            Intent().putExtra("requestAuthCode", System.getProperty("run.authCode") == "true")).setup().get()
        val status = activity.findViewById<TextView>(R.id.status)
        activity.findViewById<Button>(R.id.sign_in).performClick()
        // The status ends either as a token line or as the error text; waitFor fails if neither
        // shows within 10 s.
        waitFor { status.text.startsWith("Token: ") || status.text == "Sign In Error!" }
        println("sign-in screen: ${status.text}")
    }

    companion object {
        @org.junit.BeforeClass
        @JvmStatic
        fun startServer() {
            // Left alone when the URL was given on the command line.
            if (System.getProperty(RemoteConfigService.URL_PROPERTY) == null) {
                System.setProperty(RemoteConfigService.URL_PROPERTY, StubServer.start().baseUrl() + "/remoteconfig/values.json")
            }
        }
    }
}
