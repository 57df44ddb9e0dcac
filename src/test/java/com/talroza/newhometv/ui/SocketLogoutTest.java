package com.talroza.newhometv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.talroza.newhometv.AppTestSupport;
import com.talroza.newhometv.Constant;
import com.talroza.newhometv.R;
import com.talroza.newhometv.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The service's socket, played by a socket.io server of the test's own at the address that
 * newhometv.socket.url points to.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketLogoutTest {
    SocketIOServer server;
    SharedPreferences preferences;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        configuration.setPort(AppTestSupport.SOCKET_PORT);
        // Address reuse lets each test bind the same port again right after the previous test
        // stopped its server.
        configuration.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(configuration);
        server.start();
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SHARE_PREF_NAME, Context.MODE_PRIVATE);
        // The stored user name is what the login form must show after the logout.
        preferences.edit().putString(Constant.KEY_ACTIVATE_APP, "555").putString(Constant.KEY_USER_NAME, "viewer42").apply();
        AppTestSupport.grantToken();
    }

    @After
    public void tearDown() {
        AppTestSupport.destroyLaunched();
        server.stop();
    }

    private ActivityController<MainActivity> connectedMainScreen() {
        ActivityController<MainActivity> controller = AppTestSupport.launch(MainActivity.class, null);
        waitForConnection();
        return controller;
    }

    /** The server sees the connection before the client has taken its answer: give it that time. */
    private void waitForConnection() {
        AppTestSupport.waitUntil("the socket", () -> server.getAllClients().size() == 1);
        // The extra half second lets the client finish its side of the handshake before any event
        // is sent.
        AppTestSupport.idleFor(500);
    }

    @Test
    public void aLogoutNamingThisDeviceWarnsThenLogsOut() {
        MainActivity activity = connectedMainScreen().get();
        // A devices list without this device's id must not raise the warning. The check still
        // allows an earlier dialog that carries a different message.
        server.getBroadcastOperations().sendEvent("message", "{\"devices\":[\"another-device\"]}");
        AppTestSupport.idleFor(500);
        String warningText = activity.getString(R.string.login_another_device_warning);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null
                && warningText.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        // This time the list also holds AppTestSupport.DEVICE_ID.
        server.getBroadcastOperations().sendEvent("message", "{\"devices\":[\"another-device\",\"" + AppTestSupport.DEVICE_ID + "\"]}");
        AppTestSupport.waitUntil("the warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && warningText.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The warning cannot be cancelled, so only its button dismisses it.
        assertFalse(shadowOf(warning).isCancelable());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(50);

        // Confirming removes the token, finishes the screen and opens login with AUTO_LOGIN false.
        // The default passed is true, so a missing extra fails the check.
        assertNull(preferences.getString(Constant.TOKEN, null));
        assertTrue(activity.isFinishing());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra(Constant.AUTO_LOGIN, true));
        int sent = AppTestSupport.SERVER.activations().size();
        // The count is taken before the form is built. After 300 ms the form shows the saved name,
        // and no new activation request has been sent, because auto login was turned off.
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        AppTestSupport.idleFor(300);
        assertEquals("viewer42", ((EditText) form.findViewById(R.id.edtMacAddress)).getText().toString());
        assertEquals(sent, AppTestSupport.SERVER.activations().size());
    }

    @Test
    public void theSocketFollowsTheScreensLifecycle() {
        ActivityController<MainActivity> controller = connectedMainScreen();
        // Stopping the screen must drop its connection; starting and resuming it must connect
        // again; destroying it must close the connection.
        controller.pause().stop();
        AppTestSupport.waitUntil("the disconnect", () -> server.getAllClients().isEmpty());
        controller.start().resume();
        waitForConnection();
        AppTestSupport.destroyLaunched();
        AppTestSupport.waitUntil("the close", () -> server.getAllClients().isEmpty());
    }
}
