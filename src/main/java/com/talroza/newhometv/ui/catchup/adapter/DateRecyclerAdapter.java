/*
 * Shows a list of dates as year-month-day text with the short weekday name, and tracks which one
 * is chosen. posCurrent is the chosen index: a click reports the date to the listener and then
 * calls setPosCurrent, which rebinds every row. During binding the chosen row gets the selected
 * color, the selected state and the focus, while other rows are cleared. currentPostFocused
 * records the last row whose focus changed, and setFocus lets a caller swap which view carries the
 * selected state.
 */
package com.talroza.newhometv.ui.catchup.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talroza.newhometv.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateRecyclerAdapter extends RecyclerView.Adapter<DateRecyclerAdapter.DateViewHolder> {

    List<Date> dateList;
    DateSelectionListener listener;
    Locale locale;
    /**
     * Starts at 0, so the first date is shown as chosen before any click.
     */
    int posCurrent = 0;
    /**
     * Public so a caller can read it; it is written when a row gains focus and also when it loses
     * focus.
     */
    public int currentPostFocused = 0;
    View currentSelectedView;
    Context context;

    public DateRecyclerAdapter(Context mcontext, List<Date> list, DateSelectionListener listener, Locale locale) {
        this.dateList = list;
        this.listener = listener;
        this.locale = locale;
        this.context = mcontext;
    }

    /**
     * notifyDataSetChanged rebinds every row, which clears the old chosen row's look and applies
     * it to the new one.
     */
    public void setPosCurrent(int pos) {
        this.posCurrent = pos;
        notifyDataSetChanged();
    }

    public int getPosCurrent() {
        return posCurrent;
    }

    /**
     * Only clears the previous view's selected state and stores the new view; it does not mark the
     * new view as selected.
     */
    public void setFocus(View view){
        if(currentSelectedView != null){
            currentSelectedView.setSelected(false);
        }
        this.currentSelectedView = view;
    }

    @NonNull
    @Override
    public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date, parent, false);
        return new DateViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(@NonNull DateViewHolder holder, int position) {
        Date item = dateList.get(position);
        // "EEE" gives the abbreviated weekday name in the supplied locale, shown in parentheses
        // below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE", locale);
        String dayOfWeek = simpleDateFormat.format(item);
        // The listener is set again on each bind because it captures this bind's position.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                currentPostFocused = position;

                // The chosen row keeps its selected background whatever its focus does; other rows
                // only show a highlight while focused.
                if (position != posCurrent) {
                    if (b) {
                        view.setBackgroundResource(R.color.selected_background2);

                    } else {
                        view.setBackgroundResource(R.color.img_full_opaque);
                    }
                }

            }
        });
        if (position == posCurrent) {
            holder.itemView.setBackgroundResource(R.color.selected_background);
            holder.itemView.setSelected(true);
            // Moving focus onto the chosen row after a rebind keeps remote navigation starting
            // from the chosen date.
            holder.itemView.requestFocus();
        } else {
            holder.itemView.setBackgroundResource(R.color.img_full_opaque);
            holder.itemView.setSelected(false);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != RecyclerView.NO_POSITION) {
                    listener.onDateClicked(dateList.get(position));
                }
                // Runs after the listener, so the listener sees the clicked date before the rows
                // are rebound.
                setPosCurrent(position);
            }
        });

        // DateFormat.format returns a CharSequence, which is cast to String; the pieces are a
        // four-digit year and two-digit month and day, each followed by its unit character.
        String date = (String) DateFormat.format("dd", item);
        String monthNumber = (String) DateFormat.format("MM", item);
        String year = (String) DateFormat.format("yyyy", item);
        String japanDate = year + "年-" + monthNumber + "月-" + date + "日" ;
        holder.year.setText(japanDate);
        holder.date.setText("("+dayOfWeek+")");
    }

    @Override
    public int getItemCount() {
        return dateList.size();
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        TextView date, year;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.txtDate);
            year = itemView.findViewById(R.id.txtYear);

        }


    }

    public interface DateSelectionListener {
        void onDateClicked(Date date);
    }
}
