/*
 * Sends the player screen's requests with the shared headers from Common and turns the replies
 * into view callbacks. getListChannel reads data.chanels from the JSON body and hands the view a
 * list, or null on any failure; writeLog only logs the status code. Callbacks arrive on the main
 * thread through NetworkBuilder's callback executor.
 */
package com.talroza.newhometv.ui.tvplaying;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.data.model.LogModel;
import com.talroza.newhometv.data.model.TvChannel;
import com.talroza.newhometv.data.network.NetworkBuilder;
import com.talroza.newhometv.data.network.NetworkService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TvPlayingPresenter implements TvPlayingContract.Presenter {
    TvPlayingContract.View view;
    /**
     * Taken once at construction, so a Retrofit rebuilt later by NetworkBuilder is not seen by
     * this presenter.
     */
    NetworkService networkService = NetworkBuilder.getNetworkService();

    public TvPlayingPresenter(TvPlayingContract.View view) {
        this.view = view;
    }

    @Override
    public void getListChannel() {
        networkService.getListChannel(Common.getHeaders()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // Expects a body shaped {"data":{"chanels":[...]}}, with the key spelled
                    // chanels.
                    JsonArray chanels = response.body().get("data").getAsJsonObject().get("chanels").getAsJsonArray();
                    List<TvChannel> tvChannels = new Gson().fromJson(chanels, new TypeToken<List<TvChannel>>() {
                    }.getType());
                    view.onListChannelResponse(tvChannels);
                } else {
                    Log.d("onResponse code ", response.code() + "");
                    // A non-2xx status is reported to the view the same way as a network failure,
                    // with null.
                    view.onListChannelResponse(null);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("onFailure", t.getMessage() + "");
                view.onListChannelResponse(null);
            }
        });
    }

    @Override
    public void writeLog(LogModel logModel) {
        networkService.writeLog(Common.getHeaders(), logModel).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // The outcome is only logged; the view is never told.
                Log.d("tvdev", "write log " + response.code());
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                Log.d("tvdev", "write log error" + t.getMessage());
            }
        });
    }
}
