/*
 * Runs as a started service that turns connectivity into broadcasts. onStartCommand sends a
 * one-off state from isOnline. On API 24 and up, the default-network callback also sends updates
 * between onCreate and onDestroy. Below API 24 only starts send a state, so a change goes
 * unreported until the next start. The static isOnline is shared with Utility, which calls it when
 * a broadcast lacks the extra and when a receiver is registered.
 */
package com.valnemex.matkaapp.shareprefclass;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.IBinder;

/**
 * Reports the connection state to the screens. Every start, and every change of the default
 * network while the service runs, sends the "checkingInternet" broadcast with the current state.
 * The broadcast is limited to this app's package; Utility.myReceiver receives it.
 *
 * Every screen starts the service in onCreate, so a start while it runs only re-sends the state.
 */
public class YourService extends Service {

    /**
     * The broadcast action; the screens build their IntentFilter with the same literal.
     */
    static final String ACTION_CHECKING_INTERNET = "checkingInternet";
    /**
     * Boolean extra of the broadcast: true when online.
     */
    static final String EXTRA_ONLINE = "online";

    /**
     * Watches the default network from onCreate to onDestroy (API 24 and up).
     */
    private final ConnectivityManager.NetworkCallback watcher = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            // The internet capability alone decides the state, so a default network without
            // internet access counts as offline.
            sendState(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        }

        @Override
        public void onLost(Network network) {
            // Losing the default network is reported as offline at once.
            sendState(false);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Registered once per service instance, matching the single unregister in onDestroy.
            getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(watcher);
        }
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Unregistered before super.onDestroy, so no callback sends a broadcast from a
            // destroyed service.
            getSystemService(ConnectivityManager.class).unregisterNetworkCallback(watcher);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sends on every start, repeat starts included, which is how a newly opened screen gets a
        // fresh state.
        sendState(isOnline(this));
        // Not restarted after the system stops it; the next screen to open starts it again.
        return START_NOT_STICKY;
    }

    private void sendState(boolean online) {
        Intent state = new Intent(ACTION_CHECKING_INTERNET);
        // setPackage makes the broadcast explicit to this app, which is what lets the not-exported
        // receiver in Utility get it on newer releases.
        state.setPackage(getPackageName());
        state.putExtra(EXTRA_ONLINE, online);
        sendBroadcast(state);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; returning null refuses binding.
        return null;
    }

    /**
     * True when the active network offers internet access. Needs ACCESS_NETWORK_STATE.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each missing piece, whether the service, the active network or its capabilities, counts
        // as offline rather than throwing.
        if (cm == null) return false;
        Network network = cm.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
