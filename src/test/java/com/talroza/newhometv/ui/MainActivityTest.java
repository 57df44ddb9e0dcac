/*
 * Drives MainActivity under Robolectric and checks its numbered category and channel lists, its
 * handling of empty or failing answers, network loss, a refused box, and the update flow.
 * launchWithToken grants a token, builds the activity and waits until both lists have laid-out
 * rows. rows turns those rows into plain strings for comparison. One test answers the app from its
 * own HttpServer through the newhometv.api.url property, and its finally block points that
 * property back at AppTestSupport.SERVER. Every test starts from AppTestSupport.reset().
 */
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

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.talroza.newhometv.AppTestSupport;
import com.talroza.newhometv.R;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.data.model.Broadcast;
import com.talroza.newhometv.data.model.TvChannel;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    /**
     * The token is granted before the build so that the screen loads normally. The wait checks the
     * adapter and the child counts of both lists, so the channel answer has arrived and been laid
     * out before any row is read.
     */
    private MainActivity launchWithToken() {
        AppTestSupport.grantToken();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitUntil("the channels", () -> activity.recycleSelectChannel.getAdapter() != null
                && activity.recycleSelectChannel.getChildCount() > 0 && activity.rvGroudChannel.getChildCount() > 0);
        return activity;
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, not every adapter item, so
     * items off screen are missing. For each row it joins the texts of the given view ids with
     * single spaces: txtChannelNumber and txtChannelName give "01 News". Every id must be a
     * TextView in each row, or the cast throws.
     */
    private static List<String> rows(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // A space is added only when the row already holds text, so if the first view's
                // text is empty the next text starts the string with no space; a single empty id
                // gives "".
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
        // Each list numbers its own rows from 01 with two digits.
        assertEquals(List.of("01 News One", "02 News Two", "03 Business", "04 Weather"),
                rows(activity.recycleSelectChannel, R.id.txtChannelNumber, R.id.txtChannelName));
        // The expected programme belongs to the three-hour slot that holds the hour two hours
        // ahead of the device clock. At 13:40 the clock becomes 15:40, the slot is 15 / 3 = 5, and
        // the row reads "15:00 " followed by NEWS[5]. Calendar wraps past midnight, so 23:10
        // becomes 01:10 and gives slot 0 and "00:00".
        Calendar serviceNow = Calendar.getInstance();
        serviceNow.add(Calendar.HOUR_OF_DAY, 2);
        int slot = serviceNow.get(Calendar.HOUR_OF_DAY) / 3;
        String airing = String.format("%02d:00 %s", slot * 3, AppTestSupport.NEWS[slot]);
        assertEquals(airing, rows(activity.recycleSelectChannel, R.id.tvChannelCurrent).get(0));
        assertEquals(activity.getString(R.string.date_expiration, "30"), activity.tvDateTime.getText().toString());
        // The box id from the info answer is kept in Common, where later requests read it.
        assertEquals("BOX-000417", Common.getBoxId());

        // The box info answering after the channels leaves the categories in place.
        activity.presenter.getInfo();
        // The second info answer gets half a second to arrive, and the categories must come
        // through it unchanged, neither cleared nor rebuilt.
        AppTestSupport.idleFor(500);
        assertEquals(List.of("01 News", "02 Sports", "03 Movies"), rows(activity.rvGroudChannel, R.id.txtChannelNumber, R.id.txtChannelName));
    }

    @Test
    public void anEmptyCategoryListOrAFailedChannelListKeepsTheScreenUp() throws Exception {
        // The handler thread reads these two slots on every request, so each phase sets them
        // before it builds its activity.
        String[] answers = new String[2];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Requests are routed by the end of the path: "/cates" gets answers[0], "/chanels"
            // gets answers[1], and any other path has no answer and gets "Server Error".
            String answer = path.endsWith("/cates") ? answers[0] : path.endsWith("/chanels") ? answers[1] : null;
            byte[] body = (answer != null ? answer : "Server Error").getBytes(StandardCharsets.UTF_8);
            // Only an answer that starts with "{" is sent with 200. Everything else, including the
            // "Server Error" put into answers[1] later, goes out with 500, which is how the second
            // phase makes the channel request fail.
            exchange.sendResponseHeaders(answer != null && answer.startsWith("{") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The app reads its API address from this property. The finally block restores
            // AppTestSupport.SERVER's address even if an assertion fails, because later tests
            // depend on it.
            System.setProperty("newhometv.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            answers[0] = "{\"data\":{\"cates\":[]}}";
            // There are no categories, and the single channel has an empty cates list; the channel
            // must still be listed.
            answers[1] = "{\"data\":{\"chanels\":[{\"id\":7,\"name\":\"Unfiled\",\"cates\":[]}]}}";
            AppTestSupport.grantToken();
            MainActivity uncategorised = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppTestSupport.waitUntil("the channel", () -> uncategorised.recycleSelectChannel.getChildCount() > 0);
            assertEquals(List.of("Unfiled"), rows(uncategorised.recycleSelectChannel, R.id.txtChannelName));

            answers[0] = "{\"data\":{\"cates\":[{\"id\":1,\"displayName\":\"News\"}]}}";
            answers[1] = "Server Error";
            MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The toast carries the screen's message for a failed channel list, and the activity
            // must stay open rather than finish.
            AppTestSupport.waitUntil("the failure", () -> "Danh sa\u0301ch k\u00eanh l\u00f4\u0303i".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(failed.isFinishing());
        } finally {
            server.stop(0);
            System.setProperty("newhometv.api.url", AppTestSupport.SERVER.baseUrl());
        }
    }

    @Test
    public void pickingACategoryAndItsChannelsOpensThePlayerAndTheSchedules() {
        MainActivity activity = launchWithToken();
        // Sport Off Air with no programme at this hour, where News One's row shows one.
        TvChannel offAir = activity.listGroup.get(1).getTvChannels().get(0);
        // Clearing the channel and adding one broadcast from 2000 leaves it with no programme for
        // the current hour, so at the end its current-programme text is empty.
        offAir.getBroad().clear();
        offAir.getBroad().add(new Gson().fromJson("{\"start\":\"2000-01-01 00:00:00\",\"end\":\"2000-01-01 01:00:00\",\"program\":\"Old\"}", Broadcast.class));
        activity.rvGroudChannel.getChildAt(1).performClick();
        AppTestSupport.idleFor(100);
        // Within 100 ms of the category click the first row still shows 01, so the Sports channels
        // have not been laid out yet.
        assertEquals("01", ((TextView) activity.recycleSelectChannel.getChildAt(0).findViewById(R.id.txtChannelNumber)).getText().toString());
        // A click on a row once the list has changed but before it is laid out again does nothing.
        activity.channelRecyclerAdapter.setList(activity.listGroup.get(1).getTvChannels());
        activity.recycleSelectChannel.getChildAt(0).findViewById(R.id.ctlSelectChannel).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppTestSupport.waitUntil("the Sports channels", () -> rows(activity.recycleSelectChannel, R.id.txtChannelNumber).get(0).equals("05"));
        // Numbering runs on across categories: News holds 01 to 04, so Sports starts at 05.
        assertEquals(List.of("05 Sport Off Air", "06 Sport One", "07 Sport Two", "08 Racing"),
                rows(activity.recycleSelectChannel, R.id.txtChannelNumber, R.id.txtChannelName));
        assertEquals("", rows(activity.recycleSelectChannel, R.id.tvChannelCurrent).get(0));

        View row = activity.recycleSelectChannel.getChildAt(1);
        row.findViewById(R.id.ctlSelectChannel).performClick();
        // Row 1 is Sport One. The player receives its id 202 as the int extra "channel_id".
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvPlayingActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(202, player.getIntExtra("channel_id", -1));

        row.findViewById(R.id.btnHistory).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatchupActivity.class.getName(), history.getComponent().getClassName());
        // The schedule screen receives the same id as a String under "id_channel"; history sets
        // is_catchup to true.
        assertEquals("202", history.getStringExtra("id_channel"));
        assertTrue(history.getBooleanExtra("is_catchup", false));
        row.findViewById(R.id.btnLive).performClick();
        // Live opens the same screen with is_catchup false. The default passed is true, so a
        // missing extra fails the check.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("is_catchup", true));
    }

    @Test
    public void losingTheNetworkShowsTheOverlayAndGettingItBackHidesIt() {
        MainActivity activity = launchWithToken();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be put back after the outage.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network, followed by a CONNECTIVITY_ACTION broadcast, is what the screen's
        // receiver treats as being offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.idleFor(100);
        assertEquals(View.VISIBLE, activity.loading.getVisibility());

        shadowOf(manager).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.idleFor(100);
        assertEquals(View.GONE, activity.loading.getVisibility());
        // When a screen that loaded while online gets its network back, it hides the overlay and
        // restarts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Started offline, the screen loads again once the network is back.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(manager).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.idleFor(100);
        assertEquals(View.GONE, offline.loading.getVisibility());
        // A screen built while offline recovers by starting a new MainActivity and finishing
        // itself.
        assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void refusedInfoShowsItsDialogAndTryAgainRestartsTheApp() {
        // With the headers emptied, the info request is refused.
        Common.setHeaders(new HashMap<>());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits for a fragment tagged with the empty string and for at least two dialogs.
        // It then searches every shown dialog for the message, so the refusal need not be the
        // latest dialog.
        AppTestSupport.waitUntil("the refusal", () -> activity.getFragmentManager().findFragmentByTag("") != null
                && ShadowDialog.getShownDialogs().size() >= 2);
        List<String> messages = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.add(((TextView) dialog.findViewById(R.id.tvContentNotifi)).getText().toString());
        }
        // The message is formatted with the device's MAC address from Tools.getMacAddress.
        assertTrue(messages.contains(activity.getString(R.string.notify_acc_pause, Tools.getMacAddress())));

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idleFor(100);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(offline.getString(R.string.no_internet_client), ((TextView) dialog.findViewById(R.id.tvContentNotifi)).getText().toString());
        // btn2 on the no-internet dialog restarts the app: it opens MainActivity with
        // FLAG_ACTIVITY_NEW_TASK and finishes the offline screen.
        dialog.findViewById(R.id.btn2).performClick();
        Intent restart = shadowOf(offline).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void updateDownloadsTheNewVersionAndStartsTheInstallerOrCancels() throws Exception {
        // This is checked first, so the test stops here if the host reports itself as rooted.
        assertFalse(Utils.isDeviceRooted());
        MainActivity cancelled = launchWithToken();
        AppTestSupport.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Cancelling the update starts nothing, even after half a second.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleFor(500);
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        // Clears the remembered dialog so that the next wait sees only the second launch's update
        // dialog.
        ShadowAlertDialog.reset();
        MainActivity activity = launchWithToken();
        AppTestSupport.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update_message), shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The lambda cannot assign a local variable, so the started intent is kept in this
        // one-slot array.
        Intent[] installer = new Intent[1];
        AppTestSupport.waitUntil("the installer", () -> (installer[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        // The installer receives a content URI from the app's provider for
        // androidtv/AndroidNewHome.apk, with read permission granted, rather than a raw file path.
        assertEquals("content://com.talroza.newhometv.provider/androidtv/AndroidNewHome.apk", installer[0].getData().toString());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertTrue((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(context.getFilesDir(), "androidtv/AndroidNewHome.apk");
        try (InputStream served = new URL(AppTestSupport.SERVER.baseUrl() + "files/AndroidNewHome.apk").openStream()) {
            // The saved APK must match, byte for byte, what the server serves at
            // files/AndroidNewHome.apk.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }
}
