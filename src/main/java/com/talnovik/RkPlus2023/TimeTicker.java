package com.talnovik.RkPlus2023;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

public class TimeTicker {
    private List<TimeListener> listeners = new ArrayList<>();
    private Handler handler;
    private Runnable tickRunnable;
    private BroadcastReceiver timeTickReceiver;
    private IntentFilter intentFilter;
    private int mode = 0;
    private Time time;
    Context context;

    public TimeTicker(Context context) {
        this(context, 0);
    }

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

    // Advances the time by one minute on every system time tick.
    private void registerTimeTickReceiver() {
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                advanceTime(60 * 1000L);
            }
        };

        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);

        context.registerReceiver(timeTickReceiver, intentFilter, null, handler);
    }

    private void startHandlerTicker() {
        handler = new Handler();

        tickRunnable = new Runnable() {
            @Override
            public void run() {
                advanceTime(1000L);
                long uptimeMillis = SystemClock.uptimeMillis();
                long millisTillNextSecondTick = 1000L - (uptimeMillis % 1000L);
                long nextTickMillis = uptimeMillis + millisTillNextSecondTick;
                handler.postAtTime(tickRunnable, nextTickMillis);
            }
        };

        tickRunnable.run();
    }

    private void advanceTime(long ms) {
        time.set(time.toMillis(true) + ms);
        notifyListeners();
    }

    public void addListener(TimeListener timeListener) {
        this.listeners.add(timeListener);
    }
}
