/*
 * Builds one Retrofit client for AppsService against Constant.ServerLink, and getService hands out
 * that single proxy.
 */
package com.garbevan.crossword;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestService {

    private RestAdapter restAdapter;
    private AppsService apiService;

    public RestService(){
        OkHttpClient okClient = new OkHttpClient();
        // Both timeouts are 25 seconds, and FULL logging writes the headers and bodies of every
        // request and response.
        okClient.setReadTimeout(25, TimeUnit.SECONDS);
        okClient.setConnectTimeout(25, TimeUnit.SECONDS);

        restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constant.ServerLink)
                .setClient(new OkClient(okClient))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();


        apiService = restAdapter.create(AppsService.class);
    }



    public AppsService getService() {
        return apiService;
    }
}
