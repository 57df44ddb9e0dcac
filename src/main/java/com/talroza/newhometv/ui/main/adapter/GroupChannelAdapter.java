/*
 * Lists channel categories numbered from 01 and keeps one of them selected by index. Clicking a
 * row stores its index, tells the listener, and rebinds every row, so the selected background and
 * focus move to the new row. Each bind installs a focus listener that highlights other rows, while
 * the selected row keeps its own colour. setPosCurrent lets the caller change the selection in the
 * same way without calling the listener.
 */
package com.talroza.newhometv.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talroza.newhometv.R;
import com.talroza.newhometv.data.model.Category;

import java.util.ArrayList;
import java.util.List;

public class GroupChannelAdapter extends RecyclerView.Adapter<GroupChannelAdapter.ViewHolder> {
    GroupChannelListioner listioner;
    List<Category> items;
    Context context;
    View currentSelectedView;
    /**
     * Index of the selected category. It starts at 0, so the first item shows as selected before
     * any click.
     */
    int posCurrent = 0;

    public GroupChannelAdapter(Context context, GroupChannelListioner listioner) {
        this.context = context;
        this.listioner = listioner;
        items = new ArrayList<>();
    }

    /**
     * Replaces the list and rebinds all rows; the stored index is kept, so it may point past a
     * shorter list.
     */
    public void setItems(List<Category> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Clears the selected state of the previously remembered view and remembers v; v itself is not
     * changed.
     */
    public void setFocus(View v) {
        if (currentSelectedView != null) {
            currentSelectedView.setSelected(false);
        }
        currentSelectedView = v;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Category item = items.get(position);
        // The listener is replaced on every bind and captures the position at bind time; focus
        // changes do not repaint the selected row.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (posCurrent != position) {
                    if (hasFocus){
                        holder.itemView.setBackgroundResource(R.color.selected_background2);
                    }else {
                        holder.itemView.setBackgroundResource(R.color.img_full_opaque);
                    }
                }
            }
        });
        if (position == posCurrent){
            holder.itemView.setBackgroundResource(R.color.selected_background);
            holder.itemView.setSelected(true);
            // Each time the selected row is bound it asks for focus, so a full rebind pulls focus
            // to it.
            holder.itemView.requestFocus();
        }else {
            holder.itemView.setBackgroundResource(R.color.img_full_opaque);
            holder.itemView.setSelected(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                posCurrent = position;
                listioner.onGroupChannelSelected(item);
                // The full rebind is what clears the old row's highlight and paints the new one.
                notifyDataSetChanged();
            }
        });
        holder.txtChannelName.setText(item.getDisplayName());
        // Numbers come from the position, not the category: position 0 shows "01" and position 9
        // shows "10".
        if (position < 9) {
            holder.txtChannelNumber.setText("0" + String.valueOf(position + 1));
        } else {
            holder.txtChannelNumber.setText(String.valueOf(position + 1));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Changes the selection and rebinds the rows without calling onGroupChannelSelected.
     */
    public void setPosCurrent(int pos) {
        posCurrent = pos;
        notifyDataSetChanged();
    }

    public int getPosCurrent() {
        return posCurrent;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtChannelNumber;
        TextView txtChannelName;

        public ViewHolder(View view) {
            super(view);
            txtChannelName = view.findViewById(R.id.txtChannelName);
            txtChannelNumber = view.findViewById(R.id.txtChannelNumber);
        }
    }

    public interface GroupChannelListioner {
        void onGroupChannelSelected(Category item);
    }
}
