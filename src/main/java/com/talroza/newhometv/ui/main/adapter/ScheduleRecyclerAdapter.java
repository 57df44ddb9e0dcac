/*
 * Shows each broadcast as a row with its start time and program title, marks rows that have live
 * entries, and labels the other rows previous or next relative to the last live row bound. One
 * clicked row at a time is tracked through selectedPosition and currentSelectedView, so its
 * highlight survives recycling and can be cleared on the next click. The clicked broadcast is
 * handed to the OnScheduleItemClick callback. Focus changes recolour only rows that are not
 * selected. clearData empties the shared list and resets the live marker before a new schedule is
 * loaded.
 */
package com.talroza.newhometv.ui.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talroza.newhometv.R;
import com.talroza.newhometv.data.model.Broadcast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScheduleRecyclerAdapter extends RecyclerView.Adapter<ScheduleRecyclerAdapter.ScheduleViewHolder> {

    List<Broadcast> list;
    OnScheduleItemClick onScheduleItemClick;
    /**
     * Row view holding the selected highlight, so the next click can reset it directly without a
     * rebind; it is refreshed whenever the selected position is bound again.
     */
    View currentSelectedView;
    Activity activity;
    /**
     * Position of the most recently bound live row, used for the previous and next labels. It
     * starts at 1000, so until a live row has been bound, any row at position 3, for example, is
     * labelled previous.
     */
    int live_possition = 1000;
    /**
     * NO_POSITION means no selection yet; clicks set it and every bind compares against it.
     */
    int selectedPosition = RecyclerView.NO_POSITION;


    public ScheduleRecyclerAdapter(List<Broadcast> list, OnScheduleItemClick onScheduleItemClick, Activity activity) {
        this.list = list;
        this.onScheduleItemClick = onScheduleItemClick;
        this.activity = activity;
    }


    @NonNull
    @Override
    public ScheduleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);

        // Rows can take focus without touch, which is what drives the focus listener set in
        // onBindViewHolder.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        return new ScheduleViewHolder(view, onScheduleItemClick);
    }



    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, int position) {
        Broadcast broadcast = list.get(position);
        String start_time = "";
        String end_time = "";

        //parsing is wrapped in try/catch since it throws if the time format differs
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A start value in the full input pattern is shown as just its hours, minutes and seconds;
        // a value in any other format fails to parse and leaves the time text empty.
        SimpleDateFormat fmtOut = new SimpleDateFormat("HH:mm:ss");

        Date date = null;
        try {
            date = fmt.parse(broadcast.getStartTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            start_time = fmtOut.format(date);
        }

        // Reset so a failed end-time parse cannot reuse the start date.
        date = null;
        try {
            date = fmt.parse(broadcast.getEndTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            end_time = fmtOut.format(date);
        }

        holder.txtScheduleTime.setText(start_time);
        holder.txtTitleChannel.setText(broadcast.getProgram());
        // A recycled row takes the selected state of the broadcast it now shows.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.color.soft_opaque : R.color.img_full_opaque);
        if (position == selectedPosition) currentSelectedView = holder.itemView;
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // A selected row keeps its selected colour, so focus moving on or off it changes
                // nothing.
                if (view.isSelected()) return;
                if (hasFocus) {
                    view.setBackgroundResource(R.color.selected_background2);
                } else {
                    view.setBackgroundResource(R.color.img_full_opaque);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //deselect previously selected view
                if (currentSelectedView != null) {
                    currentSelectedView.setBackgroundResource(R.color.img_full_opaque);
                    currentSelectedView.setSelected(false);
                }


                //set background for selected one
                view.setBackgroundResource(R.color.soft_opaque);
                view.setSelected(true);
                //fetch data
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    onScheduleItemClick.onScheduleItemClicked(list.get(position));
                // Stored even when it is NO_POSITION, in which case no row matches on the next
                // bind.
                selectedPosition = position;
                currentSelectedView = view;
            }
        });


        //check if broadcast is live
        // A row counts as live when its live list has at least one entry; a null or empty list
        // means not live.
        if (broadcast.getLive() != null && broadcast.getLive().size() > 0) {
            holder.txtSchedule.setText(activity.getString(R.string.live));
            // Each live row that gets bound overwrites this, so the labels follow whichever live
            // row was bound last as rows scroll in.
            live_possition = position;
            holder.txtSchedule.setTextColor(activity.getResources().getColor(R.color.color_selected_menu));
            holder.txtScheduleTime.setTextColor(activity.getResources().getColor(R.color.color_selected_menu));
            holder.txtTitleChannel.setTextColor(activity.getResources().getColor(R.color.color_selected_menu));
        } else {
            holder.txtSchedule.setTextColor(activity.getResources().getColor(R.color.text_color));
            holder.txtScheduleTime.setTextColor(activity.getResources().getColor(R.color.text_color));
            holder.txtTitleChannel.setTextColor(activity.getResources().getColor(R.color.text_color));
        }

        // A row at exactly the live position keeps the live text set above; only the other rows
        // are relabelled.
        if (position < live_possition) {
            holder.txtSchedule.setText(activity.getString(R.string.previous));
        }
        if (position > live_possition) {
            holder.txtSchedule.setText(activity.getString(R.string.next));
        }

    }

    /**
     * Empties the very list passed to the constructor, so the caller sees it cleared too. The live
     * position goes back to its starting value for the next schedule.
     */
    public void clearData() {
        if (list != null)
            list.clear();
        live_possition = 1000;
        // Every row is rebound, since each row's label depends on live_possition.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ScheduleViewHolder extends RecyclerView.ViewHolder {
        OnScheduleItemClick onScheduleItemClick;
        TextView txtSchedule, txtScheduleTime, txtTitleChannel;


        public ScheduleViewHolder(@NonNull View itemView, OnScheduleItemClick onScheduleItemClick) {
            super(itemView);
            this.onScheduleItemClick = onScheduleItemClick;
            txtSchedule = itemView.findViewById(R.id.txtSchedule);
            txtScheduleTime = itemView.findViewById(R.id.txtScheduleTime);
            txtTitleChannel = itemView.findViewById(R.id.txtTitleChannel);

        }

        /**
         * As an inner class, this reads the adapter's activity and colours all three texts the
         * same way a live row is coloured.
         */
        public void setFocus() {
            txtSchedule.setTextColor(activity.getResources().getColor(R.color.color_selected_menu));
            txtScheduleTime.setTextColor(activity.getResources().getColor(R.color.color_selected_menu));
            txtTitleChannel.setTextColor(activity.getResources().getColor(R.color.color_selected_menu));
        }
    }

    /**
     * Implemented by the host; within this adapter, only onScheduleItemClicked is called, from the
     * row click handler.
     */
    public interface OnScheduleItemClick {
        void onScheduleItemClicked(Broadcast broadcast);

        void onScheduleItemfocus(Broadcast broadcast, int position);

    }
}
