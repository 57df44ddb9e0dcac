/*
 * Shows a channel's broadcast schedule, one row per Broadcast, with the start time and program
 * name. In catch-up mode each row also shows a download icon or progress bar according to the
 * item's download status, and its text is greyed when the item has no link. Click and focus
 * listeners are attached once per view holder and use the holder's adapter position at event time
 * to find the item. Clicks go to OnScheduleItemClick, which separates opening a program from
 * starting its download. The list is shared with the caller through getList and is emptied in
 * place by clear.
 */
package com.talroza.newhometv.ui.catchup.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talroza.newhometv.R;
import com.talroza.newhometv.data.model.Broadcast;
import com.talroza.newhometv.data.model.DownloadStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScheduleRecyclerAdapter extends RecyclerView.Adapter<ScheduleRecyclerAdapter.ScheduleViewHolder> {
    /**
     * False by default, so rows show only time and title until setCatchup(true) is called.
     */
    boolean isCatchup = false;
    List<Broadcast> list;
    OnScheduleItemClick onScheduleItemClick;
    View currentSelectedView;
    /**
     * Public for callers; updated when either the row area or the download icon of a row gains
     * focus.
     */
    public int currentPostFocused = 0;
    Activity activity;

    public ScheduleRecyclerAdapter(List<Broadcast> broadcastList, OnScheduleItemClick onScheduleItemClick, Activity activity) {
        this.list = broadcastList;
        this.onScheduleItemClick = onScheduleItemClick;
        this.activity = activity;
    }

    /**
     * Empties the list object passed to the constructor, so any other holder of that reference
     * sees it empty too.
     */
    public void clear() {
        this.list.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it show only after a notify
     * call.
     */
    public List<Broadcast> getList() {
        return list;
    }

    /**
     * Does not notify, so existing rows change only when they are next bound.
     */
    public void setCatchup(boolean catchup) {
        this.isCatchup = catchup;
    }

    @NonNull
    @Override
    public ScheduleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_catchup_schedule, parent, false);
        return new ScheduleViewHolder(viewItem, onScheduleItemClick);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ScheduleViewHolder holder, int position) {
        Broadcast item = list.get(position);

        // Times are parsed as "yyyy-MM-dd HH:mm:ss" and only the clock part is shown, so a start
        // time ending in 18:30:00 shows as "18:30:00"; if parsing fails, the stack trace is
        // printed and the time stays empty.
        SimpleDateFormat timeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        Date dateStartTime = null;
        Date dateEndTime = null;
        String scheduleStartTime = "";
        String scheduleEndTime = "";
        try {
            dateStartTime = timeDateFormat.parse(item.getStartTime());


        } catch (ParseException p) {
            p.printStackTrace();

        }
        if (dateStartTime != null) {
            scheduleStartTime = timeFormat.format(dateStartTime);
        }

        try {
            dateEndTime = timeDateFormat.parse(item.getEndTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dateEndTime != null) {
            scheduleEndTime = timeFormat.format(dateEndTime);
        }

        if (isCatchup) {
            // A null status shows the download icon; DOWNLOADING swaps it for the progress bar;
            // any other status hides the icon but keeps its space with INVISIBLE.
            if (item.getDownloadStatus() == null) {
                holder.downloadContainer.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);

            } else {
                if (item.getDownloadStatus() == DownloadStatus.DOWNLOADING) {
                    holder.downloadContainer.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadContainer.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
            // Broadcasts without a link are greyed in catch-up mode; those with one use white
            // text.
            if (item.getLink() == null) {
                holder.txtScheduleTime.setTextColor(activity.getResources().getColor(R.color.lb_grey));
                holder.txtTitleChannel.setTextColor(activity.getResources().getColor(R.color.lb_grey));
            } else {
                holder.txtScheduleTime.setTextColor(activity.getResources().getColor(R.color.white));
                holder.txtTitleChannel.setTextColor(activity.getResources().getColor(R.color.white));
            }
        } else {
            // Outside catch-up mode the download icon and progress are removed from the layout.
            holder.downloadContainer.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.txtScheduleTime.setTextColor(activity.getResources().getColor(R.color.white));
            holder.txtTitleChannel.setTextColor(activity.getResources().getColor(R.color.white));
        }

        // Only the start time is shown in the row.
        holder.txtScheduleTime.setText(scheduleStartTime);
        holder.txtTitleChannel.setText(item.getProgram());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * onScheduleItemClicked fires from the row area and onScheduleDownloadClicked from the
     * download icon, which also passes the row's adapter position.
     */
    public interface OnScheduleItemClick {
        void onScheduleItemClicked(Broadcast broadcast);

        void onScheduleDownloadClicked(Broadcast broadcast, int position);
    }

    /**
     * Holds one row's views and wires their listeners once at creation; position-dependent work
     * reads getAdapterPosition when each event fires.
     */
    public class ScheduleViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitleChannel, txtScheduleTime;
        LinearLayout catchupContainer;
        ImageView downloadContainer;
        ProgressBar progressBar;
        OnScheduleItemClick onScheduleItemClick;

        public ScheduleViewHolder(@NonNull View itemView, OnScheduleItemClick onScheduleItemClick) {
            super(itemView);
            this.onScheduleItemClick = onScheduleItemClick;
            txtTitleChannel = itemView.findViewById(R.id.txtTitleChannel);
            txtScheduleTime = itemView.findViewById(R.id.txtScheduleTime);
            catchupContainer = itemView.findViewById(R.id.catchupContainer);
            downloadContainer = itemView.findViewById(R.id.downloadContainer);
            progressBar = itemView.findViewById(R.id.progressBar);
            catchupContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onScheduleItemClick.onScheduleItemClicked(list.get(getAdapterPosition()));
                }
            });
            downloadContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onScheduleItemClick.onScheduleDownloadClicked(list.get(getAdapterPosition()), getAdapterPosition());
                    // Moves focus back to the row's main area so it stays on this row rather than
                    // on the icon, which is hidden when the row is rebound with a downloading or
                    // finished status.
                    catchupContainer.requestFocus();
                }
            });
            catchupContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Highlights the row and marks its title selected only while the row area has
                    // focus, and restores the opaque background when focus leaves.
                    if (b) {
                        currentPostFocused = getAdapterPosition();
                        view.setBackgroundResource(R.color.selected_background2);
                        view.findViewById(R.id.txtTitleChannel).setSelected(true);
                    } else {
                        view.findViewById(R.id.txtTitleChannel).setSelected(false);
                        view.setBackgroundResource(R.color.img_full_opaque);
                    }
                }
            });
            downloadContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // The download icon gets its own highlight, so the remote shows whether the
                    // row or its download button has focus.
                    if (b) {
                        currentPostFocused = getAdapterPosition();
                        downloadContainer.setBackgroundResource(R.color.selected_background2);
                    } else {

                        downloadContainer.setBackgroundResource(R.color.img_full_opaque);
                    }
                }
            });

        }
    }
}
