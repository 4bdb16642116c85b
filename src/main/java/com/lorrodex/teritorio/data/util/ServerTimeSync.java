/*
 * Estimates the gap between the device clock and the server clock. A single request for the server
 * date runs on the IO scheduler, and the reply is parsed into a DateTime. The difference, client
 * minus server in milliseconds, is handed to CacheManager on the main thread.
 */
package com.lorrodex.teritorio.data.util;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;

import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;

public class ServerTimeSync {

    // Stores the offset between the local clock and the server clock.
    public static void syncServerTime() {
        Single.fromCallable((Callable<Long>) () -> {
            OkHttpClient client = ApiClient.getClient();
            // FORCE_NETWORK bypasses the HTTP cache, since a cached reply would carry an old time.
            Request request = new Request.Builder().url(System.getProperty("teritorio.time.url", "https://api.backend.example/system/date")).cacheControl(CacheControl.FORCE_NETWORK).build();
            Response response = client.newCall(request).execute();

            // The client time is taken after the reply arrives. If the device reads 1000500 ms and
            // the server reports 1000000 ms, the offset is 500, meaning the device is ahead.
            DateTime clientTime = DateTime.now();
            DateTime serverTime = App.getGson().fromJson(response.body().string(), DateTime.class);

            long requestTime = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
            // Round trips longer than one second are discarded, and the stored offset stays as it
            // was.
            if (requestTime > 1000) // inaccurate
                return null;

            return clientTime.getMillis() - serverTime.getMillis();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Long>() {

            @Override
            public void onSuccess(Long offset) {
                if (offset != null)
                    CacheManager.getInstance().setServerTimeDiff(offset);
            }

            @Override
            public void onError(Throwable e) {
                // the previous offset is kept
            }
        });
    }
}
