/*
 * Exercises MasterActivity in Robolectric against ApiServer: clock and date text, the latest
 * movies and series rows with their poster requests, the large poster, stored packages and
 * channels, tile navigation, reset and a failing channel load. setUp starts the server, makes
 * Glide synchronous, pins the system clock, builds the activity and advances the looper by one
 * second, so timed and posted work has run before each test. directGlide and titles are shared
 * with the other activity tests. tearDown releases Glide before stopping the server.
 */
package com.talnovik.RkPlus2023.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.google.common.util.concurrent.MoreExecutors;
import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.content.ContentManager;
import com.talnovik.RkPlus2023.content.SysDatabaseHelper;
import com.talnovik.RkPlus2023.content.model.Category;
import com.talnovik.RkPlus2023.content.model.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;

import standin.ApiServer;

/** Home screen against the stand-in server: rows, posters, packages, tiles. */
@RunWith(RobolectricTestRunner.class)
public class MasterActivityTest {

    private MasterActivity activity;

    /** Glide's loads run on the calling thread, so the poster requests are done when the looper is idle. */
    static void directGlide() throws Exception {
        // GlideExecutor's constructor that takes an ExecutorService is not public, so reflection
        // opens it; if that constructor is absent this throws NoSuchMethodException.
        Constructor<GlideExecutor> c = GlideExecutor.class.getDeclaredConstructor(ExecutorService.class);
        c.setAccessible(true);
        // A direct executor service runs each task inside execute on the submitting thread, so
        // source, disk-cache and animation work are done before the load call returns.
        GlideExecutor direct = c.newInstance(MoreExecutors.newDirectExecutorService());
        // This configuration must be installed before any Glide.with call; every caller pairs it
        // with Glide.tearDown after the test, so the next test can install it again.
        Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder()
                .setSourceExecutor(direct).setDiskCacheExecutor(direct).setAnimationExecutor(direct));
    }

    /** Titles of the row's tiles as the user scrolls through it. */
    static List<String> titles(RecyclerView list) {
        // Each position is scrolled into view and the looper idled so the RecyclerView binds it;
        // without the scroll, a position past the visible window has no view holder and
        // findViewHolderForAdapterPosition returns null. An empty adapter yields an empty list.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            out.add(((TextView) item.findViewById(R.id.txt_title)).getText().toString());
        }
        return out;
    }

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        directGlide();
        // The system clock is pinned before the activity is built, so the clock and date text are
        // fixed; set leaves the milliseconds field as it was.
        Calendar at = Calendar.getInstance();
        at.set(2024, Calendar.MARCH, 5, 14, 5, 30);
        SystemClock.setCurrentTimeMillis(at.getTimeInMillis());
        activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        // idleFor moves the looper clock ahead one second and runs the delayed tasks due by then,
        // unlike idle, which runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        ApiServer.stop();
    }

    private SharedPreferences prefs() {
        return DeviceUtils.getPreferences(activity);
    }

    /**
     * Clicks the view by id and returns the next started intent, or null when the click started
     * nothing.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsClockLatestRowsPosterAndStoresPackagesAndChannels() {
        // The pinned hour 14 shows as 02, a 12-hour form, and the date shows as day/month/year.
        assertEquals("02:05", ((TextView) activity.findViewById(R.id.txt_clock)).getText().toString());
        assertEquals("05/03/2024", ((TextView) activity.findViewById(R.id.txt_today)).getText().toString());

        assertEquals(Arrays.asList("Twelve Left Shoes", "Midsummer Mix-Up", "The Quiet Station",
                "Storm Over Kestrel Bay", "The Copper Map"), titles(activity.findViewById(R.id.rv_latest_movies)));
        assertEquals(Arrays.asList("Flatmates Forever", "Harbour Detectives", "The Cold File"),
                titles(activity.findViewById(R.id.rv_latest_series)));
        List<String> asked = ApiServer.requests();
        for (String poster : new String[]{"movie/106", "movie/108", "movie/104", "movie/102", "movie/101",
                "series/503", "series/501", "series/502"}) {
            assertTrue(poster, asked.contains("/image/" + poster + ".png"));
        }
        ImageView large = activity.findViewById(R.id.img_poster);
        assertNotNull(large.getDrawable());
        // Glide keeps its request under glide_custom_view_target_tag; its string form contains the
        // URL, which shows the large poster is the first latest movie, 106.
        assertTrue(String.valueOf(large.getTag(R.id.glide_custom_view_target_tag)).contains("/image/movie/106.png"));

        // Start-up stored the packages, set the ready flag and hid the message box.
        assertTrue(prefs().getBoolean("SP_CATEGORIES_READY", false));
        assertEquals(View.GONE, activity.findViewById(R.id.message_box).getVisibility());
        SysDatabaseHelper db = new SysDatabaseHelper(activity);
        List<String> packages = new ArrayList<>();
        // Read back from the local database the activity filled, as id and title.
        for (Category c : db.getCategories()) packages.add(c.id + " " + c.title);
        assertEquals(Arrays.asList("1 Standin News", "2 Standin Sports", "3 Standin Family", "4 Standin Late Night"), packages);
        assertEquals(7, db.getChannels().size());
        assertEquals(2, db.getChannelsByCategory(2).size());
    }

    @Test
    public void tvTileOpensThePlayerOfTheSettingOnceThePackagesAreReady() {
        // With the ready flag cleared and the request log emptied, the TV tile starts nothing,
        // asks for packages exactly once and sets the flag; only the next click opens a player.
        prefs().edit().putBoolean("SP_CATEGORIES_READY", false).commit();
        ApiServer.clearRequests();
        assertNull(click(R.id.content_item_tv));
        assertEquals(1, ApiServer.apiRequests("packages").size());
        assertTrue(prefs().getBoolean("SP_CATEGORIES_READY", false));

        assertEquals(ExoPlayerActivity.class.getName(), click(R.id.content_item_tv).getComponent().getClassName());
        // With SP_APPLICATION_PLAYER set to 2 the same tile opens PlayerActivity; with no value
        // stored it opened ExoPlayerActivity.
        prefs().edit().putInt("SP_APPLICATION_PLAYER", 2).commit();
        assertEquals(PlayerActivity.class.getName(), click(R.id.content_item_tv).getComponent().getClassName());
    }

    @Test
    public void moviesSeriesSettingsAndExitTiles() {
        // Both tiles open LiveActivity and differ only in ACTIVITY_MODE, 2 or 3.
        Intent movies = click(R.id.content_item_movies);
        assertEquals(LiveActivity.class.getName(), movies.getComponent().getClassName());
        assertEquals(2, movies.getIntExtra("ACTIVITY_MODE", 0));
        Intent series = click(R.id.content_item_series);
        assertEquals(LiveActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(3, series.getIntExtra("ACTIVITY_MODE", 0));
        assertEquals(SettingsActivity.class.getName(), click(R.id.navbar_item_settings).getComponent().getClassName());
        assertFalse(activity.isFinishing());
        assertNull(click(R.id.navbar_item_exit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetAsksThenClearsPreferencesAndTablesAndOpensActivation() {
        // A code is stored so the reset can be shown to remove it.
        prefs().edit().putString("SP_VAR_ACTIVATION_CODE", "1234567890").commit();
        assertNull(click(R.id.navbar_item_reset));
        // Reset opens a confirmation dialog first; nothing is cleared until its positive button is
        // clicked.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prefs().contains("SP_VAR_ACTIVATION_CODE"));
        assertFalse(prefs().getBoolean("SP_CATEGORIES_READY", false));
        SysDatabaseHelper db = new SysDatabaseHelper(activity);
        assertEquals(0, db.getCategories().size());
        assertEquals(0, db.getChannels().size());
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void movieAndSeriesTilesOpenTheirDetails() {
        RecyclerView movies = activity.findViewById(R.id.rv_latest_movies);
        // Position 1 is movie 108; tiles on this screen pass -2 as the category id, whereas
        // LiveActivity passes the listed category's id.
        movies.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent movie = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(108, movie.getIntExtra("MOVIE_ID", 0));
        assertEquals(-2, movie.getIntExtra("MOVIE_CATEGORY_ID", 0));

        RecyclerView series = activity.findViewById(R.id.rv_latest_series);
        series.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(502, details.getIntExtra("SERIES_ID", 0));
        assertEquals(-2, details.getIntExtra("SERIES_CATEGORY_ID", 0));
    }

    @Test
    public void aFailedChannelLoadOnAnEmptyTableComesBackAsAnError() {
        List<Exception> errors = new ArrayList<>();
        // With the channels table empty and the server stopped, there is nothing to fall back on
        // for package 2.
        new SysDatabaseHelper(activity).deleteChannels();
        ApiServer.stop();
        ContentManager.getInstance().getChannels(2, new ContentManager.ChannelListCallback() {
            public void onSuccess(List<Channel> channels) { }
            public void onError(Exception error) { errors.add(error); }
        });
        // The count is checked with no looper idle, so onError was called exactly once before
        // getChannels returned.
        assertEquals(1, errors.size());
    }
}
