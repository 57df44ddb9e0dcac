/*
 * Activation screen for the TV app: it restores a saved account name and activation code, and
 * either sends them to the server at once or waits for the user to press the activate button. Both
 * paths build an ActiveAppModelV2 with the device id and pass it to a LoginPresenter, but only
 * when Tools reports a connection; otherwise the no-internet dialog is shown. The presenter
 * answers through onTokenReponse or onTokenReponseV2. On success they save the code, token and
 * account to shared preferences, install the token header and open MainActivity. A null answer
 * only hides the loading overlay so the form can be used.
 */
package com.talroza.newhometv.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.talroza.newhometv.Constant;
import com.talroza.newhometv.R;
import com.talroza.newhometv.base.BaseActivity;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.data.model.ActiveAppModel;
import com.talroza.newhometv.data.model.ActiveAppModelV2;
import com.talroza.newhometv.ui.MainActivity;
import com.talroza.newhometv.util.Tools;

import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as the activate button's click listener and as the view the presenter calls back; the
 * presenter also casts it to LoginActivity to show its dialogs.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener , LoginContract.View {
    /**
     * Defaults to true, so a launch without the AUTO_LOGIN extra retries a saved activation at
     * once; initView overwrites it from the intent.
     */
    private boolean autoLogin = true;
    RelativeLayout loading;
    Button btnActiveApp;
    EditText edtMacAddress, edtActiveCode;
    LoginContract.Presenter presenter;
    /**
     * device_id is read once in initView and sent with every activation request; noInternet holds
     * the no-internet message, read after the saved language is applied.
     */
    String device_id, macAddress, noInternet;


    /**
     * Left empty: the login screen opens no socket and observes none.
     */
    @Override
    protected void initSocketObserver() {

    }

    @Override
    protected void initSocket() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Hides the navigation and status bars; immersive mode keeps them hidden until the user
        // swipes from an edge.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        btnActiveApp = findViewById(R.id.btnActiveApp);
        loading = findViewById(R.id.loading);
        btnActiveApp.setOnClickListener(this);
        edtMacAddress = findViewById(R.id.edtMacAddress);
        edtActiveCode = findViewById(R.id.edtActiveCode);
        // Runs after the views are bound because it fills the two fields and toggles the loading
        // overlay.
        initView();
    }

    private void initView() {
        // For example, an intent carrying AUTO_LOGIN false still fills in the saved values but
        // stops before any request, leaving the form to the user.
        autoLogin = getIntent().getBooleanExtra(Constant.AUTO_LOGIN, true);
        device_id = Tools.getDeviceId(this);
        macAddress = Tools.getMacAddress();
        presenter = new LoginPresenter(this);
        // The language is applied before noInternet is read on the next line, so that message
        // comes from the updated configuration.
        setUpLanguage();
        noInternet = getResources().getString(R.string.no_internet);
        SharedPreferences preferences = getSharedPreferences(Constant.SHARE_PREF_NAME, MODE_PRIVATE);


        String token = preferences.getString(Constant.TOKEN, null);
        String activeCode = preferences.getString(Constant.KEY_ACTIVATE_APP, null);
        String userName = preferences.getString(Constant.KEY_USER_NAME, null);
        // Auto-login needs both saved values; if either is null, such as a code with no account
        // name, the overlay is hidden and the user types both.
        if (activeCode != null && userName != null) {

            edtActiveCode.setText(activeCode);
            edtMacAddress.setText(userName);
            if (!autoLogin) {
                loading.setVisibility(View.GONE);
                return;
            }
            ActiveAppModelV2 model = new ActiveAppModelV2(userName, activeCode, device_id);
            // While offline the overlay stays visible behind the dialog until the user picks
            // Settings or backs out.
            if (Tools.isInternetAvailable()) {
                presenter.activeTvMaxV2(model);
            } else {
                showDialogNoInterNet(noInternet);
            }

        } else {
            //login
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * With no stored LANGUAGE_CODE the device locale is left as it is.
     */
    private void setUpLanguage() {
        SharedPreferences preferences = getSharedPreferences(Constant.SHARE_PREF_NAME, MODE_PRIVATE);
        String lang = preferences.getString(Constant.LANGUAGE_CODE, null);
        Log.e("LanguageLogin", "=" + lang);
        if (lang != null) {
            updateLanguageCurrent(lang);
        }
    }

    /**
     * Sets both the JVM default locale and the base context's resource configuration; for example,
     * a stored "en" becomes new Locale("en") for later resource lookups.
     */
    private void updateLanguageCurrent(String lang) {
        Configuration config = new Configuration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnActiveApp:
                // Only the code is required; an empty account field is still sent. An empty code
                // shows a short toast and sends nothing.
                String _macAddress = edtMacAddress.getText().toString();
                String activeCode = edtActiveCode.getText().toString();
                if (activeCode.isEmpty()){
                    Toast.makeText(this, "Ba\u0323n ch\u01b0a nh\u00e2\u0323p m\u1eadt kh\u1ea9u", Toast.LENGTH_SHORT).show();
                    return;
                }

                ActiveAppModelV2 model = new ActiveAppModelV2(_macAddress, activeCode, device_id);
                // The request starts only when Tools reports a connection; the answer arrives
                // later through onTokenReponse or onTokenReponseV2.
                if (Tools.isInternetAvailable()) {
                    presenter.activeTvMaxV2(model);
                    SharedPreferences preferences = getSharedPreferences(Constant.SHARE_PREF_NAME, MODE_PRIVATE);
                } else {
                    showDialogNoInterNet(noInternet);

                }
                break;

        }
    }


    /**
     * A null or empty message falls back to internet_have_problem. Close retries with the current
     * field values and reopens this dialog while still offline. The back key can still dismiss it,
     * because the dialog is cancelable; back and Settings hide the loading overlay.
     */
    public void showDialogNoInterNet(String contentDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (contentDialog != null && !contentDialog.isEmpty()) builder.setMessage(contentDialog);
        else builder.setMessage(getString(R.string.internet_have_problem));

        builder.setCancelable(true);
        // Leaving the dialog by settings or back shows the form, whose button sends again.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loading.setVisibility(View.GONE);
            }
        });
        builder.setPositiveButton(
                getString(R.string.button_setting),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loading.setVisibility(View.GONE);
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });
        builder.setNegativeButton(
                getString(R.string.button_close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // kiểm tra lại kết nối mạng, nếu không có mạng thì lại khởi tạo dialog này
                        dialog.dismiss();
                        // Rebuilt from the fields as they stand now; in the auto-login case these
                        // hold the saved values that initView copied in.
                        ActiveAppModelV2 model = new ActiveAppModelV2(edtMacAddress.getText().toString(), edtActiveCode.getText().toString(), device_id);
                        if (Tools.isInternetAvailable()) {
                            presenter.activeTvMaxV2(model);
                        } else {
                            showDialogNoInterNet(noInternet);
                        }

                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume, for example after returning from the Settings screen that the
        // dialog opens, so the bars are hidden again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * V1 path: the value saved under KEY_USER_NAME is the model's MAC address, which initView
     * later reads back as the account. Both presenter methods also call this with nulls on any
     * failure.
     */
    @Override
    public void onTokenReponse(String token, ActiveAppModel activeAppModel) {
        if (token != null && activeAppModel != null) {
            Log.d("onTokenReponse", "token received");
            SharedPreferences preferences = getSharedPreferences(Constant.SHARE_PREF_NAME, MODE_PRIVATE);
            // apply writes in the background; on the next launch initView finds code and account
            // together and logs in automatically.
            preferences.edit()
                    .putString(Constant.KEY_ACTIVATE_APP, activeAppModel.getCode())
                    .putString(Constant.TOKEN, token)
                    .putString(Constant.KEY_USER_NAME, activeAppModel.getMac_address())
                    .apply();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("token", token);
            // Installs a one-entry header map holding only the token for later requests through
            // Common.
            Common.setHeaders(headers);
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            // finish takes this screen off the back stack, so pressing back in MainActivity does
            // not return to the form.
            finish();
        } else {
            //Hiển thị màn hình nhập lại mã kích hoạt
            loading.setVisibility(View.GONE);
        }

    }

    /**
     * Same steps as onTokenReponse but stores the model's account; only successful V2 answers
     * arrive here, since V2 failures are reported through onTokenReponse(null, null).
     */
    @Override
    public void onTokenReponseV2(String token, ActiveAppModelV2 activeAppModel) {
        if (token != null && activeAppModel != null) {
            Log.d("onTokenReponse", "token received");
            SharedPreferences preferences = getSharedPreferences(Constant.SHARE_PREF_NAME, MODE_PRIVATE);
            preferences.edit()
                    .putString(Constant.KEY_ACTIVATE_APP, activeAppModel.getCode())
                    .putString(Constant.TOKEN, token)
                    .putString(Constant.KEY_USER_NAME, activeAppModel.getAccount())
                    .apply();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("token", token);
            Common.setHeaders(headers);
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        } else {
            //Hiển thị màn hình nhập lại mã kích hoạt
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 2 is the only one handled; a grant reruns initView, which rereads the
            // device id and MAC address and may start auto-login again. Other codes are ignored.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initView();
                } else {
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
