// Stand-in for the Facebook SDK's sign-in (com.facebook), a sign-in service that is not rebuilt here: only the members
// that LoginActivity and RegisterActivity call. The sign-in screen is the host's part (see LoginButton).
package com.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import org.json.JSONObject

class CallbackManager {
    internal var loginCallback: FacebookCallback<LoginResult>? = null

    // The sign-in screen's result: the account in the extras id, name, email; cancelled or empty -> onCancel
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = loginCallback
        if (requestCode != LoginButton.REQUEST_CODE || callback == null) return false
        val id = data?.getStringExtra("id")
        if (resultCode == Activity.RESULT_OK && id != null) {
            val account = JSONObject().put("id", id).put("name", data.getStringExtra("name"))
                .put("email", data.getStringExtra("email"))
            callback.onSuccess(LoginResult(AccessToken(account)))
        } else {
            callback.onCancel()
        }
        return true
    }

    object Factory {
        fun create() = CallbackManager()
    }
}

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

class FacebookException(message: String?) : RuntimeException(message)

class AccessToken(internal val account: JSONObject)

class GraphRequest private constructor(private val accessToken: AccessToken, private val callback: GraphJSONObjectCallback) {
    var parameters = Bundle()

    // Answers on the main thread with the requested fields of the signed-in account
    fun executeAsync() {
        val fields = parameters.getString("fields", "id,name").split(",")
        val me = JSONObject()
        accessToken.account.keys().forEach { if (it in fields) me.put(it, accessToken.account.get(it)) }
        Handler(Looper.getMainLooper()).post { callback.onCompleted(me, me.toString()) }
    }

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject, response: String)
    }

    companion object {
        fun newMeRequest(accessToken: AccessToken, callback: GraphJSONObjectCallback) = GraphRequest(accessToken, callback)
    }
}
