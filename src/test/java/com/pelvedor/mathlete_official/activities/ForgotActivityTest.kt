/*
 * Drives ForgotActivity against a new portal with no accounts, making an account through the API
 * first where the reset path needs one.
 */
package com.pelvedor.mathlete_official.activities

import android.view.View
import com.pelvedor.mathlete_official.*
import com.pelvedor.mathlete_official.network.RetrofitClient
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ForgotActivityTest {

    @Before
    fun portal() = Portal.start()

    @Test
    fun sendsResetLinkToKnownEmail() {
        // execute() runs the registration synchronously, so the account exists before the screen
        // opens. 101 is the first seeded campaign, the one chooseCampaign picks.
        RetrofitClient.getInstance().register("Ann", "ann@example.com", "", "secret1", false, "", 0, 2, "101").execute()
        val forgot = open(ForgotActivity::class.java)
        forgot.chooseCampaign()
        forgot.type(R.id.emailET, "nobody@example.com")
        forgot.click(R.id.emailBtn)
        forgot.loaded()
        assertEquals("No account is registered with nobody@example.com", dialogMessage())
        pressOk()
        // A refusal leaves the screen open; only the success dialog's OK closes it.
        assertFalse(forgot.isFinishing)

        forgot.type(R.id.emailET, "ann@example.com")
        forgot.click(R.id.emailBtn)
        forgot.loaded()
        assertEquals("A password reset link has been sent to ann@example.com", dialogMessage())
        pressOk()
        assertTrue(forgot.isFinishing)
    }

    @Test
    fun checksEmailAndCampaign() {
        val forgot = open(ForgotActivity::class.java)
        // Email errors come as toasts, the missing campaign as a dialog.
        forgot.click(R.id.emailBtn)
        assertEquals("Please enter email", ShadowToast.getTextOfLatestToast())
        forgot.type(R.id.emailET, "ann@")
        forgot.click(R.id.emailBtn)
        assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast())
        forgot.type(R.id.emailET, "ann@example.com")
        forgot.click(R.id.emailBtn)
        assertEquals("Please select campaign!", dialogMessage())
        // The bar is still GONE, so the failed checks left no request running.
        assertEquals(View.GONE, forgot.findViewById<View>(R.id.loading_bar).visibility)

        forgot.click(R.id.loginAccountTV)
        assertTrue(forgot.isFinishing)
    }
}
