/*
 * Entry screen that needs both CAMERA and WRITE_EXTERNAL_STORAGE before moving on. Once both are
 * granted, it waits 2 seconds and opens WebActivity with the saved webURL when a user ID and URL
 * are both stored; otherwise it opens LoginActivity. If permission is refused, a non-cancellable
 * dialog lets the user ask again or exit. Back is blocked, and onDestroy clears the pending
 * delayed step.
 */
package com.pelvedor.mathlete_official.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.pelvedor.mathlete_official.R
import com.pelvedor.mathlete_official.preferences.MyPreference

class SplashActivity : BaseActivity() {

    /**
     * A no-argument Handler is tied to the creating thread's looper, here the main thread, so the
     * delayed block runs on the UI thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        checkLocalPermission()

    }

    private fun startMainActivity() {
        handler.postDelayed({

            val preference = MyPreference.getInstance(this)
            val userId = preference.getString(getString(R.string.userId), "")
            val webURL = preference.getString(getString(R.string.webURL), "")

            // Both values must be non-empty, e.g. a stored userId with an empty webURL still goes
            // to LoginActivity.
            if (!userId.isNullOrEmpty() && !webURL.isNullOrEmpty()) {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("webURL", webURL)
                startActivity(intent)
                // finish removes the splash from the back stack, so Back from the next screen does
                // not return here.
                finish()
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }

        }, 2000)
    }


    private fun checkLocalPermission() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startMainActivity()

        } else {
            // 102 is the code onRequestPermissionsResult checks before it looks at the grants.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 102
            )
        }

    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Other request codes count as granted. all returns true for an empty grantResults, so an
        // interrupted request also proceeds.
        val permissionGranted = if (requestCode == 102) {
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        } else true
        if (permissionGranted)
            startMainActivity()
        else {
            val builder = AlertDialog.Builder(this)
            builder.setCancelable(false)
            builder.setTitle(getString(R.string.app_name))
            builder.setMessage("You need to provide permissions in order to proceed!")
            builder.setPositiveButton("Proceed") { di, _ ->
                di.dismiss()
                // Proceed runs the check again, which asks for whatever is still missing.
                checkLocalPermission()
            }
                .setNegativeButton("Exit") { di, _ ->
                    di.dismiss()
                    finish()
                }.show()

        }

    }

    override fun onDestroy() {
        // Removes the pending 2-second block so it cannot start another activity after this one is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * The empty override keeps Back from leaving while the splash waits.
     */
    override fun onBackPressed() {
        // Block back press
    }
}
