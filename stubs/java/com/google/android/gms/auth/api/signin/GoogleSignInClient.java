// Stand-in for Google Play services' GoogleSignInClient: builds the sign-in Intent (action
// com.google.android.gms.auth.GOOGLE_SIGN_IN, carrying the requested options) and signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
                .putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.requestEmail);
    }

    public Task<Void> signOut() {
        // The stand-in keeps no signed-in account, so the next sign-in always shows the account screen.
        Log.i("GoogleSignIn", "Signed out");
        return Tasks.forResult(null);
    }
}
