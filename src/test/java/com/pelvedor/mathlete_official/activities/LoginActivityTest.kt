/*
 * Runs LoginActivity end to end against a new portal per test, using the TestSupport helpers to
 * type, click and wait. Accounts are made through the API directly where a test needs one.
 */
package com.pelvedor.mathlete_official.activities

import android.view.View
import com.pelvedor.mathlete_official.*
import com.pelvedor.mathlete_official.network.RetrofitClient
import com.pelvedor.mathlete_official.preferences.MyPreference
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun portal() = Portal.start()

    @Test
    fun logsIn() {
        // Registers an account with password secret1 in campaign 101 synchronously, so the login
        // below has one to match.
        RetrofitClient.getInstance().register("Ann", "ann@example.com", "", "secret1", false, "", 0, 2, "101").execute()
        val login = open(LoginActivity::class.java)
        login.type(R.id.emailET, "ann@example.com")
        login.type(R.id.passwordET, "wrong1")
        login.chooseCampaign()
        login.click(R.id.loginBtn)
        login.loaded()
        // The portal's refusal message is shown unchanged.
        assertEquals("Invalid email or password", dialogMessage())

        login.type(R.id.passwordET, "secret1")
        login.click(R.id.loginBtn)
        // waitFor covers the round trip to the portal before the screen finishes.
        waitFor { login.isFinishing }
        // the session is saved and the user's portal page opens
        val url = login.opened(WebActivity::class.java).getStringExtra("webURL")!!
        // PortalStandIn builds webURL from /portal/ and the user id.
        assertTrue(url, url.contains("/portal/"))
        assertEquals(url, MyPreference.getInstance(login).getString(login.getString(R.string.webURL), ""))
    }

    @Test
    fun checksDetailsBeforeCalling() {
        val login = open(LoginActivity::class.java)
        // Each row gets past one more check, so the messages also show the order of the checks; no
        // campaign is chosen in any row.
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
    fun facebookSignIn() = open(LoginActivity::class.java).socialSignIn(R.id.facebookIV, R.string.fb_login_cancel, "fb-1")

    /**
     * Google passes network_error where Facebook passes fb_login_cancel, the message each
     * cancelled sign-in shows.
     */
    @Test
    fun googleSignIn() = open(LoginActivity::class.java).socialSignIn(R.id.gmailIV, R.string.network_error, "g-1")

    @Test
    fun linksToRegisterAndForgot() {
        val login = open(LoginActivity::class.java)
        // Each opened() consumes one recorded start, so the two checks see their own clicks.
        login.click(R.id.createAccountTV)
        login.opened(RegisterActivity::class.java)
        login.click(R.id.forgotTV)
        login.opened(ForgotActivity::class.java)
    }
}
