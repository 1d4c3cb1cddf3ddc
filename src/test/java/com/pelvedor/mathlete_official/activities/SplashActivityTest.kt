/*
 * Starts the app from its manifest launcher entry and follows SplashActivity. With both
 * permissions held, it opens LoginActivity, or WebActivity for a saved session, after a delay over
 * 1.9 and at most 2 seconds. Refused permissions bring a dialog offering to ask again or exit.
 * Time moves only when the test idles the main looper.
 */
package com.pelvedor.mathlete_official.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.pelvedor.mathlete_official.*
import com.pelvedor.mathlete_official.preferences.MyPreference
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// The README's start command runs launchesFromManifestToLogin: the app as its launcher starts it, against the portal stand-in
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Before
    fun portal() = Portal.start()

    private fun launch(): Activity {
        // The launcher is taken from the manifest rather than named, so the test also checks which
        // class the manifest launches.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(launcher, intent).setup().get()
    }

    /**
     * Advances the main looper's clock, running delayed posts that fall due.
     */
    private fun after(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun launchesFromManifestToLogin() {
        shadowOf(app).grantPermissions(*permissions)
        val splash = launch()
        assertTrue(splash is SplashActivity)
        // Nothing has started at 1900 ms and LoginActivity has by 2000 ms, which brackets the
        // splash delay.
        after(1900)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        after(100)
        val next = splash.opened(LoginActivity::class.java)
        assertTrue(splash.isFinishing)

        // The four entries are "Select campaign" and the three SEED campaigns.
        val login = open(LoginActivity::class.java, next)
        println("Login screen campaigns: " + login.campaigns())
        assertEquals(4, login.campaigns().size)
    }

    @Test
    fun savedSessionOpensThePortalPage() {
        shadowOf(app).grantPermissions(*permissions)
        val preference = MyPreference.getInstance(app)
        preference.putString(app.getString(R.string.userId), "u1")
        // userId and webURL under these keys are the saved session that saveLoginUser writes.
        preference.putString(app.getString(R.string.webURL), "http://127.0.0.1/portal/u1")
        val splash = launch()
        after(2000)
        val next = splash.opened(WebActivity::class.java)

        val web = Robolectric.buildActivity(WebActivity::class.java, next).setup().get()
        // lastLoadedUrl records what WebActivity passed to loadUrl, taken from the webURL extra.
        assertEquals("http://127.0.0.1/portal/u1", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    // The answer of the system's permission screen, as the framework hands it back
    private fun deny(splash: Activity) = shadowOf(splash).internalCallDispatchActivityResult(
        "@android:requestPermissions:", 102, Activity.RESULT_OK,
        Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(2) { PackageManager.PERMISSION_DENIED })
    )

    @Test
    fun refusedPermissionsAskAgainOrExit() {
        // Without grantPermissions the splash asks for the two permissions, with request code 102.
        val splash = launch()
        val firstRequest = shadowOf(splash).lastRequestedPermission
        assertEquals(102, firstRequest.requestCode)

        deny(splash)
        // OK on the refusal dialog makes the splash ask again with a new request object.
        pressOk()
        assertNotSame(firstRequest, shadowOf(splash).lastRequestedPermission)
        assertFalse(splash.isFinishing)

        deny(splash)
        // The negative button exits, finishing the splash.
        pressOk(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(splash.isFinishing)
        // Running past the splash delay shows that no next screen starts after the exit.
        after(2000)
        // only the permission requests were started
        assertTrue(generateSequence { shadowOf(splash).nextStartedActivity }.all { it.component == null })
    }
}
