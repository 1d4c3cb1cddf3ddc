/*
 * Drives RegisterActivity against a new portal per test. It covers a successful sign-up, a second
 * one refused for the same email, the checks that run before any request, and the links out.
 */
package com.pelvedor.mathlete_official.activities

import android.view.View
import com.pelvedor.mathlete_official.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    @Before
    fun portal() = Portal.start()

    /**
     * Fills every text field; the phone stays fixed because no check here concerns it.
     */
    private fun RegisterActivity.fill(name: String, email: String, password: String, confirm: String) {
        type(R.id.nameET, name)
        type(R.id.emailET, email)
        type(R.id.phoneET, "555 0100")
        type(R.id.passwordET, password)
        type(R.id.confirmPasswordET, confirm)
    }

    @Test
    fun registersAndRefusesATakenEmail() {
        val register = open(RegisterActivity::class.java)
        register.fill("Ann", "ann@example.com", "secret1", "secret1")
        register.chooseCampaign()
        register.click(R.id.registerBtn)
        // Success finishes the screen once the portal has answered, and WebActivity opens.
        waitFor { register.isFinishing }
        register.opened(WebActivity::class.java)

        // A second screen talks to the same portal, whose accounts still hold this email.
        val again = open(RegisterActivity::class.java)
        again.fill("Ann", "ann@example.com", "secret1", "secret1")
        again.chooseCampaign()
        again.click(R.id.registerBtn)
        again.loaded()
        assertEquals("ann@example.com is already registered. Please log in.", dialogMessage())
    }

    @Test
    fun checksEachFieldInOrder() {
        val register = open(RegisterActivity::class.java)
        // Each row breaks only the check its message names, with every earlier field valid, so the
        // list also fixes the check order. "short" has 5 characters, one under the minimum.
        for ((fields, message) in listOf(
            listOf("", "ann@example.com", "secret1", "secret1") to "Please enter full name",
            listOf("Ann", "", "secret1", "secret1") to "Please enter email",
            listOf("Ann", "ann@", "secret1", "secret1") to "Please enter valid email",
            listOf("Ann", "ann@example.com", "short", "short") to "Please enter password at-least 6 characters long",
            listOf("Ann", "ann@example.com", "secret1", "") to "Please confirm your password",
            listOf("Ann", "ann@example.com", "secret1", "secret2") to "Both passwords doesn't match.",
            listOf("Ann", "ann@example.com", "secret1", "secret1") to "Please select campaign!"
        )) {
            register.fill(fields[0], fields[1], fields[2], fields[3])
            register.click(R.id.registerBtn)
            assertEquals(message, dialogMessage())
            // The bar is still GONE after each refusal, so no request is running.
            assertEquals(View.GONE, register.findViewById<View>(R.id.loading_bar).visibility)
        }
    }

    @Test
    fun facebookSignIn() = open(RegisterActivity::class.java).socialSignIn(R.id.facebookIV, R.string.fb_login_cancel, "fb-1")

    @Test
    fun googleSignIn() = open(RegisterActivity::class.java).socialSignIn(R.id.gmailIV, R.string.network_error, "g-1")

    @Test
    fun links() {
        val register = open(RegisterActivity::class.java)
        register.click(R.id.mathleteIV)
        register.opened(MathleteAccountActivity::class.java)
        // Terms and privacy open fixed site pages with mobileapp=1 in WebActivity, independent of
        // portal.url.
        register.click(R.id.termsTV)
        assertEquals(
            "https://www.learning-portal.example/terms-of-service?mobileapp=1",
            register.opened(WebActivity::class.java).getStringExtra("webURL")
        )
        register.click(R.id.privacyTV)
        assertEquals(
            "https://www.learning-portal.example/privacy-policy?mobileapp=1",
            register.opened(WebActivity::class.java).getStringExtra("webURL")
        )
        // The login link finishes this screen.
        register.click(R.id.loginAccountTV)
        assertEquals(true, register.isFinishing)
    }
}
