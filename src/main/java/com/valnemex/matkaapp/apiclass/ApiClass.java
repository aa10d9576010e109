/*
 * Hands out one shared Retrofit ApiInterface, built on first use with Gson conversion and rebuilt
 * only when baseUrl has changed since the last build.
 */
package com.valnemex.matkaapp.apiclass;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the app's backend. Replies are delivered on the main looper, as
 * Retrofit does on Android.
 */
public class ApiClass {

    /**
     * The backend's address. A setting, not a fixed host: the system property "matka.api.url"
     * gives it, and tests set this field to the stub server they start.
     */
    public static String baseUrl = System.getProperty("matka.api.url", "http://localhost:8080/");

    /**
     * Holds the address the current client was built with; comparing it with baseUrl shows whether
     * the setting has changed.
     */
    private static ApiInterface client;
    private static String clientUrl;

    /**
     * Being synchronized stops two threads from building at once, and both get the same client.
     */
    public static synchronized ApiInterface getClient() {
        // Rebuilt when the address changes, so a new setting takes effect on the next call.
        if (client == null || !baseUrl.equals(clientUrl)) {
            // Retrofit's baseUrl rejects an address whose path does not end in "/", so the setting
            // must end with one.
            clientUrl = baseUrl;
            client = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Retrofit picks the main looper itself only on a Dalvik VM; said here, so a
                    // host such as Robolectric also gets the replies on the main thread.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(ApiInterface.class);
        }
        return client;
    }
}
