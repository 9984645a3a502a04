package com.app.ehealthai.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.app.ehealthai.R
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services. The app's own server is at the string resource base_url and the
 * push-message service at firebase_base_url, so both are settings, not addresses in the code.
 * Callbacks run on the main thread, where the screens touch their views.
 */
object ApiUtils {

    fun getAPIService(context: Context): ApiInterface =
        retrofit(context.getString(R.string.base_url)).create(ApiInterface::class.java)

    fun getFirebaseAPIService(context: Context): FirebaseApiInterface =
        retrofit(context.getString(R.string.firebase_base_url)).create(FirebaseApiInterface::class.java)

    private fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
        // Callbacks run on the main thread, as Retrofit does on a device, also where it does not
        // detect Android (the JVM under Robolectric); the screens' callbacks touch their views.
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
}
