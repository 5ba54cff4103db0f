/*
 * Receives the connectivity broadcasts (android.net.conn.CONNECTIVITY_ACTION) for the activity that
 * registers it and passes each change of state on to its listeners. One receiver is made and
 * registered per MainScreenSlidePagerActivity, and the fragments add themselves while shown. A new
 * listener is told the last known state at once; until the first broadcast arrives the network is
 * taken as available. Listeners are told only when the state changes, not on every broadcast.
 */
package com.pelrano.chat.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Implemented by the screens that slide a warning bar and switch sending on and off.
     */
    public interface NetworkStateReceiverListener {
        void networkAvailable();
        void networkUnavailable();
    }

    private final List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    /**
     * The last known state; true until a broadcast says otherwise.
     */
    private boolean connected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The active network decides.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean nowConnected = networkInfo != null && networkInfo.isConnected();

        if (nowConnected == connected) return;
        connected = nowConnected;

        // A copy, so a listener may remove itself while being told.
        for (NetworkStateReceiverListener listener : new ArrayList<>(listeners)) {
            notifyState(listener);
        }
    }

    /**
     * Adding the same listener twice keeps one entry; it is told the current state each time.
     */
    public void addListener(NetworkStateReceiverListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        notifyState(listener);
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }

    private void notifyState(NetworkStateReceiverListener listener) {
        if (connected) {
            listener.networkAvailable();
        } else {
            listener.networkUnavailable();
        }
    }
}
