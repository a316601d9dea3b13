package net.ralsadex.telegramwatch.elariapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.ralsadex.telegramwatch.utils.C;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit service for RalsadexApiInterface. The base URL comes from
 * C.getBaseUrl(context), so the service is built again whenever updateContext is called.
 */
public class RalsadexApiClient {
    private static RalsadexApiClient instance;
    private static Context context;
    private final RalsadexApiInterface apiService;

    private RalsadexApiClient() {
        // Callbacks are delivered on the main thread, as Retrofit does on a device by default;
        // callers update views directly from them.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(C.getBaseUrl(context))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        apiService = retrofit.create(RalsadexApiInterface.class);
    }

    public static synchronized RalsadexApiClient getInstance() {
        if (instance == null) {
            instance = new RalsadexApiClient();
        }
        return instance;
    }

    /**
     * Keeps the context and rebuilds the service for the base URL it selects.
     */
    public static synchronized void updateContext(Context newContext) {
        context = newContext;
        instance = new RalsadexApiClient();
    }

    public RalsadexApiInterface getApiService() {
        return apiService;
    }
}
