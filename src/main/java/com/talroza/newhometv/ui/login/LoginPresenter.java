/*
 * Sends activation requests asynchronously through the NetworkService from NetworkBuilder and
 * turns each outcome into a call on the view. A successful response yields the token from the
 * body's "data" object. An error status picks one of four account messages shown by the activity,
 * and a transport failure shows the connection-problem message. Each non-success outcome ends with
 * onTokenReponse(null, null), which hides the loading overlay. The view must be a LoginActivity,
 * because the dialogs are reached by casting it.
 */
package com.talroza.newhometv.ui.login;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talroza.newhometv.R;
import com.talroza.newhometv.data.model.ActiveAppModel;
import com.talroza.newhometv.data.model.ActiveAppModelV2;
import com.talroza.newhometv.data.network.NetworkBuilder;
import com.talroza.newhometv.data.network.NetworkService;
import com.talroza.newhometv.util.Tools;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenter implements LoginContract.Presenter {

    /**
     * Fetched once in the constructor and reused for every request from this presenter.
     */
    NetworkService networkService;
    LoginContract.View view;

    public LoginPresenter(LoginContract.View view) {
        this.view = view;
        networkService = NetworkBuilder.getNetworkService();
    }

    @Override
    public void activeTvMax(ActiveAppModel activeAppModel) {
        // V1 sends the whole model as one argument; enqueue runs the call in the background, and
        // Retrofit on Android delivers the callbacks on the main thread.
        networkService.activeTvMax(activeAppModel).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject json = response.body();

                    JsonObject dataClass = json.get("data").getAsJsonObject();
                    String token = dataClass.get("token").getAsString();
                    // The model that was sent is passed back unchanged so the activity can store
                    // its code and MAC address.
                    view.onTokenReponse(token, activeAppModel);
                } else {
                    Log.d("onResponse code ", "" + response.code() + "");
                    String message = null;
                    try {
                        // The message is read from "erros"."message" for the log only. If parsing
                        // fails, the status still chooses the dialog below.
                        message = new Gson().fromJson(response.errorBody().string(), JsonObject.class)
                                .get("erros").getAsJsonObject()
                                .get("message").getAsString();
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    try {
                        int code = response.code();
                        Log.e("Check code", "getcode" + code + message);
                        // 402 picks notify_acc_cancel, 403 notify_no_active and 401
                        // notify_acc_pause, each formatted with this device's MAC address; any
                        // other status, such as 400 or 500, picks notify_code_error.
                        if (code == 402) {
                            ((LoginActivity) view).showDialogNoActivate  ( ((LoginActivity) view).getResources().getString(R.string.notify_acc_cancel, Tools.getMacAddress()),1);

                            //Account đã bị hủy kích hoạt, nhắc nhở khách hàng đóng tiền
                        } else if (code == 403) {
                            ((LoginActivity) view).showDialogNoActivate  ( ((LoginActivity) view).getResources().getString(R.string.notify_no_active, Tools.getMacAddress()),1);

                            //Chưa kích hoạt
                        } else if (code == 401) {
                            ((LoginActivity) view).showDialogNoActivate  ( ((LoginActivity) view).getResources().getString(R.string.notify_acc_pause, Tools.getMacAddress()),1);

                            //Account đang tạm ngưng kích hoạt, nhắc khách hàng đóng tiền để tiếp tục
                        } else {
                            ((LoginActivity) view).showDialogNoActivate  ( ((LoginActivity) view).getResources().getString(R.string.notify_code_error),1);

                            //Mã kích hoạt không đúng
                        }

                    } catch (Exception err) {
                        // A failed cast or resource lookup is only logged, so onTokenReponse below
                        // still runs.
                        err.printStackTrace();
                    }
                    // Runs after every error status so the activity hides its overlay and shows
                    // the form.
                    view.onTokenReponse(null, null);
                }
            }


            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Reached for transport errors such as an unreachable server, not for HTTP error
                // statuses, which onResponse handles.
                Log.d("onFailure", t.getMessage() + "");
                ((LoginActivity) view).showDialogWithMessage(((LoginActivity) view).getString(R.string.internet_have_problem));
                view.onTokenReponse(null, null);
            }
        });

    }


    @Override
    public void activeTvMaxV2(ActiveAppModelV2 activeAppModel) {
        // V2 sends account, code and device id as three separate arguments rather than the model.
        networkService.activeTvMaxV2(activeAppModel.getAccount(), activeAppModel.getCode(), activeAppModel.getDeviceId()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject json = response.body();

                    JsonObject dataClass = json.get("data").getAsJsonObject();
                    // V2 reads data.tokenV1 rather than data.token and answers through
                    // onTokenReponseV2, so the account, not a MAC address, is stored.
                    String token = dataClass.get("tokenV1").getAsString();
                    view.onTokenReponseV2(token, activeAppModel);
                } else {
                    Log.d("onResponse code ", "" + response.code() + "");
                    String message = null;
                    try {
                        message = new Gson().fromJson(response.errorBody().string(), JsonObject.class)
                                .get("erros").getAsJsonObject()
                                .get("message").getAsString();
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    try {
                        int code = response.code();
                        Log.e("Check code", "getcode" + code + message);
                        // Same status mapping as V1, but the three account messages are formatted
                        // with the account typed in rather than the device MAC address.
                        if (code == 402) {
                            ((LoginActivity) view).showDialogNoActivate(((LoginActivity) view).getResources().getString(R.string.notify_acc_cancel, activeAppModel.getAccount()),1);

                            //Account đã bị hủy kích hoạt, nhắc nhở khách hàng đóng tiền
                        } else if (code == 403) {
                            ((LoginActivity) view).showDialogNoActivate  ( ((LoginActivity) view).getResources().getString(R.string.notify_no_active, activeAppModel.getAccount()),1);

                            //Chưa kích hoạt
                        } else if (code == 401) {
                            ((LoginActivity) view).showDialogNoActivate  ( ((LoginActivity) view).getResources().getString(R.string.notify_acc_pause, activeAppModel.getAccount()),1);

                            //Account đang tạm ngưng kích hoạt, nhắc khách hàng đóng tiền để tiếp tục
                        } else {
                            ((LoginActivity) view).showDialogNoActivate  ( ((LoginActivity) view).getResources().getString(R.string.notify_code_error),1);

                            //Mã kích hoạt không đúng
                        }

                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    // Failures go through the V1 callback; with null arguments both callbacks only
                    // hide the loading overlay, so the effect is the same.
                    view.onTokenReponse(null, null);
                }
            }


            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("onFailure", t.getMessage() + "");
                ((LoginActivity) view).showDialogWithMessage(((LoginActivity) view).getString(R.string.internet_have_problem));
                // Transport failures end the same way as error statuses, hiding the overlay after
                // the dialog is shown.
                view.onTokenReponse(null, null);
            }
        });
    }

}
