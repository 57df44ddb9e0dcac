/*
 * Base screen that links each activity to a SocketViewModel and offers shared dialogs. onCreate
 * gets the activity-scoped view model, asks it for the list of device ids to log out, then
 * observes deviceSocketData. When a message lists this device's id, a non-cancelable warning
 * appears whose OK button clears the stored token and returns to LoginActivity. The socket follows
 * the lifecycle: it reconnects in onStart, disconnects in onStop and closes in onDestroy. The
 * dialog helpers build a DialogBuilder and show it through the platform fragment manager.
 */
package com.talroza.newhometv.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.talroza.newhometv.Constant;
import com.talroza.newhometv.R;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.custom.DialogBuilder;
import com.talroza.newhometv.data.model.ListDeviceIDLogout;
import com.talroza.newhometv.ui.SocketViewModel;
import com.talroza.newhometv.ui.login.LoginActivity;
import com.talroza.newhometv.util.Tools;

public class BaseActivity extends AppCompatActivity {

    protected SocketViewModel socketViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initSocket must come first, because the observer registered next reads socketViewModel.
        initSocket();
        initSocketObserver();
    }

    /**
     * Init socket
     */
    protected void initSocket() {
        // ViewModelProviders.of(this) returns the same instance across configuration changes of
        // this activity.
        socketViewModel = ViewModelProviders.of(this).get(SocketViewModel.class);
        socketViewModel.getListDeviceIdNeedToLogout();
    }

    /**
     * Observe event
     */
    protected void initSocketObserver() {
        // With this activity as owner, messages arrive only while it is started, and the observer
        // is dropped on destroy.
        socketViewModel.deviceSocketData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                Log.e("binh", s);
                String deviceId = Tools.getDeviceId(getApplicationContext());
                // Each message is parsed as ListDeviceIDLogout JSON; the warning shows only if its
                // device list contains the id from Tools.getDeviceId.
                if (new Gson().fromJson(s, ListDeviceIDLogout.class).getDevices().contains(deviceId)) {
                    showMutiDeviceWarningDialog();
                }
            }
        });
    }

    protected void showMutiDeviceWarningDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A click that arrives after the activity has stopped does nothing, so
                        // LoginActivity is not launched from the background.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            logoutApp();
                        }
                    }
                })
                .setMessage(R.string.login_another_device_warning)
                .create()
                .show();
    }

    /** tu dong chuyen ve man hinh login */
    private void logoutApp() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.putExtra(Constant.AUTO_LOGIN, false);
        // Putting null for a key in SharedPreferences removes it, so the token is gone on the next
        // start.
        getSharedPreferences(Constant.SHARE_PREF_NAME, MODE_PRIVATE).edit().putString(Constant.TOKEN, null).apply();
        startActivity(intent);
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity.
        finishAffinity();
    }

    public void showDialog(String message) {
        DialogBuilder dialog = new DialogBuilder();
        // A null message falls back to the generic internet problem text.
        if (message != null) {
            dialog.setMessage(message);
        } else {
            dialog.setMessage(getString(R.string.internet_have_problem));
        }
        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(R.string.button_close), new DialogBuilder.OnDialogNotifiCallback() {
            @Override
            public void onButton1(Dialog dialog) {
                Log.e("DialogBuilder", "PositiveButton");
                dialog.dismiss();
            }
        });
        BaseActivity base = this;
        // The try-again button restarts the app through Common.restartApp with this activity.
        dialog.setNegativeButton(getString(R.string.button_try_again), new DialogBuilder.OnDialogNotifiCallback() {
            @Override
            public void onButton1(Dialog dialog) {
                Log.e("DialogBuilder", "NegativeButton");
                dialog.dismiss();
                Common.restartApp(base);
            }
        });
        dialog.show(getFragmentManager(), "");

    }

    public void showDialogNoActivate(String message, int close) {
        DialogBuilder dialog = new DialogBuilder();
        dialog.setMessage(message);
        // Only close == 1 adds a close button; any other value shows the message with no button
        // set here.
        if (close == 1) {
            dialog.setNegativeButton(getString(R.string.button_close), new DialogBuilder.OnDialogNotifiCallback() {
                @Override
                public void onButton1(Dialog dialog) {
                    dialog.cancel();
                }
            });
        }
        dialog.show(getFragmentManager(), "");
    }

    public void showDialogWithMessage(String message) {
        DialogBuilder dialog = new DialogBuilder();
        dialog.setMessage(message);
        dialog.setNegativeButton(getString(R.string.button_close), new DialogBuilder.OnDialogNotifiCallback() {
            @Override
            public void onButton1(Dialog dialog) {
                dialog.cancel();
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These null checks cover subclasses whose initSocket override leaves socketViewModel
        // unset.
        if(socketViewModel!=null){
            socketViewModel.closeSocket();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (socketViewModel!=null) {
            socketViewModel.reConnectSocket();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (socketViewModel != null) {
            socketViewModel.disConnectSocket();
        }
    }
}
