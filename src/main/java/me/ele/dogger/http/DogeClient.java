/*
 * Builds one DogeApi lazily, using double-checked locking on the class so that threads calling
 * get() for the first time at once share a single instance. The base URL is read from DogeHost
 * only at creation. DogeHost.init must therefore run before the first get(), and a later init does
 * not change a client that is already built.
 */
package me.ele.dogger.http;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

public final class DogeClient {

    /**
     * volatile is needed for the double-checked lock, so other threads see a fully built proxy.
     */
    protected static volatile DogeApi dogeApi;

    public static DogeApi get() {
        if (dogeApi == null) {
            synchronized (DogeClient.class) {
                if (dogeApi == null) {
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .build();
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(DogeHost.getGrandHost())
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(okHttpClient)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.immediate()))
                            .build();
                    dogeApi = retrofit.create(DogeApi.class);
                }
            }
        }
        return dogeApi;
    }

}
