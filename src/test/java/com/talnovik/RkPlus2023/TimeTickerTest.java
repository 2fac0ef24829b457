/*
 * Records each tick's time in milliseconds into one list per callback, then drives Robolectric's
 * paused main looper and broadcast delivery to check the spacing. Second ticks must come 1000 ms
 * apart, minute ticks must take the clock at each ACTION_TIME_TICK, and both must fall silent once
 * the owning activity is destroyed. Each test creates its own TimeTicker and gets fresh lists from
 * a fresh test instance.
 */
package com.talnovik.RkPlus2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;

import androidx.activity.ComponentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The clocks of the screens rest on TimeTicker: a tick a second (mode 0), a tick a minute (mode 1). */
@RunWith(RobolectricTestRunner.class)
public class TimeTickerTest {

    private final List<Long> seconds = new ArrayList<>();
    private final List<Long> minutes = new ArrayList<>();

    private TimeTicker.TimeListener recorder() {
        return new TimeTicker.TimeListener() {
            @Override
            public void onTickSecond(Time time) {
                // toMillis(true) ignores the daylight-saving flag, so the differences compared
                // below are plain clock differences.
                seconds.add(time.toMillis(true));
            }

            @Override
            public void onTick(Time time) {
                minutes.add(time.toMillis(true));
            }
        };
    }

    @Test
    public void secondTickerAdvancesOneSecondATick() {
        new TimeTicker(RuntimeEnvironment.getApplication()).addListener(recorder());
        // The looper's clock advances 3000 ms with no real waiting, which leaves room for at least
        // two ticks whatever phase the first one had.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        assertTrue(seconds.size() >= 2);
        for (int i = 1; i < seconds.size(); i++) {
            assertEquals(1000L, seconds.get(i) - seconds.get(i - 1));
        }
        assertEquals(0, minutes.size());
    }

    @Test
    public void minuteTickerReadsTheClockOnEachTimeTick() {
        new TimeTicker(RuntimeEnvironment.getApplication(), 1).addListener(recorder());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // Asleep for three minutes: the two ticks between are lost.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // The clock moved three minutes between the two broadcasts, and 180,000 ms is 3 × 60 ×
        // 1000: the ticker reads the time at each broadcast instead of adding a minute per tick.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, minutes.size());
        assertEquals(180000L, minutes.get(1) - minutes.get(0));
        assertEquals(0, seconds.size());
    }

    @Test
    public void tickersEndWithTheirScreen() {
        ActivityController<ComponentActivity> screen = Robolectric.buildActivity(ComponentActivity.class).setup();
        new TimeTicker(screen.get()).addListener(recorder());
        new TimeTicker(screen.get(), 1).addListener(recorder());
        screen.destroy();
        // Ticks delivered during setup are dropped, so only ticks after destroy could count.
        seconds.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, seconds.size() + minutes.size());
    }
}
