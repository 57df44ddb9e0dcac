/*
 * Plays one TV channel's HLS streams in an ExoPlayer and moves to the channel's next stream when
 * playback fails. It also draws a catch-up time bar whose labels are clock times and which shows
 * the program airing at the scrubbed point. onCreateView builds the player and binds the views,
 * then starts the first stream through playTV; setChanel switches channels by resetting the stream
 * index and retry count before calling playTV and getBroadcast. Player callbacks toggle the
 * loading overlay, save the last channel to shared preferences and send play or failure logs
 * through the presenter. Seek requests come back as LiveData from a ViewModel scoped to the
 * activity, which the fragment observes once its view exists.
 */
package com.talroza.newhometv.ui.tvplaying;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talroza.newhometv.Constant;
import com.talroza.newhometv.R;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.data.model.Broadcast;
import com.talroza.newhometv.data.model.LogModel;
import com.talroza.newhometv.data.model.Stream;
import com.talroza.newhometv.data.model.TvChannel;
import com.talroza.newhometv.data.network.NetworkBuilder;
import com.talroza.newhometv.util.Tools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TvPlaying2Fragment extends Fragment implements Player.EventListener {
    /**
     * Replaced on every playTV call; when it runs out it calls playTV again, preparing the current
     * stream afresh.
     */
    CountDownTimer countDownTimer;
    TvPlayingContract.Presenter presenter;
    private PlayerView simpleExoPlayerView;
    private ImageView imgPause;
    DefaultTimeBar timeBar;
    TimeBar.OnScrubListener scrubListener;
    LoadControl loadControl;
    private ExoPlayer player;
    private DefaultTrackSelector trackSelector;
    String type = "";
    String image = "";
    /**
     * Failover attempts since the last channel was set; onPlayerError compares it with
     * countLoading * totalServer, and setChanel resets it to 0.
     */
    int counRetry = 0;
    /**
     * Multiplier on totalServer for the retry budget: with 1 and three streams, three failovers
     * are tried before the channel is given up.
     */
    private int countLoading = 1;
    private ProgressBar progressBar;
    String noInternet;
    FrameLayout parent;
    Context mContext;
    TextView currentChannelName;
    TextView currentChannelNumber;
    TextView txtMovieName;
    RelativeLayout noSignal;
    RelativeLayout loadingScreen;
    Button btnTryAgain, btnSetting;
    TextView txtInputNumber;
    TextView tvNotifyError;
    LinearLayout fastContainer;
    AppCompatImageView imgFastControl;
    TextView tvFastTime;
    LinearLayout view_control_tv;
    TextView tvTileChannel;
    DataSource.Factory dataSourceFactory;
    TextView tvTimeScrubMove;
    TextView tvCatchupCurrent;
    TextView tvTime1;
    TextView tvTime2;
    TextView tvTime3;
    TextView tvTime4;
    TextView tvTime5;
    TextView tvTime6;
    TextView tvTime7;
    private String sub = "";
    int countBuffe = 0;
    List<Broadcast> broadcastList;
    /**
     * 43,200,000 ms is 12 hours: the span the time bar covers, and the distance either side of the
     * shifted clock that getBroadcast asks for.
     */
    long TIME_LINE = 43200000;
    /**
     * 7,200,000 ms is 2 hours between labels; six steps of it equal TIME_LINE, so the labels reach
     * back across the whole bar.
     */
    long TIME_PERIOD = 7200000;
    /**
     * Last position passed to customerTimeBar; scrub moves within 10 s of it are ignored.
     */
    private long positionCurrent = 0;
    SimpleDraweeView imageView2;
    /**
     * X and Y of the latest ACTION_DOWN on the player view, read by the double-click handler to
     * pick forward or rewind.
     */
    private float[] lastTouchDownXY = new float[2];
    final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
    /**
     * For parsing, a single "m" still accepts two-digit minutes, so broadcast times such as 05 or
     * 5 both parse.
     */
    final SimpleDateFormat broadcastTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:m:ss");
    /**
     * Source most recently built by playTV and handed to player.prepare.
     */
    private HlsMediaSource hlsMediaSource;
    TVPlayingClickListener listener;
    TvChannel currentTvChannel;
    /**
     * Number of streams of the current channel, the bound for currentServerPos in onPlayerError.
     */
    int totalServer;
    /**
     * Index into the current channel's stream list of the stream being played; reset to 0 by
     * setChanel and on wrap-around in onPlayerError.
     */
    int currentServerPos = 0;
    /**
     * Zero-based channel position; it is shown on screen as currentNumber + 1 and saved to
     * preferences when a stream becomes ready.
     */
    int currentNumber;

    /**
     * Reads the stream list's size and its first entry directly, so the channel passed in needs a
     * non-null, non-empty stream list. No views are touched here; they are bound later in
     * onCreateView.
     */
    public TvPlaying2Fragment(TvChannel currentTvChannel, int currentNumber, TVPlayingClickListener listener, TvPlayingContract.Presenter presenter) {
        Log.e("Channel Change1", new Gson().toJson(currentTvChannel));
        this.totalServer = currentTvChannel.getStreams().size();
        counRetry = 0;
        this.image = currentTvChannel.getImages();
        this.type = currentTvChannel.getStreams().get(0).getType();
        this.currentTvChannel = currentTvChannel;
        this.listener = listener;
        this.currentNumber = currentNumber;
        this.presenter=presenter;
    }

    /**
     * Assigned in onViewCreated, after onCreateView returns, so the double-click handler and
     * observers use it only once the view exists.
     */
    private TvPlayingViewModel viewModel;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = ViewModelProviders.of(requireActivity()).get(TvPlayingViewModel.class);
        initObserver();
    }

    /**
     * A two-character entry counts as complete: "12" is shown and hidden after 3000 ms. Any other
     * length is shown with a trailing underscore, so "1" becomes "1_" and stays visible. The
     * control strip is hidden while a number is being typed.
     */
    public void inputChannel(String channel) {
        view_control_tv.setVisibility(View.GONE);
        if (channel.length() == 2) {
            txtInputNumber.setVisibility(View.VISIBLE);
            txtInputNumber.setText(channel);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    txtInputNumber.setVisibility(View.GONE);
                }
            }, 3000);
        } else {
            txtInputNumber.setVisibility(View.VISIBLE);
            txtInputNumber.setText(channel + "_");
        }
    }


    /**
     * Subtracts the step and clamps at zero: position 3,000 with a 5,000 ms step seeks to 0.
     * customerTimeBar then moves the labels and program title to the new point, and the step
     * indicator is hidden 300 ms later.
     */
    private void setRewind(Integer valueRewind) {
        if (player == null) return;
        long currentPosition = player.getCurrentPosition();
        Log.e("binh", "current Pos : " + currentPosition);
        long newPos = currentPosition - valueRewind > 0 ? currentPosition - valueRewind : 0;
        player.seekTo(newPos);
        simpleExoPlayerView.showController();
        Log.e("binh", "setRewind to : " + newPos);
        customerTimeBar(newPos);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fastContainer.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * Adds the step and caps it at the player's duration: position 10,000 with 5,000 ms and
     * duration 12,000 seeks to 12,000. The labels are updated and the indicator is hidden as in
     * setRewind.
     */
    private void setFastForward(Integer valueForward) {
        long currentPosition = player.getCurrentPosition();
        Log.e("binh", "current Pos : " + currentPosition);
        Log.e("binh", "player duration : " + player.getDuration());
        long newPos = Math.min(currentPosition + valueForward, player.getDuration());
        player.seekTo(newPos);
        simpleExoPlayerView.showController();
        Log.e("binh", "setFastForward to : " + newPos);
        customerTimeBar(newPos);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fastContainer.setVisibility(View.GONE);
            }
        }, 300);
    }

    public void setInputNumberVisible(int visible) {
        txtInputNumber.setVisibility(visible);
    }

    /* choose current tvchannel */

    public void setChanel(TvChannel currentTvChannel, int currentNumber) {
        // Restarts the failover cycle on a new channel: it sets the stream index to 0 and the
        // retry budget to 0 before any stream is read. playTV and getBroadcast run only when the
        // first stream has a link. The program title is cleared so the previous channel's title
        // does not stay up while the new schedule loads. onPlayerError also calls this to replay
        // the same channel from its first stream.
        this.currentTvChannel = currentTvChannel;
        currentServerPos=0;
        simpleExoPlayerView.hideController();
        this.currentNumber = currentNumber;
        this.image = currentTvChannel.getImages();
        if (currentTvChannel.getStreams() != null && currentTvChannel.getStreams().size() > 0) {
            this.type = currentTvChannel.getStreams().get(0).getType();
        }
        counRetry = 0;
        if (this.currentTvChannel.getStreams() != null && this.currentTvChannel.getStreams().size() > 0 && this.currentTvChannel.getStreams().get(currentServerPos).getLink() != null) {
            totalServer = currentTvChannel.getStreams().size();
            playTV();
            getBroadcast();
        }
        if (tvCatchupCurrent != null) {
            tvCatchupCurrent.setText("");
        }
    }

    /**
     * Flips playWhenReady; the pause icon is visible only while playback is held. setFisrtTime
     * then redraws the time labels from the current clock.
     */
    public void onCenterClick() {
        if (player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(!player.getPlayWhenReady());
                imgPause.setVisibility(View.VISIBLE);
            } else {
                player.setPlayWhenReady(!player.getPlayWhenReady());
                imgPause.setVisibility(View.GONE);
            }
        }
        setFisrtTime();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the player, binds every view and starts the first stream. The steps are ordered:
        // the player and dataSourceFactory must exist, and the listener must be registered, before
        // playTV prepares a source.
        View rootView = inflater.inflate(R.layout.fragment_playing2, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        imgPause = rootView.findViewById(R.id.imgPause);
        noSignal = rootView.findViewById(R.id.nosignal);
        loadingScreen = rootView.findViewById(R.id.loadingScreen);
        btnTryAgain = rootView.findViewById(R.id.btnTryAgain);
        btnSetting = rootView.findViewById(R.id.btnSetting);
        parent = rootView.findViewById(R.id.parent);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("CheckOnClick", "View play");
                listener.onClickTvPlaying();
            }
        });
        tvTileChannel = rootView.findViewById(R.id.tvTileChannel);
        tvTileChannel.setText(currentTvChannel.getName());
        timeBar = rootView.findViewById(R.id.exo_progress);
        fastContainer = rootView.findViewById(R.id.fastContainer);
        imgFastControl = rootView.findViewById(R.id.imgFastControl);
        tvFastTime = rootView.findViewById(R.id.tvFastTime);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.restartApp(getActivity());
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            }
        });
        noInternet = getResources().getString(R.string.no_internet);
        trackSelector = new DefaultTrackSelector();
        // Buffers at least 300,000 ms (5 min) and at most 600,000 ms (10 min). It needs 2,500 ms
        // to start and 5,000 ms after a rebuffer. Target bytes are unset and time takes priority,
        // so the duration thresholds decide when loading stops.
        loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                .setBufferDurationsMs(300000, 600000, 2500, 5000)
                .setTargetBufferBytes(C.LENGTH_UNSET)
                .setPrioritizeTimeOverSizeThresholds(true)
                .createDefaultLoadControl();
        // Created before simpleExoPlayerView is bound, and attached to it a few steps later with
        // setPlayer.
        player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, loadControl);
        simpleExoPlayerView = rootView.findViewById(R.id.videoView);
        // Controller skip buttons move by 5 s in each direction.
        simpleExoPlayerView.setFastForwardIncrementMs(5 * 1000);
        simpleExoPlayerView.setRewindIncrementMs(5 * 1000);
        currentChannelNumber = rootView.findViewById(R.id.txtChannelNumber);
        currentChannelName = rootView.findViewById(R.id.txtChannelName);
        txtMovieName = rootView.findViewById(R.id.txtMovieName);
        txtMovieName.setText(currentTvChannel.getName());
        simpleExoPlayerView.setPlayer(player);
        txtInputNumber = rootView.findViewById(R.id.txtInputNumber);
        tvNotifyError = rootView.findViewById(R.id.tvNotifyError);
        tvTimeScrubMove = rootView.findViewById(R.id.tvTimeScrubMove);
        view_control_tv = rootView.findViewById(R.id.view_controltv);
        tvCatchupCurrent = rootView.findViewById(R.id.tvCatchupCurrent);
        tvTime1 = rootView.findViewById(R.id.tvTime1);
        tvTime2 = rootView.findViewById(R.id.tvTime2);
        tvTime3 = rootView.findViewById(R.id.tvTime3);
        tvTime4 = rootView.findViewById(R.id.tvTime4);
        tvTime5 = rootView.findViewById(R.id.tvTime5);
        tvTime6 = rootView.findViewById(R.id.tvTime6);
        tvTime7 = rootView.findViewById(R.id.tvTime7);
        mContext = getActivity().getApplicationContext();
        simpleExoPlayerView.setUseController(true);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The factory that playTV uses for every HLS source; it must be set before the first
        // playTV call below.
        dataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "Exo2"), bandwidthMeter);
        // Only records the touch point and returns false, so the click and double-click listener
        // still receives the gesture.
        simpleExoPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchDownXY[0] = e.getX();
                        lastTouchDownXY[1] = e.getY();
                        break;
                }
                return false;
            }
        });
        // A double tap on the right half of the screen width asks the ViewModel for a forward
        // step, and on the left half for a rewind. With width 1920, x = 960 counts as right
        // because of >=. The values come back through initObserver's observers.
        simpleExoPlayerView.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick() {
                Display display = requireActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                if (lastTouchDownXY[0] >= width / 2) {
                    viewModel.emitForwardValue();
                } else {
                    viewModel.emitRewindValue();
                }

            }

            @Override
            public void onSingleClick() {
                // A single tap resets the labels to now and hides the controller before passing
                // the tap to the host.
                setFisrtTime();
                simpleExoPlayerView.hideController();
                listener.onClickTvPlaying();
            }
        });
        loadingScreen.setOnClickListener(v -> {
            simpleExoPlayerView.hideController();
            listener.onClickTvPlaying();
        });
        // Tells the hosting activity to show its channel list if the controller is visible at this
        // point; this needs the host to be a TvPlayingActivity.
        if (simpleExoPlayerView.isControllerVisible()) {
            ((TvPlayingActivity) getActivity()).visableListChannel();
        }
        // Registered before playTV so the first buffering and ready states reach
        // onPlayerStateChanged.
        player.addListener(this);
        counRetry = 0;
        // Starts only when the first stream has a link. Playback is requested and the schedule
        // fetched either way, and setFisrtTime fills the labels before any schedule arrives.
        if (currentTvChannel.getStreams() != null && currentTvChannel.getStreams().size() > 0 && currentTvChannel.getStreams().get(currentServerPos).getLink() != null) {
            playTV();
        }
        player.setPlayWhenReady(true);
        getBroadcast();
        setFisrtTime();
        return rootView;
    }

    private void initObserver() {
        // A value of 0 is skipped, so an initial or reset 0 from the ViewModel causes no seek; any
        // other value is a step in milliseconds.
        viewModel.rewindData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer != 0) {
                    setRewind(integer);
                }
            }
        });
        viewModel.forwardData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer != 0) {
                    setFastForward(integer);
                }

            }
        });
        // Shows the step indicator in whole seconds by integer division: 5000 shows "- 5s", 7500
        // shows "- 7s".
        viewModel.rewindUI.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (fastContainer.getVisibility() == View.GONE) {
                    fastContainer.setVisibility(View.VISIBLE);
                }
                imgFastControl.setImageResource(R.drawable.ic_fast_rewind);
                int seconds = integer / 1000;
                tvFastTime.setText("- " + seconds + "s");
            }
        });
        // Same as the rewind indicator with a plus sign and the forward icon: 5000 shows "+ 5s".
        viewModel.forwardUI.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (fastContainer.getVisibility() == View.GONE) {
                    fastContainer.setVisibility(View.VISIBLE);
                }
                imgFastControl.setImageResource(R.drawable.ic_fast_forward);
                int seconds = integer / 1000;
                tvFastTime.setText("+ " + seconds + "s");
            }
        });
    }


    /**
     * Shows the channel number and name strip for 3000 ms after a stream becomes ready.
     */
    private void setControlTv() {
        view_control_tv.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view_control_tv.setVisibility(View.GONE);
            }
        }, 3000);
    }


    /**
     * Runs after a non-empty schedule arrives. It sets the scrub label to the clock shifted by
     * 7,200,000 ms. The catch-up title becomes the program of the last entry whose live list is
     * non-empty, because the loop does not stop at the first match.
     */
    private void setTimeBar() {
        tvTimeScrubMove.setText(hourMinuteFormat.format(new Date(Calendar.getInstance().getTimeInMillis() + 7200000)));
        if (broadcastList != null) {
            for (Broadcast b : broadcastList) {
                if (b.getLive() != null && b.getLive().size() > 0) {
                    tvCatchupCurrent.setText(b.getProgram());
                }
            }
        }
        // Called after each successful broadcast fetch; each call replaces the listener it
        // registered on the time bar before.
        timeBar.removeListener(scrubListener);
        timeBar.addListener(scrubListener = new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                // Moves closer than 10 s to the last handled position are ignored. With
                // positionCurrent 60,000, a move to 65,000 is skipped and a move to 75,000 is
                // applied.
                if (Math.abs(position - positionCurrent) > 10 * 1000) {
                    customerTimeBar(position);
                }
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                Log.e("timeBar", "onScrubStop    pos:" + position);
                customerTimeBar(position);
            }
        });

    }

    /**
     * Fills the seven labels from a clock shifted forward by 7,200,000 ms, stepping back 2 hours
     * each. By argument position, tvTime1..tvTime7 get -12h, -10h, -6h, -4h, now, -8h and -2h.
     */
    private void setFisrtTime() {
        long timeCurrent = Calendar.getInstance().getTimeInMillis() + 7200000;
        Date date1 = new Date(timeCurrent - TIME_PERIOD * 1);
        Date date2 = new Date(timeCurrent - TIME_PERIOD * 2);
        Date date3 = new Date(timeCurrent - TIME_PERIOD * 3);
        Date date4 = new Date(timeCurrent - TIME_PERIOD * 4);
        Date date5 = new Date(timeCurrent - TIME_PERIOD * 5);
        Date date6 = new Date(timeCurrent - TIME_PERIOD * 6);
        setPeriodTime(date6, date5, date3, date2, new Date(timeCurrent), date4, date1);
    }

    /**
     * Maps a bar position to a clock time as shifted now - (TIME_LINE - pos). Position 43,200,000
     * is the shifted now, position 0 is 12 hours earlier, and 36,000,000 is 2 hours earlier. It
     * then redraws the labels, shows that time and looks up the program airing then.
     */
    private void customerTimeBar(long pos) {
        positionCurrent = pos;
        long timeCurrent = Calendar.getInstance().getTimeInMillis() + 7200000;
        long timeRemaining = TIME_LINE - pos;
        Date date1 = new Date(timeCurrent - TIME_PERIOD * 1);
        Date date2 = new Date(timeCurrent - TIME_PERIOD * 2);
        Date date3 = new Date(timeCurrent - TIME_PERIOD * 3);
        Date date4 = new Date(timeCurrent - TIME_PERIOD * 4);
        Date date5 = new Date(timeCurrent - TIME_PERIOD * 5);
        Date date6 = new Date(timeCurrent - TIME_PERIOD * 6);
        Date dateCurrent = new Date(timeCurrent);
        Date dateNewCurrent = new Date(timeCurrent - timeRemaining);
        setPeriodTime(date6, date5, date3, date2, dateCurrent, date4, date1);
        String time = getTimeToString(dateNewCurrent);
        tvTimeScrubMove.setText(hourMinuteFormat.format(new Date(timeCurrent - timeRemaining)));
        Log.e("timeBar", "onScrubMove   pos:" + pos + "   time:" + time + "/" + timeCurrent);
        Log.e("timeBar", "onScrubMove   timeCurrent:" + timeCurrent + "   timeNewCurrent:" + (timeCurrent - timeRemaining));
        if (broadcastList == null) return;
        // Sets the title from each entry whose start..end range includes the mapped time, so with
        // overlaps the last match wins. If nothing matches, the previous title stays. An entry
        // that fails to parse is skipped through the catch.
        for (Broadcast b : broadcastList) {
            try {
                long start = broadcastTimeFormat.parse(b.getStartTime()).getTime();
                long end = broadcastTimeFormat.parse(b.getEndTime()).getTime();
                Log.e("TimeBroadcast start:", start + "end:" + end + "    DateTime:" + (timeCurrent - timeRemaining));
                if (start <= (timeCurrent - timeRemaining) && (timeCurrent - timeRemaining) <= end) {
                    tvCatchupCurrent.setText(b.getProgram());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pure positional mapping: the n-th argument goes to tvTime n, so callers choose the order of
     * the labels.
     */
    private void setPeriodTime(Date date1, Date date2, Date date3, Date date4, Date date5, Date date6, Date date7) {
        tvTime1.setText(getTimeToString(date1));
        tvTime2.setText(getTimeToString(date2));
        tvTime3.setText(getTimeToString(date3));
        tvTime4.setText(getTimeToString(date4));
        tvTime5.setText(getTimeToString(date5));
        tvTime6.setText(getTimeToString(date6));
        tvTime7.setText(getTimeToString(date7));
    }

    /**
     * Drops the first 11 characters ("yyyy-MM-dd " including the space) and returns the remaining
     * HH:mm part.
     */
    private String getTimeToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String timeText = sdf.format(date);
        return timeText.substring(11);
    }


    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // ENDED and IDLE change nothing here; failures reach onPlayerError instead.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                if (loadingScreen != null) {
                    loadingScreen.setVisibility(View.VISIBLE);
                }
                if (noSignal != null) {
                    noSignal.setVisibility(View.GONE);
                }
                // countBuffe (the number of playTV calls) is only logged: buffering never prepares
                // the stream again, so a seek's own buffering keeps the seek on every channel.
                Log.e("CountBuffer", countBuffe + "");
                break;
            case Player.STATE_ENDED:
                break;
            case Player.STATE_IDLE:
                break;
            case Player.STATE_READY:
                if(Tools.isInternetAvailable()){
                    // The play log names the stream at currentServerPos, the one that actually
                    // came up after any failover, and is sent only when a connection is available.
                    LogModel logModel = new LogModel(Constant.LOG_CHANNEL_PLAY,Common.getBoxId(),String.valueOf(currentTvChannel.getStreams().get(currentServerPos).getId()));
                    presenter.writeLog(logModel);
                }
                // Saves the channel as Gson JSON together with its number each time the player
                // reaches ready, so the last channel that played is what is stored.
                SharedPreferences pref = getContext().getSharedPreferences(Constant.SHARE_PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                String json = new Gson().toJson(currentTvChannel);
                edit.putString(Constant.LAST_CHANNEL, json);
                edit.putInt(Constant.LAST_CHANNEL_NUMBER,currentNumber);
                edit.apply();
                // The overlay is hidden after 100 ms. The displayed number is currentNumber + 1,
                // so index 0 shows as "1", and the number box shows for 3 s.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingScreen.setVisibility(View.GONE);
                        noSignal.setVisibility(View.GONE);
                        // A notice about a failed stream stays until a stream plays.
                        tvNotifyError.setText("");
                        String number = String.valueOf(currentNumber + 1);
                        currentChannelNumber.setText(number);
                        currentChannelName.setText(currentTvChannel.getName());
                        txtMovieName.setText(currentTvChannel.getName());
                        setControlTv();
                    }
                }, 100);

                break;
            default:
                break;
        }
    }

    private Bitmap getImageBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            Log.e("TAG", "Error getting bitmap", e);
        }
        return bm;
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * With a connection, each failure logs the stream and moves on to the next stream, wrapping to
     * 0, until the budget countLoading * totalServer is spent. It then replays the channel from
     * stream 0 and asks the activity to move to the next channel. Without a connection, it only
     * shows the overlay and the no-internet notice and does not retry.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (Tools.isInternetAvailable()) {
            LogModel logModel = new LogModel(Constant.LOG_CHANNEL_DIE_ONE,Common.getBoxId(),String.valueOf(currentTvChannel.getStreams().get(currentServerPos).getId()));
            presenter.writeLog(logModel);
            Log.e("binh","onPlayerError " + currentServerPos + " " + counRetry + "/" + totalServer);
            tvNotifyError.setVisibility(View.VISIBLE);
            // Trace with three streams starting at 0. Failures 1 and 2 move to streams 1 and 2.
            // Failure 3 wraps to stream 0 with counRetry at 3. Failure 4 fails 3 < 3 and gives the
            // channel up.
            if (counRetry < countLoading * totalServer) {
                counRetry++;
                if (currentServerPos + 1 < totalServer) {
                    // The type is read before the index advances, so the notice names the stream
                    // that just failed, not the one about to be tried.
                    sub = currentTvChannel.getStreams().get(currentServerPos).getType();
                    currentServerPos++;
                    tvNotifyError.setText(getResources().getString(R.string.error_source_load_channel, sub));
                    Log.e("binh", "Retry count =  " + counRetry + "/" + sub);
                    if (currentTvChannel.getStreams().get(currentServerPos) != null) {
                        playTV();
                    }
                } else {
                    currentServerPos = 0;
                    playTV();
                }
            } else {
                if (Tools.isInternetAvailable()) {
                    LogModel logModel2 = new LogModel(Constant.LOG_CHANNEL_DIE_ALL,Common.getBoxId(),String.valueOf(currentTvChannel.getStreams().get(currentServerPos).getId()));
                    presenter.writeLog(logModel2);
                }
                // When the current channel is the activity's last one, the number wraps to 0
                // before setChanel and theNextChanel run.
                if (currentNumber == (((TvPlayingActivity) getActivity()).channels.size() - 1)) {
                    currentNumber = 0;
                }
                Log.e("binh", "Change channel " + currentNumber);
                // setChanel resets currentServerPos and counRetry, so the budget is full again if
                // this channel is shown once more.
                setChanel(currentTvChannel, currentNumber);
                ((TvPlayingActivity) getActivity()).theNextChanel();
            }
        } else {
            // The loading overlay stays up with the no-internet text; nothing is prepared again
            // from here.
            loadingScreen.setVisibility(View.VISIBLE);
            tvNotifyError.setVisibility(View.VISIBLE);
            tvNotifyError.setText(noInternet);
        }

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }



    @Override
    public void onPause() {
        // Only holds playback; the player and its prepared source stay, and onResume sets
        // playWhenReady back to true.
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The two-hour timer would otherwise prepare the released player.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        player.release();
    }

    /**
     * Starts playback of the stream at currentServerPos and rearms the refresh timer. The timer
     * runs 1000*60*60*2 + 200000 = 7,400,000 ms with a 60,000 ms tick; onFinish calls this method
     * again, which prepares the same stream index.
     */
    public void playTV() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countBuffe++;
        countDownTimer = new CountDownTimer(1000 * 60 * 60 * 2 + 200000, 60000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("CountDownTimer", "onTick");
            }

            @Override
            public void onFinish() {
                Log.e("CountDownTimer", "onFinish");
                playTV();
            }
        };
        countDownTimer.start();
        // Chunkless preparation lets ExoPlayer prepare from playlist data without first
        // downloading media segments. The link must be non-null, since it is parsed directly.
        this.hlsMediaSource = new HlsMediaSource.Factory(this.dataSourceFactory)
                .setAllowChunklessPreparation(true)
                .createMediaSource(Uri.parse(currentTvChannel.getStreams().get(currentServerPos).getLink()));
        // sub and type are refreshed from the stream now playing, so later error notices and state
        // start from it.
        sub = currentTvChannel.getStreams().get(currentServerPos).getType();
        Log.e("Channe current ", sub);
        type = currentTvChannel.getStreams().get(currentServerPos).getType();
        simpleExoPlayerView.setPlayer(player);
        tvTileChannel.setText(currentTvChannel.getName());
        // Uses views bound in onCreateView (tvTileChannel, simpleExoPlayerView), so
        // it must not run before them.
        player.prepare(hlsMediaSource);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Requests the current channel's schedule for a 24-hour window around a clock shifted by
     * 7,200,000 ms, 12 hours each side, formatted "yyyy-MM-dd HH:mm:ss". The reply is handled
     * asynchronously and replaces broadcastList, and setTimeBar runs only for a non-empty list.
     */
    private void getBroadcast() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeCurrent = Calendar.getInstance().getTimeInMillis() + 7200000;
        String start = dateFormat.format(new Date(timeCurrent - TIME_LINE));
        String end = dateFormat.format(new Date(timeCurrent + TIME_LINE));
        Log.e("getBroadcast", start + "/" + end);
        NetworkBuilder.getNetworkService().getBroadcastCustom(Common.getHeaders(), String.valueOf(currentTvChannel.getId()), start, end)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            // Expects data.broads as a JSON array; an empty array still replaces
                            // broadcastList, so customerTimeBar then finds no program.
                            JsonArray array = response.body().get("data").getAsJsonObject().get("broads").getAsJsonArray();
                            Gson gson = new Gson();
                            broadcastList = gson.fromJson(array, new TypeToken<List<Broadcast>>() {
                            }.getType());
                            if (broadcastList != null && broadcastList.size() > 0) {
                                setTimeBar();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A failed request is only logged; broadcastList keeps whatever it held
                        // before.
                        Log.d("onFailure", t.getMessage() + "");
                    }
                });
    }


    /**
     * Implemented by the host; it receives taps on the parent layout, single taps on the player
     * view and taps on the loading screen.
     */
    interface TVPlayingClickListener {
        void onClickTvPlaying();
    }
}
