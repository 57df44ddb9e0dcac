/*
 * Robolectric tests that drive LoginActivity against the fake activation server in AppTestSupport
 * and check three things: what the user sees (toasts, dialogs, the loading view) and which
 * activation requests reach the server. Every test starts from AppTestSupport.reset(). The tests
 * take a count of recorded activations before acting and then wait until that count grows, so
 * requests left over from earlier steps are never mistaken for the new one. Stored credentials in
 * the app's SharedPreferences and the AUTO_LOGIN extra decide whether the activity activates by
 * itself at launch.
 */
package com.talroza.newhometv.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;
import com.talroza.newhometv.AppTestSupport;
import com.talroza.newhometv.Constant;
import com.talroza.newhometv.R;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.data.model.ActiveAppModel;
import com.talroza.newhometv.data.model.ActiveAppModelV2;
import com.talroza.newhometv.ui.MainActivity;
import com.talroza.newhometv.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Application context, used for SharedPreferences and system services; it is refreshed before
     * each test.
     */
    Context context;

    @Before
    public void setUp() {
        // Clears the state that AppTestSupport shares between tests before any activity is built.
        AppTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(Constant.SHARE_PREF_NAME, Context.MODE_PRIVATE);
    }

    private LoginActivity launch(Intent intent) {
        // Runs the full create/start/resume lifecycle, so anything the activity does at launch
        // (such as automatic activation) has already begun when this returns.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void fill(LoginActivity activity, String account, String code) {
        activity.edtMacAddress.setText(account);
        activity.edtActiveCode.setText(code);
    }

    private String notifyMessage() {
        // Reads the text of the app's notification dialog, so it assumes the latest dialog has a
        // tvContentNotifi view; a plain AlertDialog would make findViewById return null.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContentNotifi)).getText().toString();
    }

    @Test
    public void emptyCodeShowsTheToastAndSendsNothing() {
        LoginActivity activity = launch(null);
        // Later compared with the count after the click: an empty code must be rejected locally,
        // without a request.
        int before = AppTestSupport.SERVER.activations().size();
        fill(activity, "viewer42", "");
        activity.btnActiveApp.performClick();
        AppTestSupport.idleFor(300);

        // The expected toast is compared as escaped Unicode text, exactly as the activity shows
        // it.
        assertEquals("Ba\u0323n ch\u01b0a nh\u00e2\u0323p m\u1eadt kh\u1ea9u", ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppTestSupport.SERVER.activations().size());
    }

    @Test
    public void offlineShowsSettingsAndCloseAndCloseRetriesWithTheFields() {
        LoginActivity activity = launch(null);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the test can bring the network back later; setting the active network to null
        // makes the activity treat the device as offline.
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        fill(activity, "viewer42", "111");
        activity.btnActiveApp.performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_internet), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.button_setting), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Pressing Close while still offline retries the activation, which fails again and shows a
        // second, distinct no-internet dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleFor(100);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        int before = AppTestSupport.SERVER.activations().size();
        shadowOf(manager).setActiveNetworkInfo(online);
        // The fields change after the first click, so the assertions below prove that the retry
        // reads the fields when Close is pressed and does not reuse the values from the first
        // attempt.
        fill(activity, "viewer43", "222");
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Polls until the server has recorded one more activation than before the retry; the
        // request runs off the main thread.
        AppTestSupport.waitUntil("the retried request", () -> AppTestSupport.SERVER.activations().size() > before);
        assertEquals("viewer43", AppTestSupport.SERVER.activations().get(before).get("ACCOUNT"));
        assertEquals("222", AppTestSupport.SERVER.activations().get(before).get("CODE"));
    }

    @Test
    public void offlineAtLaunchWithStoredCredentialsShowsTheFormOnceSettingsOrBackLeavesTheDialog() {
        // Stored code and user name make the activity start an automatic activation on launch,
        // which is why loading is visible right after launch even while offline.
        preferences().edit().putString(Constant.KEY_ACTIVATE_APP, "555").putString(Constant.KEY_USER_NAME, "stored").apply();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        LoginActivity activity = launch(null);
        assertEquals(View.VISIBLE, activity.loading.getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(50);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(View.GONE, activity.loading.getVisibility());

        LoginActivity backed = launch(null);
        // Cancelling the dialog stands in for the Back key and must also hide the loading view.
        ShadowDialog.getLatestDialog().cancel();
        AppTestSupport.idleFor(50);
        assertEquals(View.GONE, backed.loading.getVisibility());
    }

    @Test
    public void storedCredentialsActivateByThemselvesUnlessAutoLoginIsFalse() {
        preferences().edit().putString(Constant.KEY_ACTIVATE_APP, "555").putString(Constant.KEY_USER_NAME, "stored").apply();
        int before = AppTestSupport.SERVER.activations().size();
        launch(null);
        // With stored credentials and no extra, launching alone must send a request that uses the
        // stored account.
        AppTestSupport.waitUntil("the automatic request", () -> AppTestSupport.SERVER.activations().size() > before);
        assertEquals("stored", AppTestSupport.SERVER.activations().get(before).get("ACCOUNT"));

        int sent = AppTestSupport.SERVER.activations().size();
        // AUTO_LOGIN false must only prefill the fields from preferences, keep loading hidden and
        // send nothing, even after 500 ms of idling.
        LoginActivity prefilled = launch(new Intent(context, LoginActivity.class).putExtra(Constant.AUTO_LOGIN, false));
        AppTestSupport.idleFor(500);
        assertEquals("stored", prefilled.edtMacAddress.getText().toString());
        assertEquals("555", prefilled.edtActiveCode.getText().toString());
        assertEquals(View.GONE, prefilled.loading.getVisibility());
        assertEquals(sent, AppTestSupport.SERVER.activations().size());
    }

    @Test
    public void aTokenStoresTheActivationAndOpensTheMainScreen() {
        LoginActivity activity = launch(null);
        // Calls the token callback directly, without the server. A V2 token must persist code,
        // token and user name, put the token into the shared request headers, open MainActivity
        // and finish the login screen.
        activity.onTokenReponseV2("token-v2", new ActiveAppModelV2("viewer42", "777", AppTestSupport.DEVICE_ID));

        assertEquals("777", preferences().getString(Constant.KEY_ACTIVATE_APP, null));
        assertEquals("token-v2", preferences().getString(Constant.TOKEN, null));
        assertEquals("viewer42", preferences().getString(Constant.KEY_USER_NAME, null));
        assertEquals("token-v2", Common.getHeaders().get("token"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        LoginActivity v1 = launch(null);
        // The V1 callback stores the model's second value ("aa:bb") as the user name.
        v1.onTokenReponse("token-v1", new ActiveAppModel("888", "aa:bb"));
        assertEquals("aa:bb", preferences().getString(Constant.KEY_USER_NAME, null));
        assertEquals("token-v1", Common.getHeaders().get("token"));

        LoginActivity refused = launch(null);
        refused.loading.setVisibility(View.VISIBLE);
        // A null token must only hide the loading view and keep the activity open.
        refused.onTokenReponse(null, null);
        assertEquals(View.GONE, refused.loading.getVisibility());
        assertTrue(!refused.isFinishing());
    }

    @Test
    public void versionOneActivationGoesThroughTheSameFlow() {
        LoginActivity activity = launch(null);
        int before = AppTestSupport.SERVER.activations().size();
        // The V1 call goes to the fake server's /active-code path and is refused there; the
        // refusal dialog names the device MAC from Tools.
        activity.presenter.activeTvMax(new ActiveAppModel("999", Tools.getMacAddress()));

        AppTestSupport.waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        Map<String, String> request = AppTestSupport.SERVER.activations().get(before);
        assertEquals("/active-code", request.get("path"));
        assertEquals("999", request.get("code"));
        assertEquals(activity.getString(R.string.notify_no_active, Tools.getMacAddress()), notifyMessage());
    }

    @Test
    public void eachRefusalStatusHasItsMessageAndAnUnreachableServiceItsDialog() throws Exception {
        // Single-element array so the server handler lambda can read a status that the loop
        // changes.
        int[] status = new int[1];
        // Port 0 asks for any free loopback port, and the port is read back when building the API
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"erros\":{\"message\":\"refused\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Points the API at this local server before launch, so the activity built next sends
            // its requests here.
            System.setProperty("newhometv.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            LoginActivity activity = launch(null);
            // Each row pairs an HTTP status with the dialog text it must produce: 402 account
            // cancelled, 401 account paused, 500 code error.
            Object[][] cases = {
                    {402, activity.getString(R.string.notify_acc_cancel, "viewer42")},
                    {401, activity.getString(R.string.notify_acc_pause, "viewer42")},
                    {500, activity.getString(R.string.notify_code_error)},
            };
            for (Object[] c : cases) {
                status[0] = (int) c[0];
                // Clears earlier dialogs so waitUntil below only succeeds on the dialog raised by
                // this case.
                ShadowDialog.reset();
                activity.presenter.activeTvMaxV2(new ActiveAppModelV2("viewer42", "1", AppTestSupport.DEVICE_ID));
                AppTestSupport.waitUntil("the dialog for " + c[0], () -> ShadowDialog.getLatestDialog() != null);
                assertEquals(c[1], notifyMessage());
            }
        } finally {
            // Stopped in finally so the port is freed even if an assertion fails.
            server.stop(0);
        }

        // The Retrofit still points at the stopped server.
        LoginActivity activity = launch(null);
        // The server is gone, so the request fails at connection level and must show the
        // internet-problem dialog instead of a status message.
        ShadowDialog.reset();
        activity.presenter.activeTvMaxV2(new ActiveAppModelV2("viewer42", "1", AppTestSupport.DEVICE_ID));
        AppTestSupport.waitUntil("the connection dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.internet_have_problem), notifyMessage());
        // Points the API back at the shared fake server for the tests that follow.
        System.setProperty("newhometv.api.url", AppTestSupport.SERVER.baseUrl());
    }
}
