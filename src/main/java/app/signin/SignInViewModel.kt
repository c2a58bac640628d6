/*
 * Runs sign-in through a SignInClient and reports progress through callback properties that the UI
 * sets. onSignIn hands the client's intent and a request code to signInLauncher. The result
 * returns through onActivityResult, which either delivers an id token directly or exchanges an
 * auth code for an access token in a coroutine on the IO dispatcher. onCleared cancels that
 * coroutine and drops every callback.
 */
package app.signin

import android.content.Intent
import androidx.lifecycle.ViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rs.lib.mp.Logger

/**
 * Implements sign-in logic
 */
class SignInViewModel : ViewModel() {
    /**
     * Encapsulates sign-in logic
     */
    var signInClient: rs.android.signin.SignInClient? = null

    /**
     * Receives the sign-in intent and request code. The caller must start it and pass the result
     * back to onActivityResult.
     */
    var signInLauncher: ((Intent, Int) -> Unit)? = null

    /**
     * Called with true when network work starts and false when it ends. SignInExceptionHandler
     * also sends false on failure.
     */
    var loadingCallback: ((Boolean) -> Unit)? = null

    /**
     * Receives the id or access token, null on failure
     */
    var tokenCallback: ((String?) -> Unit)? = null

    var signOutCallback: (() -> Unit)? = null

    /**
     * Called with a fixed message and 1 when the result holds neither an id token nor an auth
     * code.
     */
    var errorCallback: ((message: String, resId: Int) -> Unit)? = null

    /**
     * Any exception thrown in the token coroutine ends loading and delivers a null token.
     * Cancellation does not reach a CoroutineExceptionHandler.
     */
    private class SignInExceptionHandler constructor(private val viewModel: SignInViewModel) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
            viewModel.loadingCallback?.invoke(false)
            viewModel.tokenCallback?.invoke(null)
        }
    }

    private var tokenJob: Job? = null

    private fun requestAccessToken(authCode: String) {
        Logger.log("SignInViewModel", "requestAccessToken:")
        // The job runs in GlobalScope, not a ViewModel scope, so tokenJob is kept for
        // cancelSignIn. Callbacks run on Main and the fetch runs on IO.
        tokenJob = GlobalScope.launch(SignInExceptionHandler(this) + Dispatchers.Main) {
            loadingCallback?.invoke(true)
            // If the client is null, this throws inside the coroutine, and the handler reports a
            // null token.
            val client = checkNotNull(signInClient)
            val token = withContext(Dispatchers.IO) {
                client.fetchAccessToken(authCode)
            }
            loadingCallback?.invoke(false)
            tokenCallback?.invoke(token)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        Logger.log("SignInViewModel", "onActivityResult: resultCode=" + resultCode)
        // Returns true for this request code even when intent is null, though nothing is reported
        // then. false leaves other codes to the caller.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (intent != null) {
                val result = checkNotNull(signInClient).getSignInResultFromIntent(intent)
                val idToken = result?.getIdToken()
                Logger.log("SignInViewModel", "onActivityResult: received idToken " + (idToken != null))
                // An id token is preferred. The auth code is exchanged only when there is no id
                // token.
                if (idToken != null) {
                    tokenCallback?.invoke(idToken)
                } else {
                    val authCode = result?.getAuthCode()
                    if (authCode != null) {
                        requestAccessToken(authCode)
                    } else {
                        errorCallback?.invoke("Sign In Error!", 1)
                    }
                }
            }
            return true
        }
        return false
    }

    fun onSignIn() {
        Logger.log("SignInViewModel", "onSignIn:")
        val intent = checkNotNull(signInClient).getSignInIntent()
        signInLauncher?.invoke(intent, REQUEST_CODE_SIGN_IN)
    }

    fun onSignOut() {
        Logger.log("SignInViewModel", "onSignOut:")
        loadingCallback?.invoke(true)
        // Loading ends and signOutCallback fires only inside the client's completion block.
        signInClient?.signOut {
            loadingCallback?.invoke(false)
            signOutCallback?.invoke()
        }
    }

    fun cancelSignIn() {
        tokenJob?.cancel()
        tokenJob = null
    }

    /**
     * A token job still running is cancelled, and every callback is dropped.
     */
    override fun onCleared() {
        cancelSignIn()
        signInLauncher = null
        loadingCallback = null
        tokenCallback = null
        signOutCallback = null
        errorCallback = null
        signInClient = null
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the result of the sign-in launch.
         */
        private const val REQUEST_CODE_SIGN_IN = 111
    }
}
