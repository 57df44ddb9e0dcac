/*
 * Holds at most one pending single click: the first click posts singleClick after the delay, and a
 * second click inside that window cancels it and reports a double click instead.
 */
package com.talroza.newhometv.ui.tvplaying;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Tells a double click from a single one: a second click within DOUBLE_CLICK_TIME_MS is a double
 * click; a click that no second one follows in that time is a single click.
 */
public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_CLICK_TIME_MS = 300;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from the first click until either the single click runs or a second click arrives; a
     * third click then starts a new cycle.
     */
    private boolean waiting = false;
    private final Runnable singleClick = () -> {
        waiting = false;
        onSingleClick();
    };

    @Override
    public void onClick(View v) {
        if (waiting) {
            handler.removeCallbacks(singleClick);
            waiting = false;
            onDoubleClick();
        } else {
            waiting = true;
            handler.postDelayed(singleClick, DOUBLE_CLICK_TIME_MS);
        }
    }

    public abstract void onSingleClick();

    public abstract void onDoubleClick();
}
