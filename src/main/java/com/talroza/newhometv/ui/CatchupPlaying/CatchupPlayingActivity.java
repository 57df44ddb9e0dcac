/*
 * Builds one ExoPlayer in onCreate and keeps it for the activity's whole life: onPause and
 * onResume only toggle play-when-ready, and onDestroy releases it. The broadcast is parsed once
 * from the intent and its link becomes an HLS source. Two flags make the loading indicator react
 * only to a change of buffering state and the play log fire once.
 */
package com.talroza.newhometv.ui.CatchupPlaying;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.talroza.newhometv.Constant;
import com.talroza.newhometv.R;
import com.talroza.newhometv.base.LeanBackBaseActivity;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.data.model.Broadcast;
import com.talroza.newhometv.data.model.LogModel;
import com.talroza.newhometv.ui.catchup.CatchupContract;
import com.talroza.newhometv.ui.catchup.CatchupPresenter;

/**
 * Plays the catch-up link of the broadcast passed as JSON in the "catch" extra. The loading
 * indicator shows once while buffering; the first READY logs CHANNEL_CATCHUP with the broadcast's
 * id; a failed link ends in the message dialog.
 */
public class CatchupPlayingActivity extends LeanBackBaseActivity implements Player.EventListener {
    /**
     * Created in onCreate and released in onDestroy; it is never recreated in between.
     */
    ExoPlayer player;
    Broadcast broadcast;
    CatchupContract.Presenter presenter;
    /**
     * Set on the first READY, so a later READY after rebuffering or pausing logs nothing more.
     */
    boolean logged = false;
    /**
     * Whether the loading screen is currently shown, so showLoadingScreen is called only when
     * buffering starts or stops.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catchup_playing);
        // The extra must hold a Broadcast as JSON that includes a link, since that link is parsed
        // into the media source a few lines below.
        broadcast = new Gson().fromJson(getIntent().getStringExtra(Constant.CATCH), Broadcast.class);
        // Only writeLog is used here, and it does not call back to a view.
        presenter = new CatchupPresenter(null);
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());
        player.addListener(this);
        PlayerView playerView = findViewById(R.id.videoView);
        playerView.setPlayer(player);
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Exo2")))
                .createMediaSource(Uri.parse(broadcast.getLink()));
        // prepare starts loading; with play-when-ready set right after, playback begins as soon as
        // enough is buffered.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Called on play-when-ready changes too: the indicator opens once as buffering starts and
        // closes once it ends.
        boolean buffering = playbackState == Player.STATE_BUFFERING;
        // Example: IDLE to BUFFERING opens the indicator, BUFFERING to READY closes it, and a
        // repeated READY callback changes nothing.
        if (buffering != loading) {
            loading = buffering;
            showLoadingScreen(buffering);
        }
        if (playbackState == Player.STATE_READY && !logged) {
            logged = true;
            presenter.writeLog(new LogModel(Constant.LOG_CHANNEL_CATCHUP, Common.getBoxId(), null, String.valueOf(broadcast.getId())));
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The indicator is closed first so it does not stay over the error message.
        showLoadingScreen(false);
        showDialogWithMessage(getString(R.string.internet_have_problem));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // As the live player: pausing stops output, resuming plays on.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release frees the player's resources; nothing may use player after this.
        player.release();
    }
}
