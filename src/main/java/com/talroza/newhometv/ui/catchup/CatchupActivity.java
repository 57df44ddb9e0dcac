/*
 * Shows a program guide for one channel, with a vertical list of dates on the left and the
 * broadcasts for the chosen date on the right. A CatchupPresenter fetches each schedule and calls
 * back into onBroadcastScheduleReponse. The is_catchup extra picks catch-up mode, which lists
 * today and the 29 days before it and lets a row start playback; otherwise the next seven days are
 * listed. Date clicks are debounced through a Handler before a fetch, and custom layout managers
 * on both lists steer D-pad focus. Downloads go through CatchupViewModel, whose results reach a
 * LiveData observer that onCreate registers.
 */
package com.talroza.newhometv.ui.catchup;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.talroza.newhometv.Constant;
import com.talroza.newhometv.R;
import com.talroza.newhometv.base.BaseActivity;
import com.talroza.newhometv.data.model.Broadcast;
import com.talroza.newhometv.data.model.DownloadFileModel;
import com.talroza.newhometv.data.model.DownloadStatus;
import com.talroza.newhometv.data.model.TvChannel;
import com.talroza.newhometv.ui.CatchupPlaying.CatchupPlayingActivity;
import com.talroza.newhometv.ui.catchup.adapter.ChannelRecyclerAdapter;
import com.talroza.newhometv.ui.catchup.adapter.DateRecyclerAdapter;
import com.talroza.newhometv.ui.catchup.adapter.ScheduleRecyclerAdapter;
import com.talroza.newhometv.util.Tools;
import com.talroza.newhometv.util.Utils;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the presenter's view and as the listener for all three adapters, so every date click,
 * channel pick and schedule row action lands in this one object.
 */
public class CatchupActivity extends BaseActivity implements DateRecyclerAdapter.DateSelectionListener, ChannelRecyclerAdapter.ChannelSelectionListener, CatchupContract.View, ScheduleRecyclerAdapter.OnScheduleItemClick {

    RecyclerView recyclerDate;
    RecyclerView recyclerSchedule;
    SwipeRefreshLayout refreshLayout;

    TextView txtDate;
    TextView txtChannel;

    CatchupContract.Presenter presenter;
    DateRecyclerAdapter dateRecyclerAdapter;
    ScheduleRecyclerAdapter scheduleRecyclerAdapter;
    /**
     * Channel id from the id_channel extra; every schedule request sends it, including the one
     * made on a channel pick.
     */
    String channel_id = "";
    private boolean dateSelected = false;
    /**
     * Picks the date range, flags the schedule adapter, and gates row playback in
     * onScheduleItemClicked.
     */
    boolean isCatchup = false;

    /**
     * The pending debounced fetch; each date click cancels the previous runnable before posting a
     * new one.
     */
    Handler handler;
    Runnable runnable;

    /**
     * The last date fetched through a click, as yyyy-MM-dd. It stays null after the first load in
     * onCreate, so clicking the first date still triggers a fetch.
     */
    String currentDate;

    TvChannel currentChannel;

    private CatchupViewModel viewModel;
    /**
     * The list behind the current schedule adapter; download clicks index into it by adapter
     * position.
     */
    private List<Broadcast> listBroastCast;

    private List<Broadcast> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.updateLanguageCurrent(this);
        setContentView(R.layout.activity_catchup);

        // The view model must exist before initObserver runs, because the observer is attached to
        // its LiveData and bound to this activity's lifecycle.
        this.viewModel = ViewModelProviders.of(this).get(CatchupViewModel.class);
        initObserver();

        channel_id = getIntent().getStringExtra("id_channel");
        isCatchup = getIntent().getBooleanExtra("is_catchup", false);
        presenter = new CatchupPresenter(this);
        // Requests immersive full screen with the status and navigation bars hidden.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        recyclerDate = findViewById(R.id.recyclerDate);
        recyclerSchedule = findViewById(R.id.recyclerSchedule);

        refreshLayout = findViewById(R.id.refreshLayout);

        txtDate = findViewById(R.id.txtDate);
        txtChannel = findViewById(R.id.txtChannel);
        // The presenter is sent dates in this form; the header text uses dd/MM/yyyy instead.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        // The first load asks for entry 0 of the chosen range: today in catch-up mode, tomorrow
        // otherwise. It does not set currentDate.
        if (isCatchup) {
            sizeDate = presenter.getLast30Days().size();
            dateRecyclerAdapter = new DateRecyclerAdapter(this, presenter.getLast30Days(), this, getCurrentLocale());
            presenter.getBroadcastSchedule(channel_id, format.format(presenter.getLast30Days().get(0)));

        } else {
            sizeDate = presenter.getNext7Days().size();
            dateRecyclerAdapter = new DateRecyclerAdapter(this, presenter.getNext7Days(), this, getCurrentLocale());
            presenter.getBroadcastSchedule(channel_id, format.format(presenter.getNext7Days().get(0)));

        }
        // Handles D-pad moves at the list edges so focus scrolls one row at a time or jumps to the
        // schedule, instead of leaving the list by the default focus search.
        recyclerDate.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public View onInterceptFocusSearch(View focused, int direction) {
                try {
                    //Xử lý khi đang ở vị trí cuối cùng trong recyclerView mà bấm xuống
                    if (direction == View.FOCUS_DOWN) {
                        //nếu đang ở vị trí cuối cùng thì giữ nguyên vị trí
                        if (dateRecyclerAdapter.currentPostFocused == presenter.getLast30Days().size() - 1) {
                            return focused;
                        }
                        // Example: rows 0 to 5 are visible and row 5 has focus; down scrolls to
                        // row 6 and focuses it after the layout pass. Returning focused stops the
                        // default search from also moving focus.
                        int lastVisiblePosition = findLastVisibleItemPosition();
                        //nếu đang ở cuối và vẫn còn item tiếp theo thì cuộn recyclerView đến vị trí tiếp theo
                        if ((dateRecyclerAdapter.currentPostFocused == lastVisiblePosition) && (lastVisiblePosition < presenter.getLast30Days().size() - 1)) {

                            scrollRecycleView(recyclerDate, lastVisiblePosition + 1);
                            return focused;
                        }
                    }

                    //Xử lý khi đang ở vị trí đầu tiên trong recyclerView mà bấm lên
                    if (direction == View.FOCUS_UP) {
                        //nếu đang ở vị trí đầu tiên thì giữ nguyên vị trí
                        if (dateRecyclerAdapter.currentPostFocused == 0) {
                            return focused;
                        }
                        int firstVisiblePosition = findFirstVisibleItemPosition();
                        //nếu đang ở đầu và vẫn còn vị trí trước đó thì cuộn recyclerView lên vị trí trước đó
                        if ((dateRecyclerAdapter.currentPostFocused == firstVisiblePosition) && (firstVisiblePosition > 0)) {

                            scrollRecycleView(recyclerDate, firstVisiblePosition - 1);
                            return focused;
                        }
                    }

                    // Moving right hands focus to the first visible schedule item
                    if (direction == View.FOCUS_RIGHT) {
                        // With no schedule rows there is nothing to move to, so focus stays on the
                        // date.
                        if (scheduleRecyclerAdapter.getItemCount() == 0) return focused;
                        // Stores the date position so that a left press in the schedule can return
                        // to it.
                        postCurrentGroup = dateRecyclerAdapter.getPosCurrent();
                        ifRight = true;
                        // The 50 ms delay lets the schedule list settle before its first visible
                        // row is looked up; a row that is not laid out yields a null holder and no
                        // focus change.
                        recyclerSchedule.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int firstVisiblePosition = ((LinearLayoutManager) recyclerSchedule.getLayoutManager()).findFirstVisibleItemPosition();
                                RecyclerView.ViewHolder holder = recyclerSchedule.findViewHolderForAdapterPosition(firstVisiblePosition);
                                if (holder != null)
                                    holder.itemView.requestFocus();
                            }
                        }, 50);
                        return focused;

                    }
                } catch (Exception e) {
                    Log.e("onInterceptFocusSearch", e.getMessage());
                    e.printStackTrace();
                }
                return super.onInterceptFocusSearch(focused, direction);
            }
        });
        recyclerDate.setAdapter(dateRecyclerAdapter);
        recyclerDate.scrollToPosition(0);
        // Focus goes to the first date once a layout pass has created its holder; setFocus tells
        // the adapter which view holds focus.
        recyclerDate.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = recyclerDate.findViewHolderForAdapterPosition(0);
                Log.d("tvdev", "current holder : " + holder);
                if (holder != null) {
                    holder.itemView.requestFocus();
                    dateRecyclerAdapter.setFocus(holder.itemView);
                }
            }
        }, 50);
        recyclerDate.addItemDecoration(new DividerItemDecoration(recyclerDate.getContext(), DividerItemDecoration.VERTICAL));

        dateRecyclerAdapter.notifyDataSetChanged();

        recyclerSchedule.addItemDecoration(new DividerItemDecoration(recyclerDate.getContext(), DividerItemDecoration.VERTICAL));


    }


    /**
     * Scrolls a list to pos and, 50 ms later, focuses the row there if it has been laid out. Only
     * date, channel and schedule holders are focused; other holder types and a null holder are
     * ignored.
     */
    private void scrollRecycleView(RecyclerView recyclerView, int pos) {

        recyclerView.scrollToPosition(pos);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pos);
                Log.d("tvdev", "current holder : " + holder);
                if (holder != null && holder instanceof ChannelRecyclerAdapter.ChannelViewHolder) {
                    holder.itemView.requestFocus();

                }
                if (holder != null && holder instanceof DateRecyclerAdapter.DateViewHolder) {
                    holder.itemView.requestFocus();
                }
                if (holder != null && holder instanceof ScheduleRecyclerAdapter.ScheduleViewHolder) {
                    holder.itemView.requestFocus();
                }
            }
        }, 50);


    }

    /**
     * Maps the stored language code to a Locale for date labels: en, ja and ko get fixed locales,
     * and any other code falls back to the device default.
     */
    private Locale getCurrentLocale() {
        SharedPreferences share_pref = getSharedPreferences(Constant.SHARE_PREF_NAME, MODE_PRIVATE);
        String lang = share_pref.getString(Constant.LANGUAGE_CODE, null);
        Log.e("LanguageCatchup", "=" + lang);
        Locale locale = null;
        if (lang.equals("en")) {
            locale = Locale.ENGLISH;
        } else if (lang.equals("ja")) {
            locale = Locale.JAPANESE;
        } else if (lang.equals("ko")) {
            locale = Locale.KOREA;
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    int sizeDate = 0;

    @Override
    public void onDateClicked(Date date) {

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        txtDate.setText(format.format(date));
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        String sDate = format2.format(date);

        Log.e("onDateClicked", currentDate + "/" + sDate);
        if (Tools.isInternetAvailable() == true) {

            // Cancels a fetch still waiting from an earlier click so that only the newest date is
            // loaded.
            if (runnable != null && handler != null) {

                handler.removeCallbacks(runnable);
            }

            runnable = new Runnable() {
                @Override
                public void run() {
                    // Reselecting the date already loaded does nothing, which avoids a duplicate
                    // request.
                    if (sDate.equals(currentDate)) return;

                    currentDate = sDate;
                    // Shows the spinner and empties the old rows while the new request runs;
                    // onBroadcastScheduleReponse stops the spinner.
                    refreshLayout.setRefreshing(true);
                    if (scheduleRecyclerAdapter != null) {
                        scheduleRecyclerAdapter.clear();
                    }
                    presenter.getBroadcastSchedule(channel_id, currentDate);

                }
            };
            // A fresh Handler on the calling thread's looper replaces the old one; cancellation
            // above always uses the handler paired with the runnable.
            handler = new Handler();
            handler.postDelayed(runnable, 300);

        } else {
            // Without a connection no fetch is queued and a dialog is shown instead.
            showDialog(getResources().getString(R.string.no_internet));
        }

    }

    @Override
    public void onChannelSelected(TvChannel channel) {

        txtChannel.setText(channel.getName());
        currentChannel = channel;
        if (currentDate != null && currentDate.length() > 0) {
            if (Tools.isInternetAvailable() == true) {
                presenter.getBroadcastSchedule(channel_id, currentDate);
            } else {
                showDialog(getResources().getString(R.string.no_internet));
            }
        }
    }

    @Override
    public void onListChanelResponse(List<TvChannel> list) {
    }

    /**
     * A null list means the request failed: the refresh indicator stops and the current rows are
     * left as they are. Each response gets a new layout manager and adapter, and the interceptor
     * below bounds focus by this list's size.
     */
    @Override
    public void onBroadcastScheduleReponse(List<Broadcast> list) {
        refreshLayout.setRefreshing(false);
        if (list == null) {
            return;
        }
        this.listBroastCast = list;
        recyclerSchedule.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public View onInterceptFocusSearch(View focused, int direction) {
                try {
                    //Xử lý khi đang ở vị trí cuối cùng trong recyclerView mà bấm xuống
                    if (direction == View.FOCUS_DOWN) {
                        //nếu đang ở vị trí cuối cùng thì giữ nguyên vị trí
                        if (scheduleRecyclerAdapter.currentPostFocused == list.size() - 1) {
                            return focused;
                        }
                        int lastVisiblePosition = findLastVisibleItemPosition();
                        //nếu đang ở cuối và vẫn còn item tiếp theo thì cuộn recyclerView đến vị trí tiếp theo
                        if ((scheduleRecyclerAdapter.currentPostFocused == lastVisiblePosition) && (lastVisiblePosition < list.size() - 1)) {

                            // The same one-row scrolling as in the date list, used when focus sits
                            // on the last visible row and more rows follow.
                            scrollRecycleView(recyclerSchedule, lastVisiblePosition + 1);
                            return focused;
                        }
                    }

                    //Xử lý khi đang ở vị trí đầu tiên trong recyclerView mà bấm lên
                    if (direction == View.FOCUS_UP) {
                        //nếu đang ở vị trí đầu tiên thì giữ nguyên vị trí
                        if (scheduleRecyclerAdapter.currentPostFocused == 0) {
                            return focused;
                        }
                        int firstVisiblePosition = findFirstVisibleItemPosition();
                        //nếu đang ở đầu và vẫn còn vị trí trước đó thì cuộn recyclerView lên vị trí trước đó
                        if ((scheduleRecyclerAdapter.currentPostFocused == firstVisiblePosition) && (firstVisiblePosition > 0)) {

                            scrollRecycleView(recyclerSchedule, firstVisiblePosition - 1);
                            return focused;
                        }
                    }


                    // Moving left returns to the previously selected date
                    if (direction == View.FOCUS_LEFT) {
                        // Only a focused row, a LinearLayout, sends focus back to the dates.
                        // postCurrentGroup starts at 1000 and holds the date position saved by the
                        // last right move.
                        if (focused instanceof LinearLayout) {
                            recyclerDate.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            ifRight = false;
                            recyclerDate.scrollToPosition(postCurrentGroup);
                            dateRecyclerAdapter.setPosCurrent(postCurrentGroup);
                            return focused;
                        }

                    }
                } catch (Exception e) {
                    Log.e("onInterceptFocusSearch", e.getMessage());
                    e.printStackTrace();
                }
                return super.onInterceptFocusSearch(focused, direction);
            }
        });

        // Every response gets a new adapter, so focus tracking through currentPostFocused starts
        // fresh for each schedule.
        scheduleRecyclerAdapter = new ScheduleRecyclerAdapter(list, this, this);
        scheduleRecyclerAdapter.setCatchup(isCatchup);
        recyclerSchedule.setAdapter(scheduleRecyclerAdapter);

    }

    private boolean ifRight = false;
    /**
     * Date position saved on a right move, used to restore the date list on a left move.
     */
    private int postCurrentGroup = 1000;

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onScheduleItemClicked(Broadcast broadcast) {
        if (!isCatchup) return;
        if (broadcast.getLink() != null) {
            Gson gson = new Gson();
            String data = gson.toJson(broadcast);

            Intent intent = new Intent(this.getApplicationContext(), CatchupPlayingActivity.class);
            intent.putExtra(Constant.CATCH, data);
            startActivity(intent);

        } else {
            Toast.makeText(getApplicationContext(), "No Data", Toast.LENGTH_LONG).show();

        }


    }

    @Override
    public void onScheduleDownloadClicked(final Broadcast broadcast, final int pos) {
        Log.e("tvdev", broadcast.toString());

        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            String link = broadcast.getLink();
                            if (link == null || link.isEmpty())
                                return;

                            // Every m3u8 in the link becomes mp4; for example, a link ending in
                            // show.m3u8 is requested as show.mp4.
                            String url = link.replaceAll("m3u8", "mp4");
                            Toasty.info(getApplicationContext(), "Starting download video " + broadcast.getProgram()).show();

                            // The row is marked DOWNLOADING and redrawn at once. Its index in
                            // downloads, size minus one right after the add, is the position the
                            // view model reports back.
                            listBroastCast.get(pos).setDownloadStatus(DownloadStatus.DOWNLOADING);
                            downloads.add(listBroastCast.get(pos));
                            scheduleRecyclerAdapter.notifyItemChanged(pos);
                            viewModel.downloadCatchupVideo(getApplicationContext(), url, broadcast.getProgram(), downloads.size() - 1);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                    }
                }).check();
    }

    /**
     * The rows whose downloads were started, in order; the view model reports each result under
     * its index here, so it reaches that row even after another date has been picked.
     */
    private final List<Broadcast> downloads = new ArrayList<>();

    /**
     * DOWNLOADED counts as success and any other status as failure. The schedule shown is redrawn,
     * whichever date it is for.
     */
    private void initObserver() {
        this.viewModel.downloadFileData.observe(this, new Observer<DownloadFileModel>() {
            @Override
            public void onChanged(DownloadFileModel downloadFileModel) {
                // The reported position indexes downloads, not the visible list, so the status
                // update reaches the row whose download started even after the schedule has been
                // replaced.
                Broadcast item = downloads.get(downloadFileModel.getPos());
                if (downloadFileModel.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
                    Toasty.success(getApplicationContext(), "Download Success").show();
                    Toast.makeText(getApplicationContext(), "Download Success", Toast.LENGTH_LONG).show();

                    item.setDownloadStatus(downloadFileModel.getDownloadStatus());

                    // The whole adapter is redrawn because the updated row may not sit at any
                    // known position in the current list.
                    scheduleRecyclerAdapter.notifyDataSetChanged();
                } else {
                    item.setDownloadStatus(downloadFileModel.getDownloadStatus());
                    scheduleRecyclerAdapter.notifyDataSetChanged();
                    Toasty.error(getApplicationContext(), "Download failed").show();
                    Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
