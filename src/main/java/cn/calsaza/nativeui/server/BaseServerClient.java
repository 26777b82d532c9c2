/*
 * Each call builds a new Retrofit, reading the base URL at that moment and adding the trailing
 * slash that Retrofit requires. Gson converts the bodies. callbackExecutor posts every enqueue
 * callback to the main looper, so callback code may touch views.
 */
package cn.calsaza.nativeui.server;

import android.os.Handler;
import android.os.Looper;

import cn.calsaza.business.API;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the server clients: builds their Retrofit on the app's server. Callbacks are run on
 * the main thread.
 */
public class BaseServerClient {

    protected Retrofit createRetrofit() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(API.getInstance().getBaseUrl() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }
}
