/*
 * Robolectric tests for two screens: RecordingsActivity, which lists the files in the app's
 * external Recordings folder and hands a clicked one to VlcVideoActivity, and AboutActivity, whose
 * WebView loads a fixed page. Row dates are formatted in the default time zone, so the recordings
 * test sets it to UTC, and restoreZone puts back the zone captured when the test instance was
 * built so later tests in the same JVM see the original.
 */
package com.talnovik.RkPlus2023.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovik.RkPlus2023.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/** The Recordings folder's list (Settings opens it) and the About page. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsActivityTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void listsTheRecordingsFolderAndPlaysTheClickedFile() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // getExternalFilesDir creates the folder if needed, so createNewFile can succeed;
        // assertTrue fails if a file of that name already existed.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("Recordings");
        // 2023-05-02 09:05:03 UTC
        assertTrue(new File(dir, "Harbour News 24_-_1683018303000").createNewFile());
        assertTrue(new File(dir, "holiday.ts").createNewFile());

        RecordingsActivity activity = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        // Drains posted main-thread work so the adapter has bound its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_recordings);
        // Rows are keyed by title and date rather than position, so the test does not depend on
        // the order the folder listing returns.
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txt_title);
            TextView date = list.getChildAt(i).findViewById(R.id.txt_date);
            rows.put(title.getText() + "|" + date.getText(), list.getChildAt(i));
        }
        assertEquals(2, rows.size());
        // A name without the _-_ separator keeps its whole name, suffix included, as title and
        // gets an empty date.
        assertTrue(rows.containsKey("holiday.ts|"));
        // The text before _-_ becomes the title; the digits after are epoch milliseconds, shown
        // without zero padding as hour:minute:second - day/month name/year.
        View recording = rows.get("Harbour News 24|9:5:3 - 2/May/2023");

        recording.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("LOCAL_FILE", false));
        // MOVIE_URL is the folder path joined with the raw file name, timestamp included, and
        // LOCAL_FILE marks it as a file on the device.
        assertEquals(dir.getPath() + "/Harbour News 24_-_1683018303000", play.getStringExtra("MOVIE_URL"));
        assertEquals("Harbour News 24", play.getStringExtra("VIDEO_TITLE"));

        rows.get("holiday.ts|").performClick();
        play = shadowOf(activity).getNextStartedActivity();
        assertEquals(dir.getPath() + "/holiday.ts", play.getStringExtra("MOVIE_URL"));
        assertEquals("holiday.ts", play.getStringExtra("VIDEO_TITLE"));
    }

    @Test
    public void aboutLoadsItsPage() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://google.com", shadowOf(webView).getLastLoadedUrl());
    }
}
