/*
 * Each screen is opened through open(), which waits for the campaigns call to end, so every check
 * reads the settled result. Portal.start and Portal.stop set up the normal, empty and absent
 * cases.
 */
package com.pelvedor.mathlete_official.activities

import androidx.appcompat.widget.AppCompatSpinner
import com.pelvedor.mathlete_official.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

// The campaigns call and its failures, on each account screen
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val screens = listOf<Class<out BaseActivity>>(
        LoginActivity::class.java, ForgotActivity::class.java, RegisterActivity::class.java, MathleteAccountActivity::class.java
    )

    @Test
    fun listsAllCampaignsOrTheOpenOnes() {
        Portal.start()
        // "Select campaign" leads each list, followed by SEED in order. The closed campaign is
        // last, so dropLast(1) is what a sign-up request returns.
        val all = listOf("Select campaign", "Spring Maths Challenge", "Number Ninjas League", "Winter Olympiad (closed)")
        assertEquals(all, open(LoginActivity::class.java).campaigns())
        assertEquals(all, open(ForgotActivity::class.java).campaigns())
        assertEquals(all.dropLast(1), open(RegisterActivity::class.java).campaigns())

        val mathlete = open(MathleteAccountActivity::class.java)
        mathlete.type(R.id.emailET, "max@example.com")
        mathlete.click(R.id.proceedBtn)
        // This screen shows campaigns only in the dialog that proceedBtn opens.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(all.dropLast(1), dialog.findViewById<AppCompatSpinner>(R.id.campaignSpinner).names())
    }

    @Test
    fun showsTheRefusal() {
        // With no campaigns, every campaigns call is refused with the message checked below.
        Portal.start(emptyList())
        for (screen in screens) {
            val activity = open(screen)
            assertEquals("No campaigns available for now", dialogMessage())
            pressOk()
            // the screens for a lost password and a Mathlete account close with it
            assertEquals(screen == ForgotActivity::class.java || screen == MathleteAccountActivity::class.java, activity.isFinishing)
        }
    }

    @Test
    fun showsNetworkErrorWhenNothingListens() {
        // With the server stopped the connection is refused, so each screen shows network_error.
        Portal.stop()
        for (screen in screens) {
            val activity = open(screen)
            assertEquals(activity.getString(R.string.network_error), dialogMessage())
        }
    }
}
