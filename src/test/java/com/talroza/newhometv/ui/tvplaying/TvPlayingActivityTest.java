/*
 * Robolectric tests for TvPlayingActivity and its playing fragment, run against the channel list,
 * schedule and stream fixtures served by AppTestSupport's fake server. Each test opens the player
 * the way the main screen does: start() captures the intent, launches it and waits for the
 * fragment. Most checks then rest on the play and failure logs that the player posts to the
 * server, which waitForLog matches by code and stream id. Key presses, touches and LiveData
 * observers exercise channel-number entry, debounced rewind and forward, pause, the channel list
 * and language switching. Every launched activity is destroyed after each test, so players and
 * timers do not run on into the next one.
 */
package com.talroza.newhometv.ui.tvplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talroza.newhometv.AppTestSupport;
import com.talroza.newhometv.Constant;
import com.talroza.newhometv.R;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.data.model.TvChannel;
import com.talroza.newhometv.ui.catchup.CatchupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class TvPlayingActivityTest {
    Context context;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        // The player screens need a granted token and a box id; the box id is asserted back from
        // the play log.
        AppTestSupport.grantToken();
        Common.setBoxId("BOX-000417");
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Destroys every activity that AppTestSupport launched, stopping players and scheduled
        // work before the next test.
        AppTestSupport.destroyLaunched();
    }

    /** Starts the player for a channel as the main screen does, and waits for the fragment. */
    private TvPlayingActivity start(int channelId) {
        // A plain Activity serves as the caller, so the intent built by TvPlayingActivity.start
        // can be captured instead of launched.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TvPlayingActivity.start(caller, channelId);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        TvPlayingActivity activity = AppTestSupport.launch(TvPlayingActivity.class, intent).get();
        // The playing fragment is attached asynchronously, so the helper waits for it before
        // returning.
        AppTestSupport.waitUntil("the player", () -> activity.playingFragment != null);
        return activity;
    }

    private static JsonObject waitForLog(String code, String streamId) {
        // A log matches only when both its code and its stream_id agree, so a play log of another
        // stream cannot satisfy the wait.
        Predicate<JsonObject> matches = log -> log.get("code").getAsString().equals(code)
                && log.get("stream_id").getAsString().equals(streamId);
        AppTestSupport.waitUntil(code + " of stream " + streamId,
                () -> AppTestSupport.SERVER.logs().stream().anyMatch(matches));
        // Returns the first matching log, so the test can inspect the fields the player sent.
        return AppTestSupport.SERVER.logs().stream().filter(matches).findFirst().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theChannelsFirstStreamPlaysAndIsLogged() {
        TvPlayingActivity activity = start(101);
        JsonObject log = waitForLog(Constant.LOG_CHANNEL_PLAY, "1011");
        assertEquals("BOX-000417", log.get("box_id").getAsString());
        View root = activity.playingFragment.getView();
        // Channel 101 is shown as number 1, but the stored LAST_CHANNEL_NUMBER is 0: the stored
        // value is the zero-based list position, while the whole channel is stored as JSON.
        AppTestSupport.waitUntil("the channel number", () -> text(root, R.id.txtChannelNumber).equals("1"));
        assertEquals("News One", text(root, R.id.txtChannelName));
        SharedPreferences preferences = context.getSharedPreferences(Constant.SHARE_PREF_NAME, Context.MODE_PRIVATE);
        assertEquals(0, preferences.getInt(Constant.LAST_CHANNEL_NUMBER, -1));
        assertEquals(101, new Gson().fromJson(preferences.getString(Constant.LAST_CHANNEL, null), TvChannel.class).getId());
    }

    @Test
    public void leavingThePlayerStopsItsTwoHourRestart() {
        TvPlayingActivity activity = start(101);
        waitForLog(Constant.LOG_CHANNEL_PLAY, "1011");
        Player player = ((PlayerView) activity.playingFragment.getView().findViewById(R.id.videoView)).getPlayer();
        AppTestSupport.destroyLaunched();
        // Runs the main looper 124 minutes ahead, past the two-hour restart; the captured player
        // must still be idle, proving destroy cancelled the pending restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(124));
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    private static void press(TvPlayingActivity activity, int... keyCodes) {
        for (int keyCode : keyCodes) {
            // Each key is sent as a down and an up event, as a remote would send it.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    @Test
    public void theTimelineAndTheProgrammeAiringNowComeFromTheSchedule() {
        TvPlayingActivity activity = start(101);
        View root = activity.playingFragment.getView();
        // The test expects the service clock to run two hours ahead of the local clock; for
        // example, at 10:00 local time "now" is 12:00.
        Calendar serviceNow = Calendar.getInstance();
        serviceNow.add(Calendar.HOUR_OF_DAY, 2);
        String now = new SimpleDateFormat("HH:mm").format(serviceNow.getTime());
        AppTestSupport.waitUntil("the programme airing now", () -> text(root, R.id.tvCatchupCurrent).length() > 0);
        // The schedule fixture appears to hold one programme per three hours; at a service hour of
        // 12, the expected programme is NEWS[4].
        assertEquals(AppTestSupport.NEWS[serviceNow.get(Calendar.HOUR_OF_DAY) / 3], text(root, R.id.tvCatchupCurrent));
        assertEquals(now, text(root, R.id.tvTime5));
        // tvTime1, the first label of the timeline, is twelve hours before now: with now at 12:00
        // it shows 00:00.
        serviceNow.add(Calendar.HOUR_OF_DAY, -12);
        assertEquals(new SimpleDateFormat("HH:mm").format(serviceNow.getTime()), text(root, R.id.tvTime1));
        assertEquals(now, text(root, R.id.tvTimeScrubMove));
    }

    @Test
    public void aFailingStreamIsLoggedAndTheNextOnePlays() {
        TvPlayingActivity activity = start(102);
        // Channel 102's first stream fails: a single-stream failure is logged, the error names the
        // source "SD", and playback moves on to stream 1022.
        waitForLog(Constant.LOG_CHANNEL_DIE_ONE, "1021");
        assertEquals(activity.getString(R.string.error_source_load_channel, "SD"), text(activity.playingFragment.getView(), R.id.tvNotifyError));
        waitForLog(Constant.LOG_CHANNEL_PLAY, "1022");
    }

    @Test
    public void aChannelWhoseStreamsAllFailGivesWayToTheNextChannel() {
        TvPlayingActivity activity = start(201);
        // All of channel 201's streams fail, so the player logs that and jumps to the next
        // channel, whose first stream is 2021 at list position 5.
        waitForLog(Constant.LOG_CHANNEL_DIE_ALL, "2011");
        waitForLog(Constant.LOG_CHANNEL_PLAY, "2021");
        assertEquals(5, activity.currentPosition);
    }

    @Test
    public void digitsEnterAChannelNumber() {
        TvPlayingActivity activity = start(101);
        View root = activity.playingFragment.getView();
        // BACK is pressed first in the key tests; the list test below shows the select container
        // hidden after BACK, so the following keys reach the player. One digit shows "1_" while a
        // second digit is awaited.
        press(activity, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_1);
        assertEquals("1_", text(root, R.id.txtInputNumber));
        press(activity, KeyEvent.KEYCODE_2);
        assertEquals("12", text(root, R.id.txtInputNumber));
        waitForLog(Constant.LOG_CHANNEL_PLAY, "3041");
        // Entering 12 selects channel number 12, which is zero-based position 11, and plays its
        // stream 3041.
        assertEquals(11, activity.currentPosition);

        // There is no channel 99, so the input hides and the position stays at 11.
        press(activity, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9);
        assertEquals(View.GONE, root.findViewById(R.id.txtInputNumber).getVisibility());
        assertEquals(11, activity.currentPosition);
    }

    @Test
    public void rewindAndForwardStepsAreShownAtOnceAndSeekOnceByTheirTotal() {
        TvPlayingActivity activity = start(101);
        waitForLog(Constant.LOG_CHANNEL_PLAY, "1011");
        View root = activity.playingFragment.getView();
        List<Integer> rewinds = new ArrayList<>();
        List<Integer> forwards = new ArrayList<>();
        // Observing forever records every debounced seek value, so the test can prove how many
        // seeks were emitted and their sizes in milliseconds.
        activity.viewModel.rewindData.observeForever(rewinds::add);
        activity.viewModel.forwardData.observeForever(forwards::add);

        press(activity, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MEDIA_REWIND);
        AppTestSupport.idleFor(50);
        assertEquals("- 15s", text(root, R.id.tvFastTime));
        press(activity, KeyEvent.KEYCODE_MEDIA_REWIND);
        AppTestSupport.idleFor(50);
        // Each press adds 15 seconds to the on-screen total at once, so two presses show 30
        // seconds before any seek.
        assertEquals("- 30s", text(root, R.id.tvFastTime));
        AppTestSupport.waitUntil("the debounced rewind", () -> !rewinds.isEmpty());
        // Idles well past the debounce after the first emission; the list must still hold a single
        // 30000 ms seek for both presses.
        AppTestSupport.idleFor(1500);
        assertEquals(List.of(30000), rewinds);

        press(activity, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        AppTestSupport.idleFor(50);
        assertEquals("+ 15s", text(root, R.id.tvFastTime));
        AppTestSupport.waitUntil("the debounced forward", () -> !forwards.isEmpty());
        assertEquals(List.of(15000), forwards);
    }

    /**
     * The player's clock less where playback is in the stream (steady across the live playlist's
     * refreshes): it grows by as much as playback falls behind.
     */
    private static long lag(Player player) {
        Timeline.Window window = player.getCurrentTimeline().getWindow(player.getCurrentWindowIndex(), new Timeline.Window());
        // For example, if playback is 20 s behind the live edge, lag is 20000 ms larger than when
        // playing at the edge; window offset and position shift together when the live playlist
        // refreshes.
        return SystemClock.elapsedRealtime() - window.getPositionInFirstPeriodMs() - player.getCurrentPosition();
    }

    @Test
    public void seeksHoldOnAChannelReachedByDigitsAfterItsFirstStreamFailed() {
        TvPlayingActivity activity = start(101);
        waitForLog(Constant.LOG_CHANNEL_PLAY, "1011");
        // Digits 0 and 2 select channel 102, whose first stream fails, so playback runs on its
        // second stream 1022.
        press(activity, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2);
        waitForLog(Constant.LOG_CHANNEL_PLAY, "1022");
        Player player = ((PlayerView) activity.playingFragment.getView().findViewById(R.id.videoView)).getPlayer();
        AppTestSupport.waitUntil("playback", player::isPlaying);
        long live = lag(player);
        press(activity, KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_REWIND);
        AppTestSupport.idleFor(2500);
        // Two rewinds must add 30 s of lag, give or take 3 s for playback timing.
        assertEquals(30000, lag(player) - live, 3000);
        press(activity, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        AppTestSupport.idleFor(2500);
        // One forward step after the rewinds leaves the lag 15 s above live.
        assertEquals(15000, lag(player) - live, 3000);
    }

    @Test
    public void theChannelsNumberAndNameShowAfterADigitEntry() {
        TvPlayingActivity activity = start(101);
        waitForLog(Constant.LOG_CHANNEL_PLAY, "1011");
        View root = activity.playingFragment.getView();
        press(activity, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_3);
        // After channel 103 is selected by digits, the overlay must show its number 3 and its
        // name, and the control bar must stay visible.
        AppTestSupport.waitUntil("the new channel's number", () -> text(root, R.id.txtChannelNumber).equals("3"));
        assertEquals("Business", text(root, R.id.txtChannelName));
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_controltv).getVisibility());
        ((PlayerView) root.findViewById(R.id.videoView)).showController();
        AppTestSupport.idleFor(100);
        Rect name = new Rect();
        Rect firstTime = new Rect();
        root.findViewById(R.id.txtMovieName).getGlobalVisibleRect(name);
        root.findViewById(R.id.tvTime1).getGlobalVisibleRect(firstTime);
        // With the controller shown, the programme title must not overlap the first timeline
        // label.
        assertFalse(Rect.intersects(name, firstTime));
    }

    @Test
    public void theCentreKeyPausesAndResumesAndTapsReachThePlayer() {
        TvPlayingActivity activity = start(101);
        View root = activity.playingFragment.getView();
        press(activity, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER);
        // The centre key toggles pause, and the pause icon shows the state.
        assertEquals(View.VISIBLE, root.findViewById(R.id.imgPause).getVisibility());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, root.findViewById(R.id.imgPause).getVisibility());

        View player = root.findViewById(R.id.videoView);
        // x = 1 is at the left edge and 100000 is beyond any width, that is, the right side; two
        // clicks after a down event form a double tap, which rewinds on the left and forwards on
        // the right.
        for (float x : new float[]{1, 100000}) {
            player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
            player.performClick();
            player.performClick();
            AppTestSupport.idleFor(50);
            assertEquals(x == 1 ? "- 15s" : "+ 15s", text(root, R.id.tvFastTime));
        }

        assertEquals(View.GONE, activity.selectContainer.getVisibility());
        // A single click opens the channel list only after a delay, so the test idles 400 ms
        // before checking.
        player.performClick();
        AppTestSupport.idleFor(400);
        assertEquals(View.VISIBLE, activity.selectContainer.getVisibility());
    }

    @Test
    public void theChannelListIsFocusedOnTheCurrentChannelAndPlaysAClickedOne() {
        TvPlayingActivity activity = start(103);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.selectContainer.getVisibility());
        activity.onClickTvPlaying();
        assertEquals(View.VISIBLE, activity.selectContainer.getVisibility());
        AppTestSupport.waitUntil("the list focused on the current channel", () -> {
            RecyclerView shown = activity.findViewById(R.id.recycleSelectChannel);
            // Channel 103 sits at adapter position 2 (shown as "03"); the wait lasts until that
            // row's item holds focus, since focusing happens after layout.
            RecyclerView.ViewHolder holder = shown == null ? null : shown.findViewHolderForAdapterPosition(2);
            return holder != null && holder.itemView.findViewById(R.id.selectItem).hasFocus();
        });
        RecyclerView list = activity.findViewById(R.id.recycleSelectChannel);
        assertEquals("03", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.txtChannelNumber));

        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.btnHistory).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatchupActivity.class.getName(), history.getComponent().getClassName());
        // Position 5 holds channel 202; its history button must open CatchupActivity in catch-up
        // mode with the id as a string.
        assertEquals("202", history.getStringExtra("id_channel"));
        assertTrue(history.getBooleanExtra("is_catchup", false));
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.btnLive).performClick();
        // The default of true makes a missing extra fail: the live button must explicitly pass
        // is_catchup false.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("is_catchup", true));

        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.selectItem).performClick();
        // Clicking a row closes the list and plays that channel's first stream.
        assertEquals(View.GONE, activity.selectContainer.getVisibility());
        waitForLog(Constant.LOG_CHANNEL_PLAY, "2021");
    }

    @Test
    public void theLanguageButtonsSwitchTheAppsLanguage() {
        TvPlayingActivity activity = start(101);
        // Shows the channel list view so the language buttons can be clicked.
        activity.visableListChannel();
        AppTestSupport.idleFor(100);
        Object[][] languages = {{R.id.tvEnglish, "en", "Close"}, {R.id.tvVietNam, "vi", "\u0110\u00f3ng"},
                {R.id.tvJapan, "ja", "\u9589\u3058\u308b"}, {R.id.tvKorean, "ko", "\ub2eb\uae30"}};
        for (Object[] language : languages) {
            activity.findViewById((int) language[0]).performClick();
            AppTestSupport.idleFor(100);
            // Each button must store its language code in preferences and switch the strings that
            // both the activity and the application context resolve.
            assertEquals(language[1], context.getSharedPreferences(Constant.SHARE_PREF_NAME, Context.MODE_PRIVATE).getString(Constant.LANGUAGE_CODE, null));
            assertEquals(language[2], activity.getString(R.string.button_close));
            assertEquals(language[2], context.getString(R.string.button_close));
        }
    }
}
