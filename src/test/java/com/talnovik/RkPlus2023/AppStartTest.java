/*
 * Relies on Robolectric creating the manifest's Application before the test, so ContentManager's
 * movie and series lists are already seeded when reflection reads them. The test then resolves the
 * launcher through the package manager, builds that activity with the launch intent, drains the
 * main looper, and checks that the activation form shows and that nothing else was started.
 */
package com.talnovik.RkPlus2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talnovik.RkPlus2023.content.ContentManager;
import com.talnovik.RkPlus2023.ui.activity.StartActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as the start command starts it: Application first, then the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Ids of the first two groups of one of ContentManager's category lists. */
    private static String firstIds(String listName) throws Exception {
        // The list fields are private, so setAccessible is needed, and each list needs at least
        // two groups or get(1) throws.
        Field field = ContentManager.class.getDeclaredField(listName);
        field.setAccessible(true);
        List<?> groups = (List<?>) field.get(ContentManager.getInstance());
        // getField finds only public fields; the field is looked up on the first group's runtime
        // class and then read on both groups.
        Field id = groups.get(0).getClass().getField("id");
        // Two groups with ids -1 and -5 give the string -1,-5.
        return id.get(groups.get(0)) + "," + id.get(groups.get(1));
    }

    @Test
    public void applicationSeedsItsGroupsAndTheLauncherShowsTheActivationScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof Application);
        // Each insert goes to index 0: the -1 "all" group ends up before the -5 favorites.
        assertEquals("-1,-5", firstIds("movieCategories"));
        assertEquals("-1,-5", firstIds("seriesCategories"));

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Runs the work the activity posted to the main thread during setup before its views are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Activation Code", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etxt_activation_code).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.etxt_username).getVisibility());
        // Upper-casing lets the check pass whatever case the button text has.
        assertEquals("LOGIN", ((TextView) activity.findViewById(R.id.btn_confirm)).getText().toString().toUpperCase());
        // A null next intent means the activity stayed on the activation screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
