package app.signin

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import rs.android.signin.SignInClient
import yo.app.R

/**
 * The sign-in screen (layout sign_in_activity): a status text and Sign in / Sign out buttons driven by
 * SignInViewModel. The boolean extra "requestAuthCode" asks for an auth code (exchanged for an access
 * token) instead of an id token.
 */
class SignInActivity : AppCompatActivity() {
    private lateinit var viewModel: SignInViewModel
    private lateinit var statusView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sign_in_activity)
        statusView = findViewById(R.id.status)
        findViewById<Button>(R.id.sign_in).setOnClickListener { viewModel.onSignIn() }
        findViewById<Button>(R.id.sign_out).setOnClickListener { viewModel.onSignOut() }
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
