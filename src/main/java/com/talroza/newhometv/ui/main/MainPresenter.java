/*
 * Fetches channels, box info, app updates and categories from the network service and hands the
 * parsed models to the view. Each presenter method enqueues one asynchronous Retrofit call with
 * the common headers, reads the `data` object of a successful JSON reply, and converts the
 * relevant part with Gson. Errors are answered in one of two ways: by passing null to the view
 * callback, or by opening a dialog on the view. For the dialog paths the view is cast to
 * MainActivity, so those paths only work when the presenter was built with a MainActivity.
 */
package com.talroza.newhometv.ui.main;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talroza.newhometv.R;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.data.model.App;
import com.talroza.newhometv.data.model.Box;
import com.talroza.newhometv.data.model.Category;
import com.talroza.newhometv.data.model.TvChannel;
import com.talroza.newhometv.data.network.NetworkBuilder;
import com.talroza.newhometv.data.network.NetworkService;
import com.talroza.newhometv.ui.MainActivity;
import com.talroza.newhometv.util.Tools;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainPresenter implements MainContract.Presenter {
    MainContract.View view;
    /**
     * One service instance per presenter, obtained when the presenter is constructed and reused by
     * all four requests.
     */
    NetworkService networkService = NetworkBuilder.getNetworkService();

    public MainPresenter(MainContract.View view) {
        this.view = view;
    }

    @Override
    public void getListChannel() {
        // The call runs asynchronously; the view hears back only through onResponse or onFailure,
        // not from this method's return.
        networkService.getListChannel(Common.getHeaders()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    // A successful reply must hold `data.chanels` as an array; if either key is
                    // missing, the chained getters throw inside the callback.
                    JsonObject data = body.get("data").getAsJsonObject();
                    JsonArray chanels = data.get("chanels").getAsJsonArray();
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<TvChannel> type,
                    // which erasure would otherwise lose, so Gson builds TvChannel elements.
                    List<TvChannel> tvChannels = gson.fromJson(chanels, new TypeToken<List<TvChannel>>() {
                    }.getType());
                    view.onListChanelResponse(tvChannels);
                } else {
                    Log.d("onResponse code ", response.code()+"");
                    // The view is told of the failure with null before the error body is read, so
                    // it is notified even if parsing the body throws.
                    view.onListChanelResponse(null);
                    try {
                        // The error body is expected as JSON of the form
                        // `{"erros":{"message":...}}`; any read or parse failure is caught and
                        // only printed.
                        String string = response.errorBody().string();
                        String message = new Gson().fromJson(string, JsonObject.class).get("erros").getAsJsonObject().get("message").getAsString();
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("onFailure", t.getMessage() + "");
                // Besides reporting null, a transport failure opens the no-activation dialog with
                // mode 1.
                view.onListChanelResponse(null);
                ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getString(R.string.internet_have_problem), 1);
            }
        });
    }

    @Override
    public void getInfo() {
        // Unlike the channel request, non-2xx replies here never call onInfoResponse; they only
        // open dialogs.
        networkService.getInfo(Common.getHeaders()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    JsonObject data = body.get("data").getAsJsonObject();
                    JsonObject box = data.get("box").getAsJsonObject();
                    Gson gson = new Gson();
                    // The view gets the Box before the `mes` array is read, so a missing `mes` key
                    // throws only after the view has been updated.
                    Box box1 = gson.fromJson(box, Box.class);
                    view.onInfoResponse(box1);
                    Log.e("Check view", "getInfo  " + box.get("end"));
                   JsonArray mes = data.get("mes").getAsJsonArray();
                } else {
                    Log.d("onResponse code ", response.code()+"");
                    // 402, 403 and 401 each select a different notice, and the device MAC address
                    // is formatted into it. All three use dialog mode 3. Any other code falls
                    // through to the generic no-internet dialog.
                    if (response.code() == 402) {
                        ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_acc_cancel, Tools.getMacAddress()), 3);
                    } else if (response.code() == 403) {
                        ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_no_active, Tools.getMacAddress()), 3);
                    } else if (response.code() == 401) {
                        ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_acc_pause, Tools.getMacAddress()), 3);
                    } else {
                        Log.e("Check view", "getInfo");
                        ((MainActivity) view).showDialog(((MainActivity) view).getString(R.string.no_internet));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("onFailure", t.getMessage() + "");
                ((MainActivity) view).showDialog(((MainActivity) view).getString(R.string.no_internet_client));
                // The dialog is shown first, then the view receives null.
                view.onInfoResponse(null);
            }
        });
    }

    @Override
    public void updateApk() {
        networkService.getUpdateApp(Common.getHeaders()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    JsonObject data = body.get("data").getAsJsonObject();
                    // Only an explicit JSON null for `app` is treated as "no update"; in that case
                    // the view is not called at all. If the key is absent, get returns null and
                    // this line throws.
                    if (data.get("app").isJsonNull()) {
                        return;
                    }
                    JsonObject app = data.get("app").getAsJsonObject();
                    Gson gson = new Gson();
                    App fromJson = gson.fromJson(app, App.class);
                    view.onUpdateApkReponse(fromJson);
                } else {
                    Log.d("onResponse code ", response.code()+"");
                    if (response.code() == 402) {
                        ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_acc_cancel, Tools.getMacAddress()), 3);
                    } else if (response.code() == 403) {
                        ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_no_active, Tools.getMacAddress()), 3);
                    } else if (response.code() == 401) {
                        ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getResources().getString(R.string.notify_acc_pause, Tools.getMacAddress()), 3);
                    } else {
                        Log.e("Check view", "getInfo");
                        // For codes other than 401, 402 and 403, a short toast is shown instead of
                        // a dialog.
                        Toast.makeText((MainActivity) view, "Ma\u0303 kh\u00f4ng h\u01a1\u0323p l\u00ea\u0323", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ((MainActivity) view).showDialogNoActivate(((MainActivity) view).getString(R.string.no_internet_client), 1);
            }
        });
    }

    @Override
    public void getCategory() {
        // Both error paths report null, and no dialog is shown, so the view alone decides how to
        // react to a missing category list.
        networkService.getCategory(Common.getHeaders()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    JsonObject data = body.get("data").getAsJsonObject();
                    JsonArray cates = data.get("cates").getAsJsonArray();
                    Gson gson = new Gson();
                    List<Category> categories = gson.fromJson(cates, new TypeToken<List<Category>>() {
                    }.getType());
                    view.onListCategory(categories);
                } else {
                    Log.d("onResponse code ", response.code()+"");
                    view.onListCategory(null);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("onFailure", t.getMessage() + "");
                view.onListCategory(null);
            }
        });
    }
}
