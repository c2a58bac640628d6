package app.signin

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import rs.android.signin.SignInClient

/**
 * The sign-in screen: a status text and Sign in / Sign out buttons driven by SignInViewModel. The
 * boolean extra "requestAuthCode" asks for an auth code (exchanged for an access token) instead of
 * an id token.
 */
class SignInActivity : AppCompatActivity() {
    private lateinit var viewModel: SignInViewModel
    private lateinit var statusView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusView = TextView(this)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(statusView)
        layout.addView(Button(this).apply { text = "Sign in"; setOnClickListener { viewModel.onSignIn() } })
        layout.addView(Button(this).apply { text = "Sign out"; setOnClickListener { viewModel.onSignOut() } })
        setContentView(layout)
        viewModel = ViewModelProvider(this).get(SignInViewModel::class.java)
        viewModel.signInClient = SignInClient(intent.getBooleanExtra("requestAuthCode", false))
        viewModel.signInLauncher = { intent, requestCode -> startActivityForResult(intent, requestCode) }
        viewModel.loadingCallback = { loading -> if (loading) statusView.text = "Signing in..." }
        viewModel.tokenCallback = { token -> statusView.text = if (token != null) "Token: $token" else "Sign-in failed" }
        viewModel.signOutCallback = { statusView.text = "Signed out" }
        viewModel.errorCallback = { message, _ -> statusView.text = message }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!viewModel.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
