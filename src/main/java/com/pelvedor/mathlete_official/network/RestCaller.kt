/*
 * Constructing a RestCaller sends its request at once. Retrofit then calls onResponse or
 * onFailure, and each of them hands the constructor's reqCode to the handler.
 */
package com.pelvedor.mathlete_official.network

import android.content.Context
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

// Enqueues the call; a successful reply's body goes to handler.onSuccess, anything else to handler.onFailure.
class RestCaller<T>(
    context: Context,
    private val handler: ResponseHandler,
    call: Call<T>,
    private val reqCode: Int
) : Callback<T> {

    init {
        call.enqueue(this)
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            handler.onSuccess(body, reqCode)
        } else {
            // A non-2xx status and a 2xx reply with no body both reach the handler as an
            // HttpException.
            handler.onFailure(HttpException(response), reqCode)
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        handler.onFailure(t, reqCode)
    }
}
