/*
 * Lists TV channels in a RecyclerView and shows, on each row, the programme airing now. Binding
 * pads the channel number, then scans the channel's broadcasts for an entry whose start and end
 * times bracket a shifted "now" and writes its start time and title. Each holder wires its click
 * listeners once at creation and resolves the clicked channel from the adapter position at click
 * time, so the listeners stay correct after rows are recycled. Focus changes only swap row and
 * button backgrounds, while setFocus keeps track of one externally chosen row.
 */
package com.talroza.newhometv.ui.main.adapter;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talroza.newhometv.R;
import com.talroza.newhometv.data.model.Broadcast;
import com.talroza.newhometv.data.model.TvChannel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ChannelRecyclerAdapter extends RecyclerView.Adapter<ChannelRecyclerAdapter.ChannelViewHolder> {
    /**
     * Must be non-null: getItemCount calls size on it directly.
     */
    List<TvChannel> list;
    ChannelSelectionListener listener;
    View currentSelectedView;
    /**
     * One formatter is shared by every bind. It parses schedule strings in the pattern "yyyy-MM-dd
     * HH:mm:ss" using the default time zone.
     */
    SimpleDateFormat dateFormat;

    public ChannelRecyclerAdapter(List<TvChannel> list, ChannelSelectionListener listener) {
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        this.list = list;
        this.listener = listener;
    }

    /**
     * Replaces the list and rebinds every row; no item-level diff is computed.
     */
    public void setList(List<TvChannel> list){
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Marks the previously remembered view as not selected, then remembers v; v itself is not
     * changed.
     */
    public void setFocus(View v) {
        if (currentSelectedView != null) {
            currentSelectedView.setSelected(false);
        }
        currentSelectedView = v;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        // The position comes from RecyclerView, so it is within 0 to getItemCount() - 1 of the
        // current list.
        TvChannel tvChannel = list.get(position);

        int cout = tvChannel.getCout();
        // Single-digit numbers get a leading zero, so 7 shows "07" while 12 shows "12".
        if (cout <= 9) {
            holder.txtChannelNumber.setText("0"+String.valueOf(cout));
        } else {
            holder.txtChannelNumber.setText(String.valueOf(cout));
        }

        holder.txtChannelName.setText(tvChannel.getName());
        // current time shifted by two hours, compared against the schedule times
        long timeNow = Calendar.getInstance().getTime().getTime() + DateUtils.HOUR_IN_MILLIS * 2;
        // Cleared first, so a recycled row keeps no other channel's programme when the channel
        // has no schedule or no entry matches. When several entries cover the current time, each one overwrites the text, so
        // the last match in list order wins.
        holder.tvChannelCurrent.setText("");
        if (tvChannel.getBroad() != null && tvChannel.getBroad().size() > 0) {
            // An unparsable entry only prints its exception; the loop goes on with the remaining
            // broadcasts.
            for (Broadcast b : tvChannel.getBroad()) {
                try {
                    long startTime = dateFormat.parse(b.getStartTime()).getTime();
                    long endtTime = dateFormat.parse(b.getEndTime()).getTime();
                    if (startTime <= timeNow && timeNow <= endtTime) {
                        // The indices come from the end-time string's length. With both strings in
                        // the 19-character pattern this takes characters 11 to 15 of the start
                        // time, which are its "HH:mm".
                        String startHourMinute = b.getStartTime().substring(b.getEndTime().length() - 8, b.getEndTime().length() - 3);
                        if (b.getProgram() != null) {
                            holder.tvChannelCurrent.setText(startHourMinute + " " + b.getProgram());
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The listeners are attached once per holder rather than per bind; each reads
     * getAdapterPosition when clicked, so it uses the row's current item.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder {
        TextView txtChannelNumber;
        TextView txtChannelName;
        TextView tvChannelCurrent;
        ImageView btnHistory, btnLive;
        ConstraintLayout itemMenu;
        ConstraintLayout ctlSelectChannel;
        public ChannelViewHolder(View itemView) {
            super(itemView);
            itemMenu = itemView.findViewById(R.id.selectItem);
            txtChannelNumber = itemView.findViewById(R.id.txtChannelNumber);
            txtChannelName = itemView.findViewById(R.id.txtChannelName);
            tvChannelCurrent = itemView.findViewById(R.id.tvChannelCurrent);
            btnHistory = itemView.findViewById(R.id.btnHistory);
            btnLive = itemView.findViewById(R.id.btnLive);
            ctlSelectChannel = itemView.findViewById(R.id.ctlSelectChannel);
            // A click while the list is changing has no position, and is dropped.
            ctlSelectChannel.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onChannelSelected(list.get(getAdapterPosition()), getAdapterPosition());
            });
            btnHistory.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onChannelHistory(list.get(getAdapterPosition()), getAdapterPosition());
            });
            btnLive.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    listener.onChannelFuture(list.get(getAdapterPosition()));
            });
            // Focus only swaps background colours: selected_background2 while focused,
            // img_full_opaque otherwise. The button and the row container react to focus
            // independently.
            btnHistory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        btnHistory.setBackgroundResource(R.color.selected_background2);
                    }else {
                        btnHistory.setBackgroundResource(R.color.img_full_opaque);
                    }
                }
            });
            btnLive.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        btnLive.setBackgroundResource(R.color.selected_background2);
                    }else {
                        btnLive.setBackgroundResource(R.color.img_full_opaque);
                    }
                }
            });
            ctlSelectChannel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        ctlSelectChannel.setBackgroundResource(R.color.selected_background2);
                    }else {
                        ctlSelectChannel.setBackgroundResource(R.color.img_full_opaque);
                    }
                }
            });
        }
    }

    /**
     * Implemented by the screen hosting the list. Selection and history calls carry the row
     * position, while the live button passes only the channel.
     */
    public interface ChannelSelectionListener {
        void onChannelSelected(TvChannel tvChannel, int position);
        void onChannelHistory(TvChannel tvChannel, int position);
        void onChannelFuture(TvChannel tvChannel);
    }
}
