package org.dornelix.yangonbusreport.Api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services for calls made before a session exists (version check, registering the
 * account): same base URL and converter as ApiClient, without the stored credentials.
 */
public class RetrofitClient {

    private Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(ApiClient.baseUrl())
            .addConverterFactory(GsonConverterFactory.create());

    public <S> S createService(Class<S> serviceClass) {
        return retrofitBuilder.build().create(serviceClass);
    }
}
