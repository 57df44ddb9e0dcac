package com.talroza.newhometv.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talroza.newhometv.AppTestSupport;
import com.talroza.newhometv.R;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.ui.catchup.CatchupActivity;
import com.talroza.newhometv.ui.tvplaying.TvPlayingActivity;
import com.talroza.newhometv.util.Tools;
import com.talroza.newhometv.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Context context;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private MainActivity launchWithToken() {
        AppTestSupport.grantToken();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitUntil("the channels", () -> activity.recycleSelectChannel.getAdapter() != null
                && activity.recycleSelectChannel.getChildCount() > 0 && activity.rvGroudChannel.getChildCount() > 0);
        return activity;
    }

    private static List<String> rows(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                row.append(row.length() > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void mainScreenShowsNumberedCategoriesChannelsAiringNowAndExpiry() {
        MainActivity activity = launchWithToken();

        assertEquals(List.of("01 News", "02 Sports", "03 Movies"), rows(activity.rvGroudChannel, R.id.txtChannelNumber, R.id.txtChannelName));
        assertEquals(List.of("01 News One", "02 News Two", "03 Business", "04 Weather"),
                rows(activity.recycleSelectChannel, R.id.txtChannelNumber, R.id.txtChannelName));
        Calendar serviceNow = Calendar.getInstance();
        serviceNow.add(Calendar.HOUR_OF_DAY, 2);
        int slot = serviceNow.get(Calendar.HOUR_OF_DAY) / 3;
        String airing = String.format("%02d:00 %s", slot * 3, AppTestSupport.NEWS[slot]);
        assertEquals(airing, rows(activity.recycleSelectChannel, R.id.tvChannelCurrent).get(0));
        assertEquals(activity.getString(R.string.date_expiration, "30"), activity.tvDateTime.getText().toString());
        assertEquals("BOX-000417", Common.getBoxId());
    }

    @Test
    public void pickingACategoryAndItsChannelsOpensThePlayerAndTheSchedules() {
        MainActivity activity = launchWithToken();
        activity.rvGroudChannel.getChildAt(1).performClick();
        AppTestSupport.idleFor(100);
        assertEquals("01", ((TextView) activity.recycleSelectChannel.getChildAt(0).findViewById(R.id.txtChannelNumber)).getText().toString());
        AppTestSupport.waitUntil("the Sports channels", () -> rows(activity.recycleSelectChannel, R.id.txtChannelNumber).get(0).equals("05"));
        assertEquals(List.of("05 Sport Off Air", "06 Sport One", "07 Sport Two", "08 Racing"),
                rows(activity.recycleSelectChannel, R.id.txtChannelNumber, R.id.txtChannelName));

        View row = activity.recycleSelectChannel.getChildAt(1);
        row.findViewById(R.id.ctlSelectChannel).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvPlayingActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(202, player.getIntExtra("channel_id", -1));

        row.findViewById(R.id.btnHistory).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatchupActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("202", history.getStringExtra("id_channel"));
        assertTrue(history.getBooleanExtra("is_catchup", false));
        row.findViewById(R.id.btnLive).performClick();
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("is_catchup", true));
    }

    @Test
    public void losingTheNetworkShowsTheOverlayAndGettingItBackHidesIt() {
        MainActivity activity = launchWithToken();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.idleFor(100);
        assertEquals(View.VISIBLE, activity.loading.getVisibility());

        shadowOf(manager).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.idleFor(100);
        assertEquals(View.GONE, activity.loading.getVisibility());
    }

    @Test
    public void refusedInfoShowsItsDialogAndTryAgainRestartsTheApp() {
        Common.setHeaders(new HashMap<>());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitUntil("the refusal", () -> activity.getFragmentManager().findFragmentByTag("") != null
                && ShadowDialog.getShownDialogs().size() >= 2);
        List<String> messages = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.add(((TextView) dialog.findViewById(R.id.tvContentNotifi)).getText().toString());
        }
        assertTrue(messages.contains(activity.getString(R.string.notify_acc_pause, Tools.getMacAddress())));

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idleFor(100);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(offline.getString(R.string.no_internet_client), ((TextView) dialog.findViewById(R.id.tvContentNotifi)).getText().toString());
        dialog.findViewById(R.id.btn2).performClick();
        Intent restart = shadowOf(offline).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void updateDownloadsTheNewVersionAndStartsTheInstallerOrCancels() throws Exception {
        assertFalse(Utils.isDeviceRooted());
        MainActivity cancelled = launchWithToken();
        AppTestSupport.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleFor(500);
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        ShadowAlertDialog.reset();
        MainActivity activity = launchWithToken();
        AppTestSupport.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update_message), shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] installer = new Intent[1];
        AppTestSupport.waitUntil("the installer", () -> (installer[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("content://com.talroza.newhometv.provider/androidtv/AndroidNewHome.apk", installer[0].getData().toString());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertTrue((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(context.getFilesDir(), "androidtv/AndroidNewHome.apk");
        try (InputStream served = new URL(AppTestSupport.SERVER.baseUrl() + "files/AndroidNewHome.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }
}
