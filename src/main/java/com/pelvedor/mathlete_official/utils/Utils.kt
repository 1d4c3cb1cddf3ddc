/*
 * Gathers helpers the screens share. A sign-in ends in saveLoginUser, which stores the session in
 * MyPreference and replaces the task's screens with WebActivity. singleDialog carries the messages
 * a screen shows and can close that screen once its button is pressed.
 */
package com.pelvedor.mathlete_official.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import com.pelvedor.mathlete_official.R
import com.pelvedor.mathlete_official.activities.WebActivity
import com.pelvedor.mathlete_official.listeners.SingleCallback
import com.pelvedor.mathlete_official.models.UserResponse
import com.pelvedor.mathlete_official.preferences.MyPreference

object Utils {

    /**
     * The whole string must match Patterns.EMAIL_ADDRESS, so a partial address that ends at the @
     * fails, as the tests expect.
     */
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // The view ignores clicks for a second, so a double tap starts one sign-in
    fun preventTwoClick(view: View) {
        view.isEnabled = false
        view.postDelayed({ view.isEnabled = true }, 1000)
    }

    fun singleDialog(
        context: Context,
        title: String,
        message: String,
        btnText: String = "",
        shouldFinish: Boolean = false,
        onCallback: SingleCallback? = null
    ) {
        val builder = AlertDialog.Builder(context)
        // Back presses and outside taps don't close the dialog, so onCallback and shouldFinish run
        // whenever it closes through the button.
        builder.setCancelable(false)
        if (title.isNotEmpty()) builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(if (btnText.isEmpty()) "OK" else btnText) { di, _ ->
            di.dismiss()
            onCallback?.onClick()
            // With shouldFinish true, context must be an Activity or this cast throws.
            if (shouldFinish) (context as Activity).finish()
        }.show()
    }

    // Saves the session under the keys SplashActivity reads, then opens the user's portal page
    fun saveLoginUser(activity: Activity, response: UserResponse) {
        val preference = MyPreference.getInstance(activity)
        preference.putString(activity.getString(R.string.userId), response.userId)
        preference.putString(activity.getString(R.string.webURL), response.webURL)

        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("webURL", response.webURL)
        activity.startActivity(intent)
        // finishAffinity closes this screen and those below it in the task, so back from
        // WebActivity does not return to the sign-in screens.
        activity.finishAffinity()
    }
}
