/*
 * Covers MathleteAccountActivity, where the email is typed on the screen and the campaign is
 * picked in a separate dialog with send and cancel buttons. An email with no account gets a new
 * account, and a known one is sent to LoginActivity.
 */
package com.pelvedor.mathlete_official.activities

import android.app.AlertDialog
import android.view.View
import androidx.appcompat.widget.AppCompatSpinner
import com.pelvedor.mathlete_official.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MathleteAccountActivityTest {

    @Before
    fun portal() = Portal.start()

    // Proceed with the email, then the campaign dialog
    private fun MathleteAccountActivity.proceed(email: String): AlertDialog {
        type(R.id.emailET, email)
        click(R.id.proceedBtn)
        // The campaign dialog is a platform android.app.AlertDialog, so it is read through
        // ShadowAlertDialog rather than dialogMessage().
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun createsAccountOrSendsToLogin() {
        val mathlete = open(MathleteAccountActivity::class.java)
        mathlete.proceed("max@example.com").findViewById<View>(R.id.cancelBtn).performClick()
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        val dialog = mathlete.proceed("max@example.com")
        dialog.findViewById<View>(R.id.sendBtn).performClick()
        // The placeholder is still selected, so sending is stopped with a message dialog.
        assertEquals("Please select campaign!", dialogMessage())
        pressOk()

        dialog.findViewById<AppCompatSpinner>(R.id.campaignSpinner).setSelection(1)
        dialog.findViewById<View>(R.id.sendBtn).performClick()
        // loaded() waits on the screen's loading bar, which covers the request sent from the
        // dialog.
        mathlete.loaded()
        assertEquals("Your account is ready. Its password has been sent to max@example.com", dialogMessage())
        pressOk()
        mathlete.opened(LoginActivity::class.java)
        assertTrue(mathlete.isFinishing)

        // This email now has an account on the same portal, so the reply asks for login and OK
        // opens LoginActivity again.
        val again = open(MathleteAccountActivity::class.java)
        val redirect = again.proceed("max@example.com")
        redirect.findViewById<AppCompatSpinner>(R.id.campaignSpinner).setSelection(1)
        redirect.findViewById<View>(R.id.sendBtn).performClick()
        again.loaded()
        assertEquals("max@example.com already has an account. Please log in.", dialogMessage())
        pressOk()
        again.opened(LoginActivity::class.java)
    }

    @Test
    fun checksEmailAndWaitsForCampaigns() {
        Portal.stop()
        val mathlete = open(MathleteAccountActivity::class.java)
        // Dismisses the network error dialog from the failed campaigns call.
        pressOk()
        mathlete.click(R.id.proceedBtn)
        assertEquals("Please enter email", ShadowToast.getTextOfLatestToast())
        mathlete.type(R.id.emailET, "max@")
        mathlete.click(R.id.proceedBtn)
        assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast())
        mathlete.type(R.id.emailET, "max@example.com")
        mathlete.click(R.id.proceedBtn)
        // A valid email with no campaigns loaded gets this dialog instead of the campaign picker.
        assertEquals("No campaigns available for now", dialogMessage())

        mathlete.click(R.id.loginAccountTV)
        assertTrue(mathlete.isFinishing)
    }
}
