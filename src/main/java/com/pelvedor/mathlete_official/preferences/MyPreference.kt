/*
 * Wraps the app's private SharedPreferences file, which is named after the package. getInstance
 * builds a new wrapper over the application context each time, and apply() writes to disk in the
 * background.
 */
package com.pelvedor.mathlete_official.preferences

import android.content.Context

class MyPreference private constructor(context: Context) {

    private val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun getString(key: String, defValue: String): String? = preferences.getString(key, defValue)

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    companion object {
        fun getInstance(context: Context) = MyPreference(context.applicationContext)
    }
}
