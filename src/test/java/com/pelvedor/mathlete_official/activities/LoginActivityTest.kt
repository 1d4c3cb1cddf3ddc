package com.pelvedor.mathlete_official.activities

import android.app.Activity
import android.view.View
import com.facebook.login.widget.LoginButton
import com.pelvedor.mathlete_official.*
import com.pelvedor.mathlete_official.network.RetrofitClient
import com.pelvedor.mathlete_official.preferences.MyPreference
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun portal() = Portal.start()

    // Signed in: the session is saved and the portal page opens in WebActivity
    private fun assertSignedIn(activity: Activity) {
        waitFor { activity.isFinishing }
        val url = activity.opened(WebActivity::class.java).getStringExtra("webURL")!!
        assertTrue(url, url.startsWith(System.getProperty("portal.url")!!.removeSuffix("api/") + "portal/"))
        assertEquals(url, MyPreference.getInstance(activity).getString(activity.getString(R.string.webURL), ""))
    }

    @Test
    fun logsIn() {
        RetrofitClient.getInstance().register("Ann", "ann@example.com", "", "secret1", false, "", 0, 2, "101").execute()
        val login = open(LoginActivity::class.java)
        login.type(R.id.emailET, "ann@example.com")
        login.type(R.id.passwordET, "wrong1")
        login.chooseCampaign()
        login.click(R.id.loginBtn)
        login.loaded()
        assertEquals("Invalid email or password", dialogMessage())

        login.type(R.id.passwordET, "secret1")
        login.click(R.id.loginBtn)
        assertSignedIn(login)
    }

    @Test
    fun checksDetailsBeforeCalling() {
        val login = open(LoginActivity::class.java)
        for ((email, password, message) in listOf(
            Triple("", "secret1", "Please enter email"),
            Triple("ann@", "secret1", "Please enter valid email"),
            Triple("ann@example.com", "", "Please enter password"),
            Triple("ann@example.com", "secret1", "Please select campaign!")
        )) {
            login.type(R.id.emailET, email)
            login.type(R.id.passwordET, password)
            login.click(R.id.loginBtn)
            assertEquals(message, dialogMessage())
            assertEquals(View.GONE, login.findViewById<View>(R.id.loading_bar).visibility)
        }
    }

    @Test
    fun facebookSignIn() {
        val login = open(LoginActivity::class.java)
        login.chooseCampaign()
        login.click(R.id.facebookIV)
        val signIn = shadowOf(login).nextStartedActivityForResult.intent
        assertEquals(LoginButton.SIGN_IN, signIn.action)
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null)
        assertEquals(login.getString(R.string.fb_login_cancel), dialogMessage())

        login.click(R.id.facebookIV)
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, signedInAccount("fb-1", "Fay", "fay@example.com"))
        assertSignedIn(login)
    }

    @Test
    fun googleSignIn() {
        val login = open(LoginActivity::class.java)
        login.chooseCampaign()
        login.click(R.id.gmailIV)
        val signIn = shadowOf(login).nextStartedActivityForResult.intent
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null)
        assertEquals(login.getString(R.string.network_error), dialogMessage())

        login.click(R.id.gmailIV)
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, signedInAccount("g-1", "Gus", "gus@example.com"))
        assertSignedIn(login)
    }

    @Test
    fun linksToRegisterAndForgot() {
        val login = open(LoginActivity::class.java)
        login.click(R.id.createAccountTV)
        login.opened(RegisterActivity::class.java)
        login.click(R.id.forgotTV)
        login.opened(ForgotActivity::class.java)
    }
}
