/*
 * Drives clock updates for registered listeners using one shared Time object that is refreshed
 * before each notification. Mode 0 ticks on each whole second of uptime through a Handler and
 * calls onTickSecond. Mode 1 follows the system minute-tick broadcast and calls onTick, and any
 * other mode starts nothing. When the context is a LifecycleOwner, the tick or receiver is torn
 * down at ON_DESTROY.
 */
package com.talnovik.RkPlus2023;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.Time;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class TimeTicker {
    /**
     * Listeners can only be added after construction, so in mode 0 the first tick, fired inside
     * the constructor, reaches none of them.
     */
    private List<TimeListener> listeners = new ArrayList<>();
    private Handler handler;
    private Runnable tickRunnable;
    private BroadcastReceiver timeTickReceiver;
    private IntentFilter intentFilter;
    /**
     * Chooses both the timing source and which listener method is called; it is fixed after
     * construction.
     */
    private int mode = 0;
    /**
     * The same instance is mutated and passed to listeners on every tick, so a listener that keeps
     * it sees later updates.
     */
    private Time time;
    Context context;

    public TimeTicker(Context context) {
        this(context, 0);
    }

    /**
     * The ticking starts inside the constructor, before the lifecycle observer is attached.
     */
    public TimeTicker(Context context, int mode) {

        this.context = context;
        this.mode = mode;

        time = new Time();
        time.setToNow();

        switch (this.mode) {
            case 0:
                startHandlerTicker();
                break;
            case 1:
                registerTimeTickReceiver();
                break;
        }
        // Ends with its owner: the tick stops and the receiver goes when the screen is destroyed.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                // Every other lifecycle event is ignored; cleanup happens only once, at destroy.
                if (event != Lifecycle.Event.ON_DESTROY) return;
                // Only the objects created for the active mode are non-null, so each mode cleans
                // up just its own source.
                if (handler != null) handler.removeCallbacks(tickRunnable);
                if (timeTickReceiver != null) context.unregisterReceiver(timeTickReceiver);
            });
        }

    }

    public interface TimeListener {
        void onTickSecond(Time time);
        void onTick(Time time);
    }

    private void notifyListeners() {
        switch (mode) {
            case 0:
                for (TimeListener listener : listeners) {
                    listener.onTickSecond(time);
                }
                break;
            case 1:
                for (TimeListener listener : listeners) {
                    listener.onTick(time);
                }
                break;
        }
    }

    // Reads the clock on every system time tick.
    private void registerTimeTickReceiver() {
        // ACTION_TIME_TICK is sent by the system once per minute, so mode 1 updates at most that
        // often.
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                advanceTime();
            }
        };

        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);

        // In mode 1 the handler is still null, so the broadcast is delivered on the main thread.
        context.registerReceiver(timeTickReceiver, intentFilter, null, handler);
    }

    private void startHandlerTicker() {
        // The no-argument Handler binds to the constructing thread's Looper, so the ticks run on
        // that thread.
        handler = new Handler();

        tickRunnable = new Runnable() {
            @Override
            public void run() {
                advanceTime();
                long uptimeMillis = SystemClock.uptimeMillis();
                // Aligns the next run to the next whole second of uptime. For example, uptime
                // 12345 ms gives 655 ms to wait and a next tick at 13000.
                long millisTillNextSecondTick = 1000L - (uptimeMillis % 1000L);
                long nextTickMillis = uptimeMillis + millisTillNextSecondTick;
                handler.postAtTime(tickRunnable, nextTickMillis);
            }
        };

        // Runs the first tick at once; each run then schedules the next, so the loop continues
        // until removeCallbacks.
        tickRunnable.run();
    }

    private void advanceTime() {
        // The timezone is re-read on every tick, so a device timezone change shows up on the next
        // update.
        time.timezone = Time.getCurrentTimezone();
        time.setToNow();
        notifyListeners();
    }

    /**
     * Listeners are kept in order, and duplicates are notified once per registration.
     */
    public void addListener(TimeListener timeListener) {
        this.listeners.add(timeListener);
    }
}
