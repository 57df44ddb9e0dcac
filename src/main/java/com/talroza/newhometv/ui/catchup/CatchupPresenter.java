/*
 * Loads catch-up data over Retrofit and hands each result to the view callback. Channel and
 * schedule requests unwrap the JSON data object and read its chanels or broads array with Gson
 * into model lists. Any failure passes null to the view and then shows a dialog. Dialogs are shown
 * by casting the view to CatchupActivity, so that activity must be the view. The date ranges are
 * built locally from the current time.
 */
package com.talroza.newhometv.ui.catchup;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talroza.newhometv.R;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.data.model.Broadcast;
import com.talroza.newhometv.data.model.LogModel;
import com.talroza.newhometv.data.model.TvChannel;
import com.talroza.newhometv.data.network.NetworkBuilder;
import com.talroza.newhometv.data.network.NetworkService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CatchupPresenter implements CatchupContract.Presenter {

    CatchupContract.View view;

    /**
     * One service instance serves every request this presenter makes.
     */
    NetworkService networkService = NetworkBuilder.getNetworkService();

    public CatchupPresenter(CatchupContract.View view) {
        this.view = view;
    }

    @Override
    public void getListChannel() {
        networkService.getListChannel(Common.getHeaders()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // The list is read from data.chanels in the response body.
                    JsonObject data = response.body().get("data").getAsJsonObject();
                    JsonArray channelJSON = data.get("chanels").getAsJsonArray();
                    Gson gson = new Gson();
                    List<TvChannel> list = gson.fromJson(channelJSON, new TypeToken<List<TvChannel>>() {
                    }.getType());
                    view.onListChanelResponse(list);

                } else {
                    Log.d("onResponse code ", response.code() + "");
                    // Null tells the view the list could not be loaded, whatever the error body holds.
                    view.onListChanelResponse(null);
                    ((CatchupActivity) view).showDialogNoActivate(((CatchupActivity) view).getString(R.string.internet_have_problem), 1);
                    // Reading and parsing the error body may fail; such errors are caught and
                    // printed so that the callback still finishes.
                    try {
                        JsonObject json = new Gson().fromJson(response.errorBody().string(), JsonObject.class);
                        JsonObject erros = json.get("erros").getAsJsonObject();
                        String mess = erros.get("message").getAsString();
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("onFailure", t.getMessage() + "");
                ((CatchupActivity) view).showDialogNoActivate(((CatchupActivity) view).getString(R.string.internet_have_problem), 1);
                view.onListChanelResponse(null);

            }
        });
    }

    @Override
    public List<Date> getLast30Days() {
        List<Date> list = new ArrayList<>();
        Date date = Calendar.getInstance().getTime();
        for (int i = 0; i < 30; i++) {

            list.add(getDate(date, 0 - i));

        }
        return list;
    }

    @Override
    public List<Date> getNext7Days() {
        List<Date> list = new ArrayList<>();
        Date date = Calendar.getInstance().getTime();
        for (int i = 0; i < 7; i++) {

            list.add(getDate(date, i + 1));

        }
        return list;
    }

    @Override
    public void getBroadcastSchedule(String channelId, String date) {
        networkService.getBroadcast(Common.getHeaders(), channelId, date).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject data = response.body().get("data").getAsJsonObject();
                    JsonArray broads = data.get("broads").getAsJsonArray();
                    Gson gson = new Gson();
                    List<Broadcast> list = gson.fromJson(broads, new TypeToken<List<Broadcast>>() {
                    }.getType());
                    view.onBroadcastScheduleReponse(list);
                } else {

                    Log.d("onResponse code ", response.code() + "");
                    view.onBroadcastScheduleReponse(null);
                    ((CatchupActivity) view).showDialog("");

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("onFailure", t.getMessage() + "");
                view.onBroadcastScheduleReponse(null);
                // The failure dialog is skipped once the activity is destroyed, though the view
                // has already been told of the failure.
                if (((CatchupActivity) view).isDestroyed()) return;
                ((CatchupActivity) view).showDialog("");
            }
        });

    }

    @Override
    public void writeLog(LogModel logModel) {
        networkService.writeLog(Common.getHeaders(), logModel).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.isSuccessful()) {
                    Log.d("tvdev", "write log succesful");
                } else {
                    Log.d("tvdev", "write log error" + response.message());
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                Log.d("tvdev", "write log error" + t.getMessage());
            }
        });
    }

    /**
     * Shifts a date by day days; add carries across month and year ends, so Jan 1 with day -1
     * gives Dec 31 of the prior year. Any exception returns null.
     */
    public Date getDate(Date dateInstance, int day) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateInstance);
            cal.add(Calendar.DAY_OF_YEAR, day);
            return cal.getTime();
        } catch (Exception e) {
            return null;
        }
    }
}
