// Stand-in for the Facebook SDK's LoginButton (sign-in service, not rebuilt): a click starts the sign-in screen, which
// is the host's part, for a result; the result goes through the activity's onActivityResult to the CallbackManager.
package com.facebook.login.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.Button
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginResult

class LoginButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {
    private var readPermissions = arrayOf("public_profile")

    init {
        setOnClickListener {
            val intent = Intent(SIGN_IN).putExtra("permissions", readPermissions)
            (context as Activity).startActivityForResult(intent, REQUEST_CODE)
        }
    }

    fun setReadPermissions(vararg permissions: String) {
        readPermissions = arrayOf(*permissions)
    }

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        callbackManager?.loginCallback = callback
    }

    companion object {
        const val SIGN_IN = "com.facebook.login.SIGN_IN"
        const val REQUEST_CODE = 64206
    }
}
