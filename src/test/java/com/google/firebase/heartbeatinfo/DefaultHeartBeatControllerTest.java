/*
 * Runs under Robolectric so that heartbeat storage can use real SharedPreferences. The first test
 * gets the controller through ComponentRuntime and finds both heartbeats due once, then none on
 * the same day. The second builds controllers over storage in which one kind was already recorded
 * for now, and only the other kind is due.
 */
package com.google.firebase.heartbeatinfo;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.heartbeatinfo.HeartBeatInfo.HeartBeat;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a library test: the app's own Application is not needed
public class DefaultHeartBeatControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theComponentSendsBothHeartBeatsOnceADay() {
        // Runnable::run runs component work on the calling thread, and Context is offered as a
        // component so the runtime can supply it.
        HeartBeatInfo info = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class), DefaultHeartBeatController.createComponent())
                .get(HeartBeatInfo.class);

        assertEquals(HeartBeat.COMBINED, info.getHeartBeatCode("fire-a"));
        assertEquals(HeartBeat.NONE, info.getHeartBeatCode("fire-a"));
    }

    @Test
    public void onlyTheHeartBeatNotYetSentTodayIsDue() {
        long now = System.currentTimeMillis();
        // Each case uses its own preferences name, so what one case records leaves the other
        // case's file untouched.
        HeartBeatInfoStorage globalSent = storage("global-sent");
        // Called for its side effect of recording now as sent; its return value is not checked.
        globalSent.shouldSendGlobalHeartBeat(now);
        // The lambda is the storage supplier the controller reads through, here always the
        // prepared instance.
        assertEquals(HeartBeat.SDK, new DefaultHeartBeatController(() -> globalSent).getHeartBeatCode("fire-a"));

        HeartBeatInfoStorage tagSent = storage("tag-sent");
        tagSent.shouldSendSdkHeartBeat("fire-a", now);
        assertEquals(HeartBeat.GLOBAL, new DefaultHeartBeatController(() -> tagSent).getHeartBeatCode("fire-a"));
    }

    private HeartBeatInfoStorage storage(String name) {
        return new HeartBeatInfoStorage(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
