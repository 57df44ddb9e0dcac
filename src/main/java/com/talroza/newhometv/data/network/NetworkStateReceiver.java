/*
 * Fans each connectivity broadcast out to the registered listeners, asking Tools for the current
 * state rather than reading the intent; Tools.setContext therefore has to have run before the
 * first broadcast arrives.
 */
package com.talroza.newhometv.data.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talroza.newhometv.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered for CONNECTIVITY_ACTION; tells each listener whether the device is online now.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    private final List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = Tools.isInternetAvailable();
        // Iterates a copy, so a listener may add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (NetworkStateReceiverListener listener : new ArrayList<>(listeners)) {
            if (connected) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }

    public void addListener(NetworkStateReceiverListener listener) {
        // There is no duplicate check: a listener added twice is told twice.
        listeners.add(listener);
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }
}
