// Stand-in for the Facebook SDK's com.facebook.login (sign-in service, not rebuilt): only the members the app calls.
package com.facebook.login

import com.facebook.AccessToken

class LoginManager private constructor() {
    // The stand-in keeps no session between sign-ins: there is nothing to log out of
    fun logOut() {}

    companion object {
        private val instance = LoginManager()
        fun getInstance() = instance
    }
}

class LoginResult(val accessToken: AccessToken)
