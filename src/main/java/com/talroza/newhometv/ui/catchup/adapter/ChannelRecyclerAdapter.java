/*
 * Shows the catch-up channel list and keeps one clicked row marked as selected. A click clears the
 * previously selected row, highlights the new one, reports the channel to the listener, and
 * records its position and view. onBindViewHolder restores the selected look from
 * selectedPosition, so recycled rows stay consistent. Focus changes only recolor rows that are not
 * selected, so moving the remote focus never hides the selection.
 */
package com.talroza.newhometv.ui.catchup.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talroza.newhometv.R;
import com.talroza.newhometv.data.model.TvChannel;

import java.util.List;

/**
 * Channel list. At most one item carries the selected state at a time: selectedPosition is the
 * channel chosen, and currentSelectedView the row that shows it.
 */
public class ChannelRecyclerAdapter extends RecyclerView.Adapter<ChannelRecyclerAdapter.ChannelViewHolder> {

    View currentSelectedView;
    /**
     * -1 means no channel has been clicked yet, so no row matches in onBindViewHolder until the
     * first click.
     */
    int selectedPosition = -1;
    List<TvChannel> list;
    ChannelSelectionListener listener;

    /**
     * The list is kept by reference; its size and order are what getItemCount and position lookups
     * use.
     */
    public ChannelRecyclerAdapter(List<TvChannel> list, ChannelSelectionListener channelSelectionListener) {
        this.list = list;
        this.listener = channelSelectionListener;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_catchup_channel, parent, false);
        // Rows must be focusable to receive remote or D-pad focus; focusable in touch mode keeps
        // that true after touch input as well.
        viewItem.setFocusable(true);
        viewItem.setFocusableInTouchMode(true);
        viewItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // Selected rows are skipped so their selected background survives focus moving
                // onto or away from them.
                if(!view.isSelected()){
                    if (isFocus) {
                        view.setBackgroundResource(R.color.background_gradient_start);
                        view.findViewById(R.id.txtChannelName).setSelected(true);
                    } else {
                        view.setBackgroundResource(R.color.img_full_opaque);
                        view.findViewById(R.id.txtChannelName).setSelected(false);
                    }
                }
            }
        });
        ChannelViewHolder holder = new ChannelViewHolder(viewItem);
        viewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the previous row first is what keeps at most one row showing the
                // selected state.
                if (currentSelectedView != null) {
                    currentSelectedView.setBackgroundResource(R.color.img_full_opaque);
                    currentSelectedView.setSelected(false);
                }
                v.setBackgroundResource(R.color.selected_background);
                v.setSelected(true);
                // The position is read at click time because the holder may now show a different
                // item than when it was created; NO_POSITION means the row is being removed or
                // re-laid out.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onChannelSelected(list.get(adapterPosition));
                }
                // When NO_POSITION (-1) was returned, this stores -1, so no row is restored as
                // selected on the next bind.
                selectedPosition = adapterPosition;
                currentSelectedView = v;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        TvChannel item = list.get(position);

        // Numbering is one-based: position 0 shows "1".
        holder.txtChannelNumber.setText(String.valueOf(position + 1));
        holder.txtChannelName.setText(item.getName());
        // A recycled row takes the selected state of the channel it now shows.
        boolean selected = position == selectedPosition;
        holder.itemView.setSelected(selected);
        holder.itemView.setBackgroundResource(selected ? R.color.selected_background : R.color.img_full_opaque);
        if (selected) currentSelectedView = holder.itemView;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemMenu;
        TextView txtChannelNumber, txtChannelName;

        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            itemMenu = itemView.findViewById(R.id.selectItem);
            txtChannelName = itemView.findViewById(R.id.txtChannelName);
            txtChannelNumber = itemView.findViewById(R.id.txtChannelNumber);

        }
    }

    /**
     * Called once per click that has a valid adapter position, with the channel shown in that row.
     */
    public interface ChannelSelectionListener {
        void onChannelSelected(TvChannel model);
    }
}
