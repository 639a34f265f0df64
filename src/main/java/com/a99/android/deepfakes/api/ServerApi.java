/*
 * Retrofit calls to the quiz server: loadData fetches data.json relative to the base URL, and
 * sentMsg requests whatever full URL it is given.
 */
package com.a99.android.deepfakes.api;

import com.a99.android.deepfakes.Item.ItemServerData;
import com.a99.android.deepfakes.Item.ItemServerMsg;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ServerApi {

    @GET("data.json")
    Call<ItemServerData> loadData();

    @GET
    Call<ItemServerMsg> sentMsg(@Url String url);
}
