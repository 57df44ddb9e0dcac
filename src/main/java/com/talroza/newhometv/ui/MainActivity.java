/*
 * Shows a TV channel browser with a category list on the left and that category's channels on the
 * right, driven by D-pad focus, along with a subscription expiry countdown and an in-app update
 * path. onCreate binds the views and calls initView, which asks the presenter for an update check,
 * the categories and the box info. The presenter answers through the MainContract.View callbacks.
 * onListCategory stores the categories and only then requests the channels, and
 * onListChanelResponse files each channel under its first category. The two lists hand focus to
 * each other through overridden onInterceptFocusSearch methods that share postCurrentGroup and
 * ifRight. A connectivity receiver, registered in onCreate and removed in onDestroy, shows a
 * loading overlay while offline and restarts the screen when the connection returns to a screen
 * that never loaded.
 */
package com.talroza.newhometv.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talroza.newhometv.BuildConfig;
import com.talroza.newhometv.Constant;
import com.talroza.newhometv.R;
import com.talroza.newhometv.base.BaseActivity;
import com.talroza.newhometv.common.Common;
import com.talroza.newhometv.data.model.App;
import com.talroza.newhometv.data.model.Box;
import com.talroza.newhometv.data.model.Category;
import com.talroza.newhometv.data.model.TvChannel;
import com.talroza.newhometv.data.network.NetworkStateReceiver;
import com.talroza.newhometv.ui.catchup.CatchupActivity;
import com.talroza.newhometv.ui.main.MainContract;
import com.talroza.newhometv.ui.main.MainPresenter;
import com.talroza.newhometv.ui.main.adapter.ChannelRecyclerAdapter;
import com.talroza.newhometv.ui.main.adapter.GroupChannelAdapter;
import com.talroza.newhometv.ui.tvplaying.TvPlayingActivity;
import com.talroza.newhometv.util.Tools;
import com.talroza.newhometv.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the presenter's view and also as the listener for both adapters and the network
 * receiver, so every data, selection and connectivity callback lands on this activity.
 */
public class MainActivity extends BaseActivity implements MainContract.View, ChannelRecyclerAdapter.ChannelSelectionListener,
        GroupChannelAdapter.GroupChannelListioner, NetworkStateReceiver.NetworkStateReceiverListener {
    /**
     * Created in initView, before any presenter request is made.
     */
    MainContract.Presenter presenter;
    ChannelRecyclerAdapter channelRecyclerAdapter;

    @BindView(R.id.recycleSelectChannel)
    RecyclerView recycleSelectChannel;
    /**
     * The list the channel-list focus guard in initView measures against. onListChanelResponse
     * replaces it with the whole response, and onGroupChannelSelected replaces it with one
     * category's channels.
     */
    List<TvChannel> listChannelCurrent = new ArrayList<>();
    GroupChannelAdapter groupChannelAdapter;
    /**
     * Group position saved when focus moves right into the channels and restored when focus moves
     * back left. It holds 1000 until the first move right.
     */
    private int postCurrentGroup = 1000;
    @BindView(R.id.rvGroudChannel)
    RecyclerView rvGroudChannel;

    @BindView(R.id.tvDateTime)
    TextView tvDateTime;

    List<Category> listGroup = new ArrayList<>();
    /**
     * Set true when focus moves into the channel list and false when it returns to the groups.
     */
    private boolean ifRight = false;
    /**
     * True only if the internet was reachable at onCreate. networkAvailable acts only while this
     * is false, and networkUnavailable clears it, so the first available event after an offline
     * start or after any drop is handled.
     */
    private boolean networkCheking = false;

    /**
     * Chooses between a silent su install and the system installer. initView overwrites it from
     * Utils.isDeviceRooted.
     */
    private boolean isDeviceRooted = true;

    @BindView(R.id.loading)
    ConstraintLayout loading;

    private NetworkStateReceiver networkStateReceiver;

    /**
     * Last category applied to the channel list, so that selecting the same category again does
     * not reset the adapter.
     */
    Category categoryCurrent;
    /**
     * One-shot gate: only the first channel selection starts playback until onStart or onRestart
     * reopens it.
     */
    boolean channelSelected = true;

    /**
     * handler and runnable together debounce group selection in onGroupChannelSelected.
     */
    Handler handler;
    Runnable runnable;
    long timeDisconectInternet = 0;
    /**
     * 1000 * 60 * 5 = 300,000 ms, which is five minutes.
     */
    long timeReload = 1000 * 60 * 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Hide the nav bar and status bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        ButterKnife.bind(this);
        // Taken before the receiver is registered, because networkAvailable compares against this
        // flag as soon as the receiver starts reporting.
        networkCheking = Tools.isInternetAvailable();
        addNetworkReceiver();
        initView();
    }

    private void initView() {
        isDeviceRooted = Utils.isDeviceRooted();
        presenter = new MainPresenter(this);
        // Returning the focused view from the guard keeps focus on the first or last channel row
        // instead of letting it leave the list.
        recycleSelectChannel.setLayoutManager(new LinearLayoutManager(this) {

            @Override
            public View onInterceptFocusSearch(View focused, int direction) {
                try {
                    if (direction == View.FOCUS_DOWN && getPosition(focused) == listChannelCurrent.size() - 1) {
                        return focused;
                    }

                    if (direction == View.FOCUS_UP && getPosition(focused) == 0) {
                        return focused;
                    }


                } catch (Exception c) {
                    // Any failure while computing the position is logged, and the default focus
                    // search then applies.
                    c.printStackTrace();
                }
                return super.onInterceptFocusSearch(focused, direction);
            }
        });

        // After an offline start only the dialog appears. The data calls run later, when
        // networkAvailable triggers reloadPlaying.
        if (Tools.isInternetAvailable()) {
            presenter.updateApk();
            presenter.getCategory();
            presenter.getInfo();
        }else showDialog(getString(R.string.no_internet_client));
        // Starts empty and is filled once categories and channels arrive.
        groupChannelAdapter = new GroupChannelAdapter(this, this);
        rvGroudChannel.setLayoutManager(new LinearLayoutManager(this));
        rvGroudChannel.setAdapter(groupChannelAdapter);
        // The 50 ms delay gives the RecyclerView time to lay out. Before layout,
        // findViewHolderForAdapterPosition returns null and no focus is requested.
        rvGroudChannel.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder current_holder
                        = rvGroudChannel.findViewHolderForAdapterPosition(0);
                Log.d("tester","current holder : " + current_holder);
                if (current_holder != null) {
                    current_holder.itemView.requestFocus();
                }
            }
        },50);
    }


    @Override
    public void onInfoResponse(Box box) {
        // A null box leaves the expiry text and the group adapter unchanged.
        if (box != null) {
            Common.setBoxId(box.getId());
            String d = getCountOfDays(box.getExpired_date());
            tvDateTime.setText(this.getResources().getString(R.string.date_expiration, d));
            // Replaces the group adapter with a fresh one holding listGroup as it stands now. The
            // focus code reads the field, so later calls go to this new adapter.
            groupChannelAdapter = new GroupChannelAdapter(this, this);
            groupChannelAdapter.setItems(listGroup);
            rvGroudChannel.setAdapter(groupChannelAdapter);
        }
    }

    /**
     * Parses the expiry as "yyyy-MM-dd HH:mm:ss", subtracts the current time and divides by
     * 86,400,000 ms per day, truncating toward zero. Example: 2 days 5 hours ahead is 190,800,000
     * ms, which gives 2.2 and returns "2". A date 1.5 days past returns "-1", and an unparseable
     * string returns "0".
     */
    public String getCountOfDays(String dateCreate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date currentDate = Calendar.getInstance().getTime();
        try {
            Date createdConverted =  formatter.parse(dateCreate);
            Date present =  new Date();

            // Positive while the expiry date is still ahead.
            long difference =  createdConverted.getTime() - currentDate.getTime();
            int days = (int) (difference / (1000*60*60*24));
            Log.e("TimeExpire:",dateCreate+"/"+formatter.format(currentDate)+"/"+difference);
            return days+"";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addNetworkReceiver in onCreate, so the receiver never outlives the activity.
        removeNetworkReceiver();
    }

    @Override
    public void onUpdateApkReponse(App app) {
        Log.e("onUpdateApkReponse", "new:" + app.getVersionCode() + "  current:" + BuildConfig.VERSION_CODE);
        // Only a strictly higher version code starts an update. An equal or lower one is ignored.
        if (app.getVersionCode() > BuildConfig.VERSION_CODE) {
            // A rooted device downloads right away without asking. Other devices first get a
            // confirmation dialog.
            if (isDeviceRooted) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new DownloadFile().execute(app.getLink());
                    }
                });
            } else {
                //Dialog confirm
                showUpdateDialog(app);
            }
        }

    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. Update starts the same
     * DownloadFile used by the rooted path.
     */
    public void showUpdateDialog(App app) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(this.getResources().getString(R.string.update_message));
        builder.setNegativeButton(
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(
                getResources().getString(R.string.update_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        new DownloadFile().execute(app.getLink());
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Accepts the downloaded APK only if its package name equals this app's and its signer set
     * equals the installed app's. The signers are compared as sets, so their order does not
     * matter. Missing archive info, an empty signature list or a failed lookup all return false.
     */
    private boolean isOwnUpdate(File apk) {
        PackageManager packageManager = getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null
                    && new HashSet<>(Arrays.asList(installedInfo.signatures)).equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Installs only a file that exists and passes isOwnUpdate. It runs pm install through su,
     * where -r replaces the app and -d allows a downgrade. Success requires exit code 0 and no
     * line containing "Failure" on stderr. Any exception returns false.
     */
    private Boolean Install(String absPath) {
        if (new File(absPath).exists() && isOwnUpdate(new File(absPath))) {
            Process process = null;
            try {
                // The whole pm command is passed as the single argument to su -c.
                process = Runtime.getRuntime().exec(new String[]{"su", "-c", "pm install -r -d " + absPath});
                // The error output is read to its end before waiting, so a full pipe cannot stall pm.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                Boolean failed = false;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.contains("Failure")) {
                        failed = true;
                    }
                }
                process.waitFor();
                // exitValue is valid only here, after waitFor has returned.
                if (process.exitValue() == 0 && !failed) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UpdateApk", "stt:" + e.getMessage());
                return false;
            }
        }
        return false;
    }

    @Override
    public void onListChanelResponse(List<TvChannel> listChannel) {
        // A null list shows a short error toast. An empty list is ignored silently, so the lists
        // already on screen stay.
        if (listChannel == null) {
            Toast.makeText(this, "Danh sa\u0301ch k\u00eanh l\u00f4\u0303i", Toast.LENGTH_SHORT).show();
            return;
        } else if (listChannel.size() == 0) {
            return;
        }
        listChannelCurrent = listChannel;
        Log.d("onListChanelResponse", "list "+listChannel.size());
        channelRecyclerAdapter = new ChannelRecyclerAdapter(listChannel, this);
        Log.d("onListChanelResponse", " "+listChannel.get(0).getCates());
       // Numbers channels from 1 upward in category order across all categories, and files each
       // channel under its first category only. Channels without categories join no group.
       // Example: groups A (id 1) and B (id 2) with channels x (category 2), y (1) and z (1) give
       // y=1 and z=2 under A, then x=3 under B.
       int count = 1;
        for (int i=0;i<listGroup.size();i++) {
            for (int j=0;j< listChannelCurrent.size();j++) {
                if(listChannelCurrent.get(j).getCates().size() > 0 && listGroup.get(i).getId() == listChannelCurrent.get(j).getCates().get(0).getId()) {
                    listChannelCurrent.get(j).setCout(count);
                    count++;
                    listGroup.get(i).getTvChannels().add(listChannelCurrent.get(j));
                }
            }
        }
        groupChannelAdapter.setItems(listGroup);
        // After the delay, focus goes to the first group row, and the adapter marks that row as
        // focused.
        rvGroudChannel.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder current_holder
                        = rvGroudChannel.findViewHolderForAdapterPosition(0);
                Log.d("tester","current_holder : " + current_holder);
                if (current_holder != null) {
                    groupChannelAdapter.setFocus(current_holder.itemView);
                    current_holder.itemView.requestFocus();
                }
            }
        },50);

        // With no categories, the adapter above keeps every channel.
        if (!listGroup.isEmpty())
            channelRecyclerAdapter = new ChannelRecyclerAdapter(listGroup.get(0).getTvChannels(), this);
        // Replaces the guard set in initView. Up or down inside the channels blocks focus into the
        // group list. Left from a channel row re-enables the group list, scrolls it back to
        // postCurrentGroup, marks that row, and returns the focused view so this search itself
        // does not move focus.
        recycleSelectChannel.setLayoutManager(new LinearLayoutManager(this) {

            @Override
            public View onInterceptFocusSearch(View focused, int direction) {
                try {
                    Log.e("recycleSelectFocus", "pos:" + direction);
                    if (direction == View.FOCUS_DOWN) {
                        rvGroudChannel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }

                    if (direction == View.FOCUS_UP) {
                        rvGroudChannel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }

                    if (direction == View.FOCUS_LEFT && focused instanceof ConstraintLayout) {
                        ifRight = false;
                        rvGroudChannel.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        rvGroudChannel.scrollToPosition(postCurrentGroup);
                        groupChannelAdapter.setPosCurrent(postCurrentGroup);
                        return focused;
                    }


                } catch (Exception c) {
                    c.printStackTrace();
                }
                return super.onInterceptFocusSearch(focused, direction);
            }
        });
        // The adapter is set after the layout manager, so the new focus rules apply to the first
        // rows bound.
        recycleSelectChannel.setAdapter(channelRecyclerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hide the nav bar and status bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onListCategory(List<Category> list) {
        // A null list is ignored, and channels are then never requested.
        if (list == null) {
            return;
        }
        listGroup = list;
        // Keeps focus on the first and last group rows. Right saves the current group and moves
        // focus to the first channel 50 ms after scrolling the channel list to the top. It returns
        // the focused view so the default search does not also move focus.
        rvGroudChannel.setLayoutManager(new LinearLayoutManager(this) {

            @Override
            public View onInterceptFocusSearch(View focused, int direction) {
                try {
                    Log.e("rvGroudChannelFocus", "pos:" + direction);
                    if (direction == View.FOCUS_DOWN && getPosition(focused) == listGroup.size() - 1) {
                        return focused;
                    }
                    if (direction == View.FOCUS_UP && getPosition(focused) == 0) {
                        return focused;
                    }
                    if (direction == View.FOCUS_RIGHT) {
                        postCurrentGroup = groupChannelAdapter.getPosCurrent();
                        ifRight = true;
                        recycleSelectChannel.scrollToPosition(0);
                        recycleSelectChannel.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RecyclerView.ViewHolder current_holder
                                        = recycleSelectChannel.findViewHolderForAdapterPosition(0);
                                if (current_holder != null) {
                                    channelRecyclerAdapter.setFocus(current_holder.itemView);
                                    current_holder.itemView.requestFocus();
                                }
                            }
                        },50);
                        return focused;
                    }


                } catch (Exception c) {
                    c.printStackTrace();
                }
                return super.onInterceptFocusSearch(focused, direction);
            }
        });
        // Channels are requested only after listGroup is set, because onListChanelResponse sorts
        // them into these categories.
        presenter.getListChannel();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reopens the playback gate when the user comes back from the player.
        channelSelected = true;

    }

    @Override
    protected void onStart() {
        super.onStart();
        channelSelected = true;
    }

    @Override
    public void onChannelSelected(TvChannel tvChannel, int pos) {
        // Any further selection before the activity restarts is ignored, which stops duplicate
        // player launches.
        if(channelSelected) {
            TvPlayingActivity.start(this, tvChannel.getId());
            channelSelected = false;
        }
    }

    @Override
    public void onChannelHistory(TvChannel tvChannel, int pos) {
        Intent intent = new Intent(getApplicationContext(), CatchupActivity.class);
        // The id is passed as a string. "is_catchup" is true for history here and false for future
        // programmes in onChannelFuture.
        intent.putExtra("id_channel", String.valueOf(tvChannel.getId()));
        intent.putExtra("is_catchup", true);
        startActivity(intent);
    }

    @Override
    public void onChannelFuture(TvChannel tvChannel) {
        Intent intent = new Intent(getApplicationContext(), CatchupActivity.class);
        intent.putExtra("id_channel", String.valueOf(tvChannel.getId()));
        intent.putExtra("is_catchup", false);
        startActivity(intent);
    }

    @Override
    public void onGroupChannelSelected(Category category) {
        // Each selection cancels the pending one and schedules a new one 300 ms later, so while
        // the user scrolls through the groups only the group where focus comes to rest is applied.
        if (runnable != null) {
            if (handler != null) handler.removeCallbacks(runnable);
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                // Compared by reference, so only the same Category object counts as a repeat.
                if (category == categoryCurrent) return;
                categoryCurrent = category;
                listChannelCurrent = category.getTvChannels();
                channelRecyclerAdapter.setList(category.getTvChannels());
            }
        };
        handler = new Handler();
        handler.postDelayed(runnable, 300);
    }

    /**
     * Scrolls first, then looks up the row 300 ms later, once it has been laid out, and focuses
     * it. Nothing happens if the row is still not bound.
     */
    private void scrollRecycleView(RecyclerView recyclerView, int pos) {
        recyclerView.scrollToPosition(pos);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder current_holder = recyclerView.findViewHolderForAdapterPosition(pos);
                if (current_holder != null) {
                    channelRecyclerAdapter.setFocus(current_holder.itemView);
                    current_holder.itemView.requestFocus();
                }
            }
        }, 300);
    }

    /**
     * Downloads the APK named by the first argument to files/androidtv/AndroidNewHome.apk on a
     * background thread, then installs it from onPostExecute on the main thread. Every run
     * overwrites the same file.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private String fileName;
        private String folder;
        private boolean isDownloaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();
                fileName = "AndroidNewHome.apk";
                //Directory path to save file
                folder = MainActivity.this.getApplicationContext().getFilesDir() + File.separator + "androidtv/";
                //Create folder if it does not exist
                File directory = new File(folder);
                // mkdirs also creates the missing parent folders.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // input stream to read file - with 8k buffer, and the output stream to write it;
                // both are closed when the copy ends or fails
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(folder + fileName)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        Log.d("download", "Progress: " + (int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }
                    // flushing output
                    output.flush();
                }
                // Reached only after the full copy. Any exception leaves this false and returns
                // "Something went wrong", which onPostExecute shows as a toast.
                isDownloaded = true;
                return "Downloaded at: " + folder + fileName;
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage() + "");
            }
            return "Something went wrong";
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(String message) {
            // A failed download leaves nothing to install.
            if (!isDownloaded) {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                return;
            }
            // Rebuilds the same path used in doInBackground.
            folder = MainActivity.this.getApplicationContext().getFilesDir() + File.separator + "androidtv/";
            File fileTest = new File(folder);
            File file = new File(fileTest, "AndroidNewHome.apk");
            Uri fromFile = Uri.fromFile(file);
            // From Android N onward the file is shared as a content URI through FileProvider,
            // using the given authority, because a file URI passed to another app is rejected
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fromFile = FileProvider.getUriForFile(
                        MainActivity.this.getApplicationContext(),
                        "com.talroza.newhometv.provider", file);
            }
            Toast.makeText(MainActivity.this, "start installation root:" + isDeviceRooted, Toast.LENGTH_SHORT).show();
            if (isDeviceRooted) {
                // su and pm run off the main thread.
                new Thread(() -> Log.e("UpdateApk", "stt:" + Install(folder + "AndroidNewHome.apk"))).start();
            } else {
                // Opens the system installer with the APK MIME type. A new task is needed to start
                // it, and the read grant lets the installer open the content URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, fromFile);
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intent.setDataAndType(fromFile, "application/vnd.android.package-archive");
                {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    MainActivity.this.startActivity(intent);
                }
            }
        }
    }
    /**
     * Connectivity broadcasts from here arrive in networkAvailable and networkUnavailable.
     */
    private void addNetworkReceiver() {
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    private void removeNetworkReceiver() {
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }
    @Override
    public void networkAvailable() {
        Log.e("Check network", "networkAvailable: " + Calendar.getInstance().getTimeInMillis());
        // Skipped while the flag still records a connection, so the overlay and reload react only
        // after an offline start or a drop.
        if (!networkCheking) {
            loading.setVisibility(View.GONE);
            // Started offline, nothing was fetched: the screen loads again now.
            if (listGroup.isEmpty()) reloadPlaying();
        }
    }
    /**
     * Does nothing without a stored token. Otherwise it sets the token as a global request header
     * and restarts this activity, so onCreate fetches everything again.
     */
    private void reloadPlaying(){
        String token = getSharedPreferences(Constant.SHARE_PREF_NAME, MODE_PRIVATE)
                .getString(Constant.TOKEN, null);
        if (token != null) {
            Log.e("CheckToken","token present");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("token", token);
            Common.setHeaders(headers);
            Intent intent = new Intent(getApplicationContext(),MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void networkUnavailable() {
        // Clearing the flag lets the next networkAvailable call hide the overlay.
        networkCheking = false;
        timeDisconectInternet = Calendar.getInstance().getTimeInMillis();
        loading.setVisibility(View.VISIBLE);
        Log.e("Check network", "networkUnavailable :"+ timeDisconectInternet);
    }
}
