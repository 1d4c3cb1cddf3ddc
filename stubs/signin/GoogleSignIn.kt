// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), a sign-in service that is not rebuilt here:
// only the members the app calls. signInIntent starts the sign-in screen, the host's part, for a result; the account
// comes back in the result's extras id, name, email, and a cancelled or empty result is a failed Task.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

object GoogleSignIn {
    const val SIGN_IN_CANCELLED = 12501

    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient()

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra("id") ?: return Task(null, ApiException(SIGN_IN_CANCELLED))
        return Task(GoogleSignInAccount(id, data.getStringExtra("name"), data.getStringExtra("email")), null)
    }
}

class GoogleSignInOptions {
    class Builder(options: GoogleSignInOptions) {
        fun requestIdToken(serverClientId: String) = this
        fun requestEmail() = this
        fun build() = GoogleSignInOptions()
    }

    companion object {
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInClient {
    val signInIntent get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")

    // The stand-in keeps no session: signing out and revoking complete at once
    fun signOut() = Task<Void>(null, null)
    fun revokeAccess() = Task<Void>(null, null)
}

class GoogleSignInAccount(val id: String?, val displayName: String?, val email: String?)
