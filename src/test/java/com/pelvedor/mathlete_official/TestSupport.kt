/*
 * Gives the Robolectric tests one portal server and helpers to open a screen, type, click, read
 * the latest dialog and check which activity started. Retrofit replies are posted to the main
 * looper, which Robolectric holds until idled, so every wait idles it while polling.
 */
package com.pelvedor.mathlete_official

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import com.pelvedor.mathlete_official.activities.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import portal.PortalStandIn

// The portal stand-in for the tests: a fresh one each time, always at the address that RetrofitClient was built with
object Portal {
    private var standIn: PortalStandIn? = null
    /**
     * Kept across restarts. On the first start, 0 lets the system choose a free port, and later
     * starts reuse that port, because RetrofitClient reads portal.url only once, when its lazy API
     * is first built.
     */
    private var port = 0

    fun start(campaigns: List<PortalStandIn.Campaign> = PortalStandIn.SEED) {
        // Stopping first frees that port and gives each test a server with no accounts.
        stop()
        val started = PortalStandIn(port, campaigns)
        port = started.port
        System.setProperty("portal.url", started.url)
        standIn = started
    }

    fun stop() {
        standIn?.stop()
        standIn = null
    }
}

fun waitFor(condition: () -> Boolean) {
    // Polls for up to 10 seconds, running main-looper work and sleeping 5 ms so the server thread
    // can answer; the last check fails with "timed out".
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    assertTrue("timed out", condition())
}

// Opens a screen as the app does and waits for its campaigns call to end
fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(type, intent).setup().get().apply { loaded() }

fun Activity.loaded() = waitFor { findViewById<View>(R.id.loading_bar).visibility == View.GONE }

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.opened(type: Class<*>): Intent {
    // nextStartedActivity removes the intent it returns, so successive calls check successive
    // starts.
    val intent = shadowOf(this).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    return intent
}

/**
 * Index 0 is the "Select campaign" entry, so 1 picks the first real campaign.
 */
fun Activity.chooseCampaign() = findViewById<AppCompatSpinner>(R.id.campaignSpinner).setSelection(1)

fun Activity.campaigns(): List<String> {
    val spinner = findViewById<AppCompatSpinner>(R.id.campaignSpinner)
    assertEquals(View.VISIBLE, spinner.visibility)
    return spinner.names()
}

// What the spinner shows for each campaign
fun AppCompatSpinner.names() = (0 until count).map { (adapter.getView(it, null, this) as TextView).text.toString() }

fun dialogMessage(): String =
    (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

fun pressOk(button: Int = AlertDialog.BUTTON_POSITIVE) {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

// Facebook or Google through the host's sign-in screen: cancelled, the failure shows; with an account, it signs in
fun Activity.socialSignIn(icon: Int, failure: Int, id: String) {
    chooseCampaign()
    click(icon)
    // The intent from the first click is answered twice: first as cancelled, then with an account.
    val signIn = shadowOf(this).nextStartedActivityForResult.intent
    shadowOf(this).receiveResult(signIn, Activity.RESULT_CANCELED, null)
    assertEquals(getString(failure), dialogMessage())

    click(icon)
    val account = Intent().putExtra("id", id).putExtra("name", "Fay").putExtra("email", "$id@example.com")
    shadowOf(this).receiveResult(signIn, Activity.RESULT_OK, account)
    // The screen finishing and starting WebActivity marks a completed sign-in; waitFor covers the
    // portal round trip.
    waitFor { isFinishing }
    opened(WebActivity::class.java)
}
