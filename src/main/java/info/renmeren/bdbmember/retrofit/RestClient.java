/*
 * Builds the single Retrofit instance the app shares. It takes the base URL from the build
 * configuration, uses Gson for bodies, and uses an OkHttp client with 60-second connect and write
 * timeouts, a 70-second read timeout and a logging interceptor. Both accessors build it lazily on
 * first use and reuse it afterwards. getApiInterface also creates an ApiInterface proxy from it on
 * each call.
 */
package info.renmeren.bdbmember.retrofit;

import info.renmeren.bdbmember.BuildConfig;
import info.renmeren.bdbmember.constant.AppConstant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The type Rest client.
 */
public final class RestClient implements AppConstant {

    private static final long WRITE_TIMEOUT = 60; //second
    private static final long CONNECT_TIMEOUT = 60; //second
    private static final long READ_TIMEOUT = 70; //second
    /**
     * Null until the first accessor runs; whichever accessor runs first builds the instance that
     * the other then returns.
     */
    private static Retrofit retrofit = null;

    private static final Integer BKS_KEYSTORE_RAW_FILE_ID = 0;
    private static final Integer SSL_KEY_PASSWORD_STRING_ID = 0;

    private RestClient
            () {

    }

    /**
     * Get api interface.
     *
     * @return the call
     */
    public static ApiInterface getApiInterface() {
        // The same lazy construction as getRetrofit. A change to the base URL, converter or
        // client must be made in both places.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient().build())
                    .build();
        }
        // create runs on every call, so each caller gets a new proxy backed by the same client and
        // settings.
        return retrofit.create(ApiInterface.class);
    }

    static Retrofit getRetrofit() {

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient().build())
                    .build();
        }
        return retrofit;
    }


    private static OkHttpClient.Builder httpClient() {
        // A fresh builder is made each time this is called, but only the first build is kept,
        // through the retrofit field.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        httpClient.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        httpClient.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        httpClient.addInterceptor(getLoggingInterceptor());
        return httpClient;
    }

    private static HttpLoggingInterceptor getLoggingInterceptor() {
        // Returned without a level being set, so it logs at the library's default level.
        return new HttpLoggingInterceptor();
    }
}
