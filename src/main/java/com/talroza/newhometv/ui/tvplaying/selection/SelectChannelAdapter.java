/*
 * Binds a list of TV channels to focusable rows and forwards clicks to an ItemClickListener. Each
 * row shows a channel number derived from its position, plus the channel name. Its holder wires
 * three click targets, the row itself, a history button and a live button, and each calls a
 * different listener method with the channel at the holder's current position. Focus on any of the
 * three swaps its background between two colour resources. Row focus also records the row's
 * position in currentPostFocused, which the hosting fragment reads to decide when to scroll.
 */
package com.talroza.newhometv.ui.tvplaying.selection;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talroza.newhometv.R;
import com.talroza.newhometv.data.model.TvChannel;

import java.util.List;

public class SelectChannelAdapter extends RecyclerView.Adapter<SelectChannelAdapter.SelectionViewHolder> {

    List<TvChannel> list;
    ItemClickListener itemClickListener;
    View currentSelectedView;
    /**
     * Only written by setPosCurrent and only read by the log line in onBindViewHolder; it does not
     * affect what is drawn.
     */
    int posCurrent = 1000;
    /**
     * Adapter position of the row that last gained focus. It starts at 0 before any row has been
     * focused.
     */
    public int currentPostFocused = 0;

    public void setPosCurrent(int posCurrent) {
        this.posCurrent = posCurrent;
    }

    public SelectChannelAdapter(List<TvChannel> list, ItemClickListener itemClickListener) {
        this.list = list;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the whole list and redraws all rows. Holders read the list field at click time, so
     * clicks after this resolve against the new list.
     */
    public void setList(List<TvChannel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Clears the selected state of the previously stored view and stores the new one. It does not
     * mark the new view as selected, and null is accepted.
     */
    public void setFocus(View view) {
        if (currentSelectedView != null)
            currentSelectedView.setSelected(false);
        this.currentSelectedView = view;
    }

    @NonNull
    @Override
    public SelectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_channel2, parent, false);
        return new SelectionViewHolder(view, itemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectionViewHolder holder, int position) {
        // While this flag is set on every bound holder, RecyclerView will not reuse the holder for
        // another position.
        holder.setIsRecyclable(false);
        TvChannel model = list.get(position);
        // Positions below 9 get a leading zero so numbers stay at least two digits: position 0
        // shows 01, position 8 shows 09, position 9 shows 10.
        if (position < 9) {
            holder.txtChannelNumber.setText("0" + String.valueOf(position + 1));
        } else {
            holder.txtChannelNumber.setText(String.valueOf(position + 1));
        }
        holder.txtChannelName.setText(model.getName());
        Log.e("SelectChannelAdapter","posCurrent:"+posCurrent);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns null only when the list is empty; with a non-empty list, an out-of-range position
     * still throws from List.get.
     */
    public TvChannel getItem(int position) {
        if (list.size() > 0)
            return list.get(position);
        return null;
    }

    /**
     * Non-static inner class, so its listeners read the adapter's current list and write
     * currentPostFocused directly.
     */
    class SelectionViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
        LinearLayout itemMenu;
        TextView txtChannelNumber;
        ImageView imgChannelLogo;
        TextView txtChannelName;
        ImageView btnHistory;
        ImageView btnLive;
        ItemClickListener itemClickListener;

        public SelectionViewHolder(@NonNull View itemView, ItemClickListener itemClickListener) {
            super(itemView);

            itemMenu = itemView.findViewById(R.id.selectItem);
            txtChannelNumber = itemView.findViewById(R.id.txtChannelNumber);
            imgChannelLogo = itemView.findViewById(R.id.imgChannelLogo);
            txtChannelName = itemView.findViewById(R.id.txtChannelName);
            btnHistory = itemView.findViewById(R.id.btnHistory);
            btnLive = itemView.findViewById(R.id.btnLive);
            this.itemClickListener = itemClickListener;
            itemMenu.setOnClickListener(this);
            btnHistory.setOnClickListener(view -> {
                // getAdapterPosition() returns NO_POSITION (-1) while the holder is not bound to a
                // current adapter position; such a click is dropped.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    itemClickListener.onChannelHistory(list.get(getAdapterPosition()),getAdapterPosition());
            });

            // Unlike the history button, the live button passes only the channel, not its
            // position.
            btnLive.setOnClickListener(view -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    itemClickListener.onChannelFuture(list.get(getAdapterPosition()));
            });

            btnHistory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b){
                        btnHistory.setBackgroundResource(R.color.selected_background2);
                    }else{
                        btnHistory.setBackgroundResource(R.color.img_full_opaque);
                    }
                }
            });

            btnLive.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b){
                        btnLive.setBackgroundResource(R.color.selected_background2);
                    }else{
                        btnLive.setBackgroundResource(R.color.img_full_opaque);
                    }
                }
            });

            itemMenu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b){
                        // Records this row's position; the fragment compares it with the first and
                        // last visible positions to decide whether to scroll before moving focus.
                        currentPostFocused = getAdapterPosition();
                        view.setBackgroundResource(R.color.selected_background2);
                        txtChannelName.setSelected(true);
                    }else {
                        view.setBackgroundResource(R.color.img_full_opaque);
                        txtChannelName.setSelected(false);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Row clicks report both the channel and its position, after the same NO_POSITION
            // check as the buttons.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                itemClickListener.onItemClicked(list.get(getAdapterPosition()),getAdapterPosition());
        }
    }

    /**
     * Implemented by the host. onItemClicked fires for a row click; onChannelHistory and
     * onChannelFuture fire for the row's two buttons.
     */
    public interface ItemClickListener {
         void onItemClicked(TvChannel channel, int position);

        void onChannelHistory(TvChannel channel, int position);

        void onChannelFuture(TvChannel channel);
    }
}
