/*
 * Keeps the channel list and the current position for the live player, and sends every channel
 * change through playChannel so currentPosition and the fragment stay in step. The list arrives
 * from the presenter after onCreate; until then playingFragment is null and key handling passes
 * everything on. Channels are picked from the selection list, by a two-digit number typed on the
 * remote, or by the player moving past a channel whose streams all failed.
 */
package com.talroza.newhometv.ui.tvplaying;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.talroza.newhometv.App;
import com.talroza.newhometv.R;
import com.talroza.newhometv.base.BaseActivity;
import com.talroza.newhometv.data.model.TvChannel;
import com.talroza.newhometv.ui.catchup.CatchupActivity;
import com.talroza.newhometv.ui.tvplaying.selection.SelectChannelAdapter;
import com.talroza.newhometv.ui.tvplaying.selection.SelectChannelFragment;
import com.talroza.newhometv.util.Utils;

import java.util.List;

/**
 * Live player screen. It loads the channel list, plays the channel it was started for in
 * TvPlaying2Fragment and shows SelectChannelFragment over it on demand. Remote keys reach the
 * player from here: digits enter a channel number, rewind / fast-forward step through the
 * activity-scoped TvPlayingViewModel, the centre key pauses and resumes.
 */
public class TvPlayingActivity extends BaseActivity implements TvPlayingContract.View,
        TvPlaying2Fragment.TVPlayingClickListener, SelectChannelAdapter.ItemClickListener,
        SelectChannelFragment.SelectChannelListioner {
    /**
     * Read in onListChannelResponse with a default of -1, which matches no channel, so a missing
     * extra plays the first one.
     */
    private static final String EXTRA_CHANNEL_ID = "channel_id";
    /**
     * Indexed by the languagePosition that onLanguageSelected receives.
     */
    private static final String[] LANGUAGE_CODES = {"en", "vi", "ja", "ko"};

    TvPlayingContract.Presenter presenter;
    TvPlayingViewModel viewModel;
    TvPlaying2Fragment playingFragment;
    List<TvChannel> channels;
    /**
     * An index into channels, not a channel id.
     */
    int currentPosition;
    /**
     * Digits typed so far; it never reaches three characters because it is cleared as soon as it
     * holds two.
     */
    String inputNumber = "";
    View selectContainer;

    public static void start(Context context, int channelId) {
        Intent intent = new Intent(context, TvPlayingActivity.class);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments take their data in constructors, so none is restored from a saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_tv_playing);
        selectContainer = findViewById(R.id.selectContainer);
        viewModel = ViewModelProviders.of(this).get(TvPlayingViewModel.class);
        viewModel.initRewindObserver();
        viewModel.initForwardObserver();
        presenter = new TvPlayingPresenter(this);
        // The request is asynchronous; its result arrives on the main thread in
        // onListChannelResponse.
        presenter.getListChannel();
    }

    @Override
    public void onListChannelResponse(List<TvChannel> tvChannels) {
        // A failed request (null) and an empty list both end in the dialog and leave
        // playingFragment null, so keys keep their default handling.
        if (tvChannels == null || tvChannels.isEmpty()) {
            showDialog(null);
            return;
        }
        channels = tvChannels;
        int channelId = getIntent().getIntExtra(EXTRA_CHANNEL_ID, -1);
        currentPosition = 0;
        // There is no break, so if ids repeat the last match wins; with no match the position
        // stays 0.
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId() == channelId) {
                currentPosition = i;
            }
        }
        playingFragment = new TvPlaying2Fragment(channels.get(currentPosition), currentPosition, this, presenter);
        // commitNow adds the fragment before this returns, so the next key event reaches an
        // attached fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.playingContainer, playingFragment).commitNow();
    }

    private void playChannel(int position) {
        currentPosition = position;
        // setChanel receives both the channel and its position, keeping the fragment's idea of the
        // position equal to currentPosition.
        playingFragment.setChanel(channels.get(position), position);
    }

    /**
     * Called by the player when every stream of the current channel failed.
     */
    public void theNextChanel() {
        // Wraps round: with 10 channels, moving on from position 9 plays position 0.
        playChannel((currentPosition + 1) % channels.size());
    }

    public void visableListChannel() {
        // Before the list has loaded there is nothing to show.
        if (channels == null) {
            return;
        }
        // A new fragment is built on every call with the current position, so the list reflects
        // the channel now playing.
        Fragment fragment = new SelectChannelFragment(channels, this, currentPosition, this);
        // commit, not commitNow: the player fragment may ask for the list while it is being added.
        getSupportFragmentManager().beginTransaction().replace(R.id.selectContainer, fragment).commit();
        selectContainer.setVisibility(View.VISIBLE);
    }

    private void hideListChannel() {
        // Only hides the container; the fragment stays until the next visableListChannel replaces
        // it.
        selectContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClickTvPlaying() {
        visableListChannel();
    }

    @Override
    public void onItemClicked(TvChannel channel, int position) {
        // The list is hidden before switching so the player gets the keys again.
        hideListChannel();
        playChannel(position);
    }

    @Override
    public void onChannelHistory(TvChannel channel, int position) {
        // History opens the schedule in catch-up mode; onChannelFuture opens it with is_catchup
        // false.
        openSchedule(channel, true);
    }

    @Override
    public void onChannelFuture(TvChannel channel) {
        openSchedule(channel, false);
    }

    private void openSchedule(TvChannel channel, boolean isCatchup) {
        Intent intent = new Intent(getApplicationContext(), CatchupActivity.class);
        // The channel id is passed as a String, not an int.
        intent.putExtra("id_channel", String.valueOf(channel.getId()));
        intent.putExtra("is_catchup", isCatchup);
        startActivity(intent);
    }

    /**
     * Language index 0 English, 1 Vietnamese, 2 Japanese, 3 Korean. The list is shown again so its
     * strings come in the new language.
     */
    @Override
    public void onLanguageSelected(int languagePosition) {
        App.getApp().setLocal(LANGUAGE_CODES[languagePosition]);
        // updateLanguageCurrent applies whatever LANGUAGE_CODE the preferences hold to this
        // activity's resources.
        Utils.updateLanguageCurrent(this);
        // Replaces the list fragment so its strings are loaded again.
        visableListChannel();
    }

    /**
     * Keys are taken before the player's views, which would otherwise keep the D-pad and media
     * keys for their own controller. With the channel list shown, only Back and digits are taken.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Until the list has loaded, and for every key-up, events take the default path.
        if (playingFragment == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }
        int keyCode = event.getKeyCode();
        boolean listVisible = selectContainer.getVisibility() == View.VISIBLE;
        // Back closes the list first; with the list hidden Back takes the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK && listVisible) {
            hideListChannel();
            return true;
        }
        // Digits are taken even while the list is shown, e.g. KEYCODE_7 enters the digit 7.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            inputDigit(keyCode - KeyEvent.KEYCODE_0);
            return true;
        }
        if (listVisible) {
            // With the list shown, the D-pad and Enter go to the list for focus and selection.
            return super.dispatchKeyEvent(event);
        }
        switch (keyCode) {
            // Rewind and left both step back, and fast-forward and right both step forward,
            // through the view model.
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                viewModel.emitRewindValue();
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                viewModel.emitForwardValue();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            // Centre, Enter and play/pause all toggle playback in the fragment.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                playingFragment.onCenterClick();
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Two digits make a channel number; it is played when a channel has that number, and the
     * entry is hidden when none has.
     */
    private void inputDigit(int digit) {
        inputNumber += digit;
        // The fragment shows the partial entry after each digit.
        playingFragment.inputChannel(inputNumber);
        if (inputNumber.length() == 2) {
            // Example: 0 then 7 gives 07, position 6, the seventh channel; 00 gives -1, which is
            // out of range and only hides the entry.
            int position = Integer.parseInt(inputNumber) - 1;
            inputNumber = "";
            if (position >= 0 && position < channels.size()) {
                playChannel(position);
            } else {
                playingFragment.setInputNumberVisible(View.GONE);
            }
        }
    }
}
