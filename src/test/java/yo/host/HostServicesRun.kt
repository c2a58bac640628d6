package yo.host

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.signin.SignInActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.android.signin.SignInClient
import rs.lib.mp.json.JsonHelper
import rs.lib.mp.time.TimeUtil
import stubs.remoteconfig.RemoteConfigService
import stubs.server.StubServer
import weather.cache.JsonWeatherCacheRecord
import yo.host.feature.egghunt.EggHunt
import yo.host.remoteconfig.RemoteConfigController
import yo.lib.model.repository.Options

/**
 * Runs the host services as the app starts them and prints what they hold (README examples):
 * mvn -B test -Dtest=HostServicesRun#remoteConfig (or #eggHunt, #weather, #signIn)
 */
@RunWith(RobolectricTestRunner::class)
class HostServicesRun {
    @Test
    fun remoteConfig() {
        // The app started with the URL set below (the host downloads at start).
        val controller = Host.geti().remoteConfigController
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
        model.eggs[1].setFound(true)
        model.welcomeSeen = true
        Options.load()
        EggHunt.start()
        println("after restart: welcomeSeen=${EggHunt.model!!.welcomeSeen} found=${EggHunt.model!!.eggs.map { it.isFound() }}")
        println("options: ${Options.read.json}")
    }

    @Test
    fun weather() {
        val time = TimeUtil.formatTime(TimeUtil.now() - 5 * 60_000)
        val record = JsonWeatherCacheRecord("2643743", "current", "stub")
        record.parseJson(JsonHelper.parseObject("""{"weather":{"temperature":12.5},"locationId":"2643743",
            "requestId":"current","successfulDownloadTime":"$time","expireAgeSec":600}"""))
        println("record: ${record.toJson()}")
        println("isExpired=${record.isExpired} isFresh=${record.isFresh}")
    }

    @Test
    fun signIn() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java,
            Intent().putExtra("requestAuthCode", System.getProperty("run.authCode") == "true")).setup().get()
        val layout = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val status = layout.getChildAt(0) as TextView
        (layout.getChildAt(1) as Button).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, SignInClient.chooseAccount(started.intent, "user"))
        waitFor { status.text.startsWith("Token: ") }
        println("sign-in screen: ${status.text}")
    }

    companion object {
        @org.junit.BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(RemoteConfigService.URL_PROPERTY, StubServer.start().baseUrl() + "/remoteconfig/values.json")
        }
    }
}
