/*
 * Extends ExoPlayer's DefaultTimeBar so a force-disabled flag overrides the enabled state callers
 * request. setEnabled remembers the request and applies it only when not forced off, and
 * setForceDisabled re-applies that remembered request, so clearing the flag restores it.
 */
package com.talroza.newhometv.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

public class ExtendedTimeBar extends DefaultTimeBar {

    /**
     * Last value passed to setEnabled, kept apart from the state actually applied to the view.
     */
    private boolean enabled;
    private boolean forceDisabled;

    public ExtendedTimeBar(Context context) {
        super(context);
    }

    public ExtendedTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedTimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExtendedTimeBar(Context context, AttributeSet attrs, int defStyleAttr, AttributeSet timebarAttrs) {
        super(context, attrs, defStyleAttr, timebarAttrs);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        Log.e("ExtendedTimeBar",""+(!forceDisabled && enabled));
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        Log.e("ExtendedTimeBar",""+(!forceDisabled && this.enabled));
        super.setEnabled(!forceDisabled && this.enabled);
    }

    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;
        // E.g. setEnabled(true), then force true gives a disabled view; force false re-enables it.
        setEnabled(enabled);
    }
}
