/*
 * Shows a row of dates as "weekday dd/MM" and tracks one selected date for D-pad and touch use.
 * Selection lives both as a position, used when binding, and as a view, used to clear the previous
 * highlight. A click or ressetSelected moves the selected look from the old view to the new one. A
 * focus listener gives a different highlight to rows that are focused but not selected, and it
 * leaves the selected row alone.
 */
package com.talroza.newhometv.ui.main.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talroza.newhometv.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateRecyclerAdapter extends RecyclerView.Adapter<DateRecyclerAdapter.DateViewHolder> {

    List<Date> dateList;
    DateSelectionListener listener;
    /**
     * The row currently painted as selected; it is cleared to black when another row is picked.
     */
    View currentSelectedView;
    /**
     * Index of the selected date. It defaults to 0, so the first date is highlighted until
     * something is clicked.
     */
    int selectedPosition = 0;
    Locale locale;
    Context context;

    public DateRecyclerAdapter(Context context, List<Date> dateList, DateSelectionListener listener, Locale locale) {
        this.dateList = dateList;
        this.listener = listener;
        this.locale = locale;
        this.context = context;
    }

    /**
     * Moves the selected look to v without calling the listener and without changing
     * selectedPosition, so the next bind still highlights the old position.
     */
    public void ressetSelected(View v) {
        if (currentSelectedView != null) {
            currentSelectedView.setBackgroundResource(R.color.black);
            currentSelectedView.setSelected(false);
        }
        v.setBackgroundResource(R.color.img_full_opaque);
        v.setSelected(true);
        TextView txtDate = v.findViewById(R.id.txtDate);
        txtDate.setTextColor(context.getResources().getColor(R.color.white));
        currentSelectedView = v;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_date, parent, false);
        // Rows must be focusable for D-pad navigation, and in touch mode too, so that focus and
        // the highlight follow each other.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check on isSelected keeps focus changes from repainting the selected row.
                // For other rows, focus gives a highlighted background and menu-colour text, and
                // losing focus restores black and white.
                if (!v.isSelected()){
                    if (hasFocus){
                        v.setBackgroundResource(R.color.img_full_opaque);
                        TextView textView = v.findViewById(R.id.txtDate);

                      textView.setTextColor(context.getResources().getColor(R.color.color_selected_menu));

                    }else {
                        TextView textView = v.findViewById(R.id.txtDate);
                        textView.setTextColor(context.getResources().getColor(R.color.white));
                        v.setBackgroundResource(R.color.black);
                    }
                }
            }
        });
        // The click listener below captures this holder in order to read its position at click
        // time.
        DateViewHolder listHolder = new DateViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSelectedView !=null){
                    currentSelectedView.setBackgroundResource(R.color.black);
                    currentSelectedView.setSelected(false);
                }
                v.setBackgroundResource(R.color.img_full_opaque);
                v.setSelected(true);
                TextView textView = v.findViewById(R.id.txtDate);
                textView.setTextColor(context.getResources().getColor(R.color.white));

                // A click during a layout change has no position: the listener is skipped, but -1
                // is still stored, so afterwards no row binds as selected.
                int position = listHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onDateClicked(dateList.get(position));
                }
                selectedPosition = position;
                currentSelectedView = v;
            }
        });
        return listHolder;
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position) {
        // Position 0 is the default selection. Each time the selected date is bound it becomes
        // currentSelectedView again; a recycled row showing another date is reset.
        if (position == selectedPosition) {
            holder.itemView.setBackgroundResource(R.color.img_full_opaque);
            holder.itemView.setSelected(true);
            currentSelectedView = holder.itemView;
        } else {
            holder.itemView.setBackgroundResource(R.color.black);
            holder.itemView.setSelected(false);
        }
        Date date = dateList.get(position);
        // The weekday name follows the given locale, while day and month are two-digit numbers;
        // for example, day 5 of month 3 shows "05/03" after the weekday.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", locale);
        String dayOfTheWeek = dayFormat.format(date);

        String day = (String) DateFormat.format("dd", date);
        String monthNumber = (String) DateFormat.format("MM", date);
        String stringDate = day + "/" + monthNumber;
        holder.date.setText(dayOfTheWeek + " " + stringDate);
    }

    @Override
    public int getItemCount() {
        return dateList.size();
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView year;

        public DateViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.txtDate);
        }
    }

    /**
     * Receives the Date object from the list for the clicked row.
     */
    public interface DateSelectionListener {
        void onDateClicked(Date date);
    }

}
