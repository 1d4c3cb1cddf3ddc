// Stand-in for Google Play services' Task and ApiException (sign-in service, not rebuilt): a Task that is already complete.
package com.google.android.gms.tasks

import android.app.Activity

class Task<T>(private val result: T?, private val exception: Exception?) {

    fun <X : Throwable> getResult(exceptionType: Class<X>): T? {
        if (exception != null) throw exceptionType.cast(exception)!!
        return result
    }

    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
