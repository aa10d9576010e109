/*
 * Keeps a static registry of banner views and one shared receiver. Constructors add banners;
 * broadcasts and registerReceiver call showState. showState walks the list under a lock, updating
 * live views and dropping cleared references. A screen should construct its Utility before calling
 * registerReceiver; otherwise its banner misses the immediate update and waits for the next
 * broadcast.
 */
package com.valnemex.matkaapp.shareprefclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Drives the "no internet" banner of the screens. A screen hands its banner TextView to the
 * constructor and registers myReceiver for the "checkingInternet" broadcast that YourService
 * sends; the receiver then shows the banner while offline and hides it while online.
 *
 * Banners are held weakly, so a finished screen is not kept alive by them. Every banner still
 * alive is updated, not just the last one given, so a screen that was left for another and then
 * returned to keeps a working banner.
 */
public class Utility {

    /**
     * Shared by every screen; each access locks on the list itself.
     */
    private static final List<WeakReference<TextView>> banners = new ArrayList<>();

    /**
     * Created when the class loads, so it exists for screens that register and unregister it
     * without ever constructing a Utility.
     */
    public static BroadcastReceiver myReceiver;

    static {
        // One instance for the whole process, so registering it on several contexts shares the
        // same object and the same banner list.
        myReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Without the extra the state is looked up here.
                boolean online = intent.hasExtra(YourService.EXTRA_ONLINE)
                        ? intent.getBooleanExtra(YourService.EXTRA_ONLINE, true)
                        : YourService.isOnline(context);
                // For example, a broadcast with online=false makes every live banner VISIBLE. A
                // present extra wins over a fresh lookup, which is used only when the extra is
                // missing.
                showState(online);
            }
        };
    }

    public Utility(TextView banner) {
        // A null banner is ignored, so a screen without one can still construct this.
        if (banner == null) return;
        synchronized (banners) {
            for (WeakReference<TextView> ref : banners) {
                // Compares by identity, so passing the same view twice adds it only once.
                if (ref.get() == banner) return;
            }
            // Cleared references are not pruned here; showState removes them on its next pass.
            banners.add(new WeakReference<>(banner));
        }
    }

    /**
     * Registers myReceiver on the context, every time it is called, so each unregister in onPause
     * has a registration to remove; one unregister removes it however often it was registered.
     * The banners are set to the current state at once, since the next broadcast may be a while
     * away.
     */
    public static void registerReceiver(Context context, IntentFilter filter) {
        // The RECEIVER_NOT_EXPORTED flag exists from API 33 (TIRAMISU); older releases take the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only this app's own broadcasts (YourService sets the package) reach the receiver.
            context.registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(myReceiver, filter);
        }
        showState(YourService.isOnline(context));
    }

    /**
     * Shows every live banner when offline and hides it (GONE) when online.
     */
    private static void showState(boolean online) {
        synchronized (banners) {
            Iterator<WeakReference<TextView>> it = banners.iterator();
            while (it.hasNext()) {
                TextView banner = it.next().get();
                if (banner == null) {
                    // Removing through the iterator is required here; removing through the list
                    // during the loop would throw ConcurrentModificationException.
                    it.remove();
                } else {
                    banner.setVisibility(online ? View.GONE : View.VISIBLE);
                }
            }
        }
    }
}
