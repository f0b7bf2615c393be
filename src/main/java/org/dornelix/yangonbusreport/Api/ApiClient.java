/*
 * Builds Retrofit services for the app's backend. The constructor loads the saved user id and
 * token from the "ygnbusreport" preferences. It then prepares one Retrofit builder with Gson
 * conversion and a single OkHttp client whose interceptor adds an API key and those two values as
 * headers to each outgoing request. Callers get typed endpoints such as MainService from
 * createService.
 */
package org.dornelix.yangonbusreport.Api;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public SharedPreferences preferences;
    /**
     * The interceptor reads these fields when each request is sent, not at construction, so
     * assigning new values later changes the headers of later requests.
     */
    public String userId;
    public String token;

    private Retrofit.Builder retrofitBuilder;

    /**
     * The backend's base URL; the system property "ygnbusreport.api" points the app at another
     * server, such as a local one.
     */
    public static String baseUrl() {
        // Retrofit rejects a base URL whose path does not end in a slash, so an override through
        // the property must end with one too.
        return System.getProperty("ygnbusreport.api", "https://api.example/apiV2/");
    }

    public ApiClient(Context context) {
        preferences = context.getSharedPreferences("ygnbusreport", Context.MODE_PRIVATE);
        userId = preferences.getString("id", null);
        token = preferences.getString("token", null);

        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    // Adds the API key and the stored user credentials to every request
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .addHeader("xtoken", "YOUR_X_TOKEN")
                                .addHeader("fbAccessToken", token)
                                .addHeader("Authorization", userId)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build());
    }

    public <S> S createService(Class<S> serviceClass) {
        // Each call builds a fresh Retrofit from the shared builder, so all services made this way
        // share the same OkHttp client and interceptor.
        return retrofitBuilder.build().create(serviceClass);
    }

}
