/*
 * Drives SignInActivity under Robolectric through a whole sign-in: signIn starts the activity,
 * clicks the Sign in button, takes the intent it started for result and answers with data built by
 * SignInClient.chooseAccount. Tests then read the status text, polling it with waitFor where the
 * result arrives later, and call the activity's view model directly to replay a result or cancel.
 */
package app.signin

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.android.signin.SignInClient
import yo.host.waitFor

@RunWith(RobolectricTestRunner::class)
class SignInViewModelTest {
    private lateinit var activity: SignInActivity
    /**
     * Children of the content layout: 0 is the status text, 1 the Sign in button, 2 the Sign out
     * button.
     */
    private val layout get() = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
    private val status get() = (layout.getChildAt(0) as TextView).text.toString()

    /**
     * The same SignInViewModel instance the activity holds, fetched through its ViewModelProvider.
     */
    private fun viewModel() = ViewModelProvider(activity).get(SignInViewModel::class.java)

    /** Opens the screen, taps Sign in and answers the chooser with account (null: backed out). */
    private fun signIn(requestAuthCode: Boolean, account: String?): Intent {
        activity = Robolectric.buildActivity(SignInActivity::class.java, Intent().putExtra("requestAuthCode", requestAuthCode))
            .setup().get()
        (layout.getChildAt(1) as Button).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The click must start the sign-in action for a result.
        assertEquals(SignInClient.ACTION_SIGN_IN, started.intent.action)
        val data = SignInClient.chooseAccount(started.intent, account)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
        return data
    }

    @Test
    fun idTokenIsShownThenSignOut() {
        signIn(false, "user")
        // With requestAuthCode false the ID token is shown right away, its text starting with the
        // checked prefix.
        assertTrue(status, status.startsWith("Token: eyJ"))
        (layout.getChildAt(2) as Button).performClick()
        waitFor { status == "Signed out" }
    }

    @Test
    fun authCodeIsExchangedForAnAccessTokenOnceOnly() {
        val data = signIn(true, "user")
        waitFor { status.startsWith("Token: access-") }
        // Replaying the same result data with request code 111 exchanges the already used code
        // again, and that second exchange fails.
        viewModel().onActivityResult(111, Activity.RESULT_OK, data)
        waitFor { status == "Sign-in failed" }
    }

    @Test
    fun noTokenAndNoCodeIsAnError() {
        signIn(false, null)
        // With no account chosen, neither a token nor a code comes back, and the error shows at
        // once.
        assertEquals("Sign In Error!", status)
    }

    @Test
    fun cancelledExchangeGivesNoToken() {
        signIn(true, "user")
        // Cancelling right after the result; the sleep and an always-true waitFor let pending work
        // run, so the status is left empty.
        viewModel().cancelSignIn()
        Thread.sleep(200)
        waitFor { true }
        assertEquals("", status)
    }
}
