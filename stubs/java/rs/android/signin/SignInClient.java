// Stand-in for the outside sign-in service and its client library: no real accounts and no network.
// The sign-in intent stands for the service's account chooser; chooseAccount() plays the user's
// choice and gives the result data the chooser returns: an id token, or an auth code (when the client
// asks for one) that fetchAccessToken() exchanges once for an access token. chooser() is the chooser
// for a run: it answers the sign-in intent with the account of the system property "signin.account"
// (default "user"), or as the user backing out when "signin.backOut" is true.
package rs.android.signin;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInClient {
    public static final String ACTION_SIGN_IN = "rs.android.signin.SIGN_IN";
    private static final String EXTRA_REQUEST_AUTH_CODE = "requestAuthCode";
    private static final String EXTRA_ID_TOKEN = "idToken";
    private static final String EXTRA_AUTH_CODE = "authCode";
    /** Auth codes issued by the chooser and not yet exchanged, with their account. */
    private static final Map<String, String> issuedCodes = new ConcurrentHashMap<>();
    private final boolean requestAuthCode;

    public SignInClient(boolean requestAuthCode) {
        this.requestAuthCode = requestAuthCode;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_REQUEST_AUTH_CODE, requestAuthCode);
    }

    /** The chooser's result data when the user picks account; null account: the user backed out. */
    public static Intent chooseAccount(Intent signInIntent, String account) {
        Intent data = new Intent();
        if (account == null) {
            return data;
        }
        if (signInIntent.getBooleanExtra(EXTRA_REQUEST_AUTH_CODE, false)) {
            String code = UUID.randomUUID().toString();
            issuedCodes.put(code, account);
            data.putExtra(EXTRA_AUTH_CODE, code);
        } else {
            data.putExtra(EXTRA_ID_TOKEN, token("{\"alg\":\"none\"}") + "." + token("{\"sub\":\"" + account + "\",\"iat\":"
                    + System.currentTimeMillis() / 1000 + "}") + ".");
        }
        return data;
    }

    /** The account chooser as a run plays it: an activity monitor that answers the sign-in intent. */
    public static Instrumentation.ActivityMonitor chooser() {
        return new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (!ACTION_SIGN_IN.equals(intent.getAction())) {
                    return null;
                }
                boolean backOut = Boolean.getBoolean("signin.backOut");
                return new Instrumentation.ActivityResult(backOut ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        chooseAccount(intent, backOut ? null : System.getProperty("signin.account", "user")));
            }
        };
    }

    public Result getSignInResultFromIntent(Intent data) {
        return new Result(data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_AUTH_CODE));
    }

    /** Blocks like the service's token exchange; a code is good once. */
    public String fetchAccessToken(String authCode) throws IOException {
        String codeAccount = issuedCodes.remove(authCode);
        if (codeAccount == null) {
            throw new IOException("invalid auth code");
        }
        return "access-" + token(codeAccount + ":" + UUID.randomUUID());
    }

    /** Signs out (the stand-in keeps no session) and calls onComplete on the main thread. */
    public void signOut(Runnable onComplete) {
        new Handler(Looper.getMainLooper()).post(onComplete);
    }

    private static String token(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static final class Result {
        private final String idToken;
        private final String authCode;

        Result(String idToken, String authCode) {
            this.idToken = idToken;
            this.authCode = authCode;
        }

        public String getIdToken() {
            return idToken;
        }

        public String getAuthCode() {
            return authCode;
        }
    }
}
