package com.pelvedor.mathlete_official.network

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    // The portal's API; the JVM system property portal.url points a run elsewhere (the stand-in in stubs/portal).
    private val api: ApiInterface by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("portal.url") ?: "https://www.learning-portal.example/api/")
            .addConverterFactory(GsonConverterFactory.create())
            // replies reach the screens on the main thread, as Retrofit does on a device
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(ApiInterface::class.java)
    }

    fun getInstance(): ApiInterface = api
}
