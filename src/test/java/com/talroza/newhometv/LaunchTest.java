/*
 * Starts the app the way the launcher does, from a cleared AppTestSupport state, and checks the
 * activation form it lands on. The @Before method resolves the package's launch intent, checks
 * that it names LoginActivity and builds that activity with the same intent, so every test acts on
 * a freshly set-up form. The second test fills in and submits the form, then reads back the
 * request that AppTestSupport.SERVER recorded and the refusal dialog the screen shows.
 */
package com.talroza.newhometv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talroza.newhometv.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * The app as it starts: the launcher that the manifest names, with nothing stored.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    Activity activity;

    @Before
    public void launch() {
        AppTestSupport.reset();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checking the component first makes every test stop here if the launcher entry stops
        // naming the login screen, instead of testing an activity the launcher would never open.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    @Test
    public void launcherOpensTheActivationForm() {
        assertTrue(activity.findViewById(R.id.edtMacAddress).isShown());
        assertTrue(activity.findViewById(R.id.edtActiveCode).isShown());
        assertTrue(activity.findViewById(R.id.btnActiveApp).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void activateReachesTheStandInWhichRefuses() {
        // Requests from earlier tests stay in the list, so this test's request sits at index
        // before, which is the list's size ahead of the click.
        int before = AppTestSupport.SERVER.activations().size();
        ((TextView) activity.findViewById(R.id.edtMacAddress)).setText("viewer42");
        ((TextView) activity.findViewById(R.id.edtActiveCode)).setText("123456");
        activity.findViewById(R.id.btnActiveApp).performClick();

        // The dialog appears only once the answer is back, so after this wait the request has also
        // been recorded.
        AppTestSupport.waitUntil("the refusal dialog", () -> ShadowDialog.getLatestDialog() != null);
        Map<String, String> request = AppTestSupport.SERVER.activations().get(before);
        assertEquals("viewer42", request.get("ACCOUNT"));
        assertEquals("123456", request.get("CODE"));
        assertEquals(AppTestSupport.DEVICE_ID, request.get("DEVICE"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.tvContentNotifi)).getText().toString();
        assertEquals(activity.getString(R.string.notify_no_active, "viewer42"), message);
        // Once the refusal is shown, the loading overlay must be hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }
}
