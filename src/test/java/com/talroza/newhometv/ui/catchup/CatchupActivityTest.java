/*
 * Tests the schedule screen CatchupActivity and the CatchupPlayingActivity it opens. The tests run
 * against AppTestSupport.SERVER, plus short-lived HttpServers for links that answer late or fail.
 * setUp shifts the default time zone so the device clock reads about 10:00, grants a token and
 * sets the box id; tearDown destroys launched activities and restores the zone. open builds the
 * schedule for one channel in catch-up or upcoming mode and waits for rows. showYesterday switches
 * to the previous date and waits for that day's broadcasts, all of which have ended.
 */
package com.talroza.newhometv.ui.catchup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.karumi.dexter.DexterActivity;
import com.sun.net.httpserver.HttpServer;
import com.talroza.newhometv.AppTestSupport;
import com.talroza.newhometv.Constant;
import com.talroza.newhometv.R;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.data.model.Broadcast;
import com.talroza.newhometv.data.model.DownloadStatus;
import com.talroza.newhometv.ui.CatchupPlaying.CatchupPlayingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CatchupActivityTest {
    Application application;

    /**
     * The host's own zone is kept here so that tearDown can restore it.
     */
    TimeZone zone;

    @Before
    public void setUp() {
        // Today's schedule holds both ended and upcoming broadcasts only before 22:00, when the
        // service's clock is still on the same day: the app and the stand-in run here at 10:00.
        zone = TimeZone.getDefault();
        // These are minutes since midnight UTC, because epoch milliseconds count from a UTC
        // midnight in days of 1440 minutes.
        long minutesOfDay = System.currentTimeMillis() / 60000 % 1440;
        // This is the offset in minutes that puts the local clock at 10:00, folded into the range
        // -720 to 719. At 15:00 UTC, m is 900: (600 - 900 + 2160) % 1440 = 420, and 420 - 720 =
        // -300, so the zone is UTC-5 and the local time is 10:00. At 02:00 UTC, m is 120, which
        // gives 480 and UTC+8. Adding 1440 keeps the left operand positive for %.
        TimeZone.setDefault(new SimpleTimeZone((int) ((600 - minutesOfDay + 1440 + 720) % 1440 - 720) * 60000, "Local"));
        AppTestSupport.reset();
        AppTestSupport.grantToken();
        // The catch-up log checked in the playback test must carry this box id.
        Common.setBoxId("BOX-000417");
        application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppTestSupport.destroyLaunched();
        TimeZone.setDefault(zone);
    }

    /** Opens the schedule as the main screen does, and waits for its first rows. */
    private CatchupActivity open(String channelId, boolean catchup) {
        // The extras are the ones the main screen sets: the channel id as a String, and the mode.
        Intent intent = new Intent(application, CatchupActivity.class).putExtra("id_channel", channelId).putExtra("is_catchup", catchup);
        CatchupActivity activity = Robolectric.buildActivity(CatchupActivity.class, intent).setup().get();
        AppTestSupport.waitUntil("the schedule", () -> activity.recyclerSchedule.getChildCount() > 0);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds the label in the date list's own pattern for a day relative to today; negative values
     * are past days.
     */
    private static String dateLabel(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, daysFromToday);
        return new SimpleDateFormat("yyyy年-MM月-dd日").format(day.getTime());
    }

    /** Shows yesterday's schedule, every broadcast of which has ended. */
    private static void showYesterday(CatchupActivity activity) {
        String today = text(activity.recyclerSchedule.getChildAt(0), R.id.txtTitleChannel);
        Broadcast todaysFirst = activity.scheduleRecyclerAdapter.getList().get(0);
        // The date list starts at today, so position 1 is yesterday.
        activity.recyclerDate.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // 250 ms after the click the list still holds today's first broadcast object, so the old
        // schedule stays in place until the new answer arrives.
        assertSame(todaysFirst, activity.scheduleRecyclerAdapter.getList().get(0));
        // The wait ends when the first broadcast starts on yesterday's date, which is now minus
        // 86400000 ms, formatted in the shifted default zone.
        AppTestSupport.waitUntil("yesterday's schedule", () -> activity.recyclerSchedule.getChildCount() > 0
                && activity.scheduleRecyclerAdapter.getList().get(0).getStartTime().startsWith(
                new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - 86400000L)));
        // The server repeats the same titles every day, so yesterday's first title equals today's.
        assertEquals(today, text(activity.recyclerSchedule.getChildAt(0), R.id.txtTitleChannel));
    }

    @Test
    public void catchupShowsThirtyPastDatesAndPlaysEndedBroadcasts() {
        CatchupActivity activity = open("101", true);
        // Catch-up mode lists 30 dates that run backwards from today.
        assertEquals(30, activity.dateRecyclerAdapter.getItemCount());
        assertEquals(dateLabel(0), text(activity.recyclerDate.getChildAt(0), R.id.txtYear));
        assertEquals(dateLabel(-1), text(activity.recyclerDate.getChildAt(1), R.id.txtYear));
        View first = activity.recyclerSchedule.getChildAt(0);
        // Start times are shown with seconds, and the day opens at midnight with NEWS[0].
        assertEquals("00:00:00", text(first, R.id.txtScheduleTime));
        assertEquals(AppTestSupport.NEWS[0], text(first, R.id.txtTitleChannel));
        assertEquals(View.VISIBLE, first.findViewById(R.id.downloadContainer).getVisibility());

        int last = activity.scheduleRecyclerAdapter.getItemCount() - 1;
        // The screen scrolls first so that the last row has a view holder.
        activity.recyclerSchedule.scrollToPosition(last);
        AppTestSupport.idleFor(50);
        View upcoming = activity.recyclerSchedule.findViewHolderForAdapterPosition(last).itemView;
        // At 10:00 the day's last broadcast has not aired yet: it has no link, a grey title, and a
        // click gives a "No Data" toast instead of opening anything.
        assertNull(activity.scheduleRecyclerAdapter.getList().get(last).getLink());
        assertEquals(activity.getResources().getColor(R.color.lb_grey), ((TextView) upcoming.findViewById(R.id.txtTitleChannel)).getCurrentTextColor());
        upcoming.findViewById(R.id.catchupContainer).performClick();
        assertEquals("No Data", ShadowToast.getTextOfLatestToast());

        showYesterday(activity);
        View ended = activity.recyclerSchedule.getChildAt(0);
        // Ended broadcasts have white titles. A click opens playback, with the broadcast passed as
        // JSON under Constant.CATCH.
        assertEquals(activity.getResources().getColor(R.color.white), ((TextView) ended.findViewById(R.id.txtTitleChannel)).getCurrentTextColor());
        ended.findViewById(R.id.catchupContainer).performClick();
        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatchupPlayingActivity.class.getName(), playback.getComponent().getClassName());
        Broadcast passed = new Gson().fromJson(playback.getStringExtra(Constant.CATCH), Broadcast.class);
        assertEquals(activity.scheduleRecyclerAdapter.getList().get(0).getId(), passed.getId());
        assertTrue(passed.getLink().endsWith(".m3u8"));
    }

    @Test
    public void upcomingShowsTheNextSevenDatesWithoutDownloadsAndClicksDoNothing() {
        CatchupActivity activity = open("101", false);
        // Upcoming mode lists seven dates, starting tomorrow.
        assertEquals(7, activity.dateRecyclerAdapter.getItemCount());
        assertEquals(dateLabel(1), text(activity.recyclerDate.getChildAt(0), R.id.txtYear));
        View row = activity.recyclerSchedule.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.downloadContainer).getVisibility());
        row.findViewById(R.id.catchupContainer).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Here a click neither opens a screen nor shows a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesTheVideoOrReportsTheFailure() throws Exception {
        // The device's external storage, which the host has none of.
        ShadowEnvironment.addExternalDir("sdcard");
        // With both permissions granted, Dexter reports them as granted without asking.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CatchupActivity activity = open("101", true);
        showYesterday(activity);
        Broadcast broadcast = activity.scheduleRecyclerAdapter.getList().get(0);
        activity.recyclerSchedule.getChildAt(0).findViewById(R.id.downloadContainer).performClick();
        // The click starts DexterActivity for the storage permissions. Building that activity lets
        // the permission check finish, so the download goes ahead.
        Robolectric.buildActivity(DexterActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        AppTestSupport.waitUntil("the download", () -> "Download Success".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("Starting download video " + broadcast.getProgram()));
        assertEquals(DownloadStatus.DOWNLOADED, broadcast.getDownloadStatus());
        AppTestSupport.idleFor(50);
        View row = activity.recyclerSchedule.getChildAt(0);
        // After a success the download button turns INVISIBLE: it is hidden but keeps its space in
        // the row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.downloadContainer).getVisibility());
        // The video is saved in the first external media directory as the program name plus
        // ".MP4". Its bytes must match what the link serves once "m3u8" is replaced with "mp4".
        File video = new File(application.getExternalMediaDirs()[0], broadcast.getProgram() + ".MP4");
        try (InputStream served = new URL(broadcast.getLink().replace("m3u8", "mp4")).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(video.toPath()));
        }

        // A link that answers 404 once released; another date is picked while it is held.
        CountDownLatch release = new CountDownLatch(1);
        // Every request blocks on the latch and then gets 404 with no body, so both downloads stay
        // pending until release.
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the handler goes on to answer.
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        held.start();
        try {
            JsonObject unserved = new JsonObject();
            unserved.addProperty("program", "Gone");
            unserved.addProperty("link", "http://127.0.0.1:" + held.getAddress().getPort() + "/catchup/999/1-2.m3u8");
            Broadcast yesterdays = activity.scheduleRecyclerAdapter.getList().get(1);
            Broadcast next = activity.scheduleRecyclerAdapter.getList().get(2);
            // The same broadcast is downloaded at positions 1 and 2, and each download needs its
            // own DexterActivity built before it starts.
            for (int position = 1; position <= 2; position++) {
                activity.onScheduleDownloadClicked(new Gson().fromJson(unserved, Broadcast.class), position);
                Robolectric.buildActivity(DexterActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            }
            // The status is set on the list item at the given position, not on the Broadcast
            // object that was passed in.
            assertEquals(DownloadStatus.DOWNLOADING, yesterdays.getDownloadStatus());
            activity.recyclerDate.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The wait lasts until position 1 holds a different object, meaning today's list has
            // replaced yesterday's.
            AppTestSupport.waitUntil("today's schedule", () -> activity.scheduleRecyclerAdapter.getList().get(1) != yesterdays);
            // Both end before the screen takes either result.
            release.countDown();
            // Half a second lets both held requests get their 404 answers.
            Thread.sleep(500);
            AppTestSupport.waitUntil("the failure", () -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
            // Both of yesterday's broadcasts fall back to NOT_DOWNLOAD, while today's item at
            // position 1 keeps a null status. A late failure touches only the broadcasts its own
            // download started with.
            assertEquals(DownloadStatus.NOT_DOWNLOAD, yesterdays.getDownloadStatus());
            assertEquals(DownloadStatus.NOT_DOWNLOAD, next.getDownloadStatus());
            assertNull(activity.scheduleRecyclerAdapter.getList().get(1).getDownloadStatus());
        } finally {
            held.stop(0);
        }
    }

    @Test
    public void aFailedScheduleRequestStopsTheRefreshIndicator() {
        // The schedule request for channel 999 fails, and each failure shows one dialog.
        Intent intent = new Intent(application, CatchupActivity.class).putExtra("id_channel", "999").putExtra("is_catchup", true);
        CatchupActivity activity = AppTestSupport.launch(CatchupActivity.class, intent).get();
        AppTestSupport.waitUntil("the first failure", () -> ShadowDialog.getShownDialogs().size() == 1);
        activity.recyclerDate.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppTestSupport.waitUntil("the second failure", () -> ShadowDialog.getShownDialogs().size() == 2);
        // After two failed requests the pull-to-refresh indicator must be off.
        assertFalse(activity.refreshLayout.isRefreshing());
    }

    @Test
    public void catchupPlaybackPlaysTheLinkLogsItAndReportsAFailedLink() {
        CatchupActivity schedule = open("101", true);
        showYesterday(schedule);
        schedule.recyclerSchedule.getChildAt(0).findViewById(R.id.catchupContainer).performClick();
        Intent intent = shadowOf(schedule).getNextStartedActivity();
        Broadcast broadcast = new Gson().fromJson(intent.getStringExtra(Constant.CATCH), Broadcast.class);

        ActivityController<CatchupPlayingActivity> playing = AppTestSupport.launch(CatchupPlayingActivity.class, intent);
        // A progress dialog is up while playback loads.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The wait lasts until the server has a log entry with the catch-up code, this broadcast's
        // id and the box id set in setUp.
        AppTestSupport.waitUntil("the catch-up log", () -> AppTestSupport.SERVER.logs().stream().anyMatch(log ->
                log.get("code").getAsString().equals(Constant.LOG_CHANNEL_CATCHUP)
                        && log.get("broadcasts_id").getAsString().equals(String.valueOf(broadcast.getId()))
                        && log.get("box_id").getAsString().equals("BOX-000417")));
        // By then no dialog is still showing, so the progress dialog has been dismissed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        Player player = ((PlayerView) playing.get().findViewById(R.id.videoView)).getPlayer();
        playing.pause();
        // Pausing the screen clears playWhenReady, and resuming it must bring playback back.
        assertFalse(player.getPlayWhenReady());
        playing.resume();
        AppTestSupport.waitUntil("playback on", player::isPlaying);

        JsonObject unserved = new JsonObject();
        // Only the link is set: a catchup path for channel 999 on AppTestSupport.SERVER, whose
        // playback fails.
        unserved.addProperty("link", AppTestSupport.SERVER.baseUrl() + "catchup/999/1-2.m3u8");
        Intent failing = new Intent(application, CatchupPlayingActivity.class).putExtra(Constant.CATCH, unserved.toString());
        CatchupPlayingActivity activity = AppTestSupport.launch(CatchupPlayingActivity.class, failing).get();
        // ProgressDialog extends AlertDialog, so it is excluded here to make sure the dialog found
        // is the failure alert.
        AppTestSupport.waitUntil("the failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(activity.getString(R.string.internet_have_problem), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
