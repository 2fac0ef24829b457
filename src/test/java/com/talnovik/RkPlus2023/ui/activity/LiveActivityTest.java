/*
 * Drives LiveActivity in Robolectric with different ACTIVITY_MODE extras against ApiServer. Each
 * test checks the category list, the genre heading, the cards, search filtering, favorites and the
 * intents that clicks start. setUp resets the ContentManager singleton and reruns
 * Application.onCreate, then starts the server and routes Glide loads onto the calling thread;
 * tearDown releases Glide and then stops the server. Every helper idles the main looper after
 * acting, so posted work and server callbacks have finished before anything is read. Assertions on
 * traffic read ApiServer's recorded requests, so they depend on the order of calls within a test.
 */
package com.talnovik.RkPlus2023.ui.activity;

import static com.talnovik.RkPlus2023.ui.activity.MasterActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talnovik.RkPlus2023.Application;
import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.content.ContentManager;
import com.talnovik.RkPlus2023.content.model.FavoriteChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.ApiServer;

/** The browser screen by ACTIVITY_MODE against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * The activity under test; open replaces it, and one test puts an older instance back so it
     * can act on it after a newer one was opened.
     */
    private LiveActivity activity;

    /**
     * ContentManager is a static singleton that outlives the app of one test; a fresh one is
     * seeded as the app's start seeds it, so no test sees what another one loaded.
     */
    @Before
    public void setUp() throws Exception {
        // The field name must match ContentManager's private static field, or getDeclaredField
        // throws NoSuchFieldException and every test fails in setup; setting it to null makes the
        // next getInstance build a new manager.
        Field instance = ContentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ((Application) RuntimeEnvironment.getApplication()).onCreate();
        ApiServer.start();
        // Reuses MasterActivityTest's Glide setup, so a change there changes how poster requests
        // reach the server here too.
        MasterActivityTest.directGlide();
    }

    @After
    public void tearDown() {
        // Glide is released before the server stops, so the next test's directGlide starts from a
        // fresh instance.
        Glide.tearDown();
        ApiServer.stop();
    }

    /**
     * setup() runs create, start and resume; the idle afterwards lets the activity's server
     * requests and their callbacks complete, so the lists are filled when a test reads them.
     */
    private void open(int mode) {
        activity = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("ACTIVITY_MODE", mode)).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView categories() {
        return activity.findViewById(R.id.rv_categories_vod);
    }

    private RecyclerView cards() {
        return activity.findViewById(R.id.rv_items_vod);
    }

    private String genre() {
        return ((TextView) activity.findViewById(R.id.txt_genre)).getText().toString();
    }

    /**
     * Works only for rows already laid out: findViewHolderForAdapterPosition returns null for a
     * row that is off screen, and the click would then throw NullPointerException.
     */
    private void clickRow(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Setting the text fires the field's text watchers; the idle lets any filtering they post run
     * before the cards are read.
     */
    private void search(String key) {
        ((EditText) activity.findViewById(R.id.etxt_navbar_search)).setText(key);
        idle();
    }

    /**
     * Returns the parameters of the most recent API call of that kind recorded by ApiServer; get
     * throws IndexOutOfBoundsException if no such call was made.
     */
    private static Map<String, Object> lastAsked(String mode) {
        List<Map<String, Object>> asked = ApiServer.apiRequests(mode);
        return asked.get(asked.size() - 1);
    }

    /**
     * Returns the next intent the activity started, or null if it started none; the shadow's queue
     * is consumed, so a later call sees only later starts.
     */
    private Intent clickCard(int position) {
        clickRow(cards(), position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void moviesModeListsCategoriesLoadsTheThirdAndACardOpensDetails() {
        // In mode 2 the list shows two fixed rows before the server's categories, and row index 2
        // is the one loaded at start, as the genre and cards show.
        open(2);
        assertEquals(Arrays.asList("All Movies", "Favorites", "Adventure", "Drama", "Comedy"), titles(categories()));
        assertEquals("Adventure", genre());
        assertEquals(Arrays.asList("The Copper Map", "Storm Over Kestrel Bay"), titles(cards()));
        assertTrue(ApiServer.requests().contains("/image/movie/102.png"));

        // Card index 1 is movie 102; the category it was listed under, 11, travels with it.
        Intent details = clickCard(1);
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(102, details.getIntExtra("MOVIE_ID", 0));
        assertEquals(11, details.getIntExtra("MOVIE_CATEGORY_ID", 0));
    }

    @Test
    public void moviesCategoryClickSearchAndStoredFavorites() {
        // Favorites are stored before opening; only 104, stored with the last argument 2, shows up
        // later under Favorites in this mode, while 503 with 3 does not.
        ContentManager.getInstance().addFavorite(new FavoriteChannel(0, 104, "The Quiet Station", "", "", 2));
        ContentManager.getInstance().addFavorite(new FavoriteChannel(0, 503, "Flatmates Forever", "", "", 3));
        open(2);
        // Row 3 is Drama, and the request carries catid 12, so the category's id is sent rather
        // than the row index.
        clickRow(categories(), 3);
        assertEquals("Drama", genre());
        assertEquals(Arrays.asList("Glass Orchard", "The Quiet Station", "Letters to Nobody"), titles(cards()));
        assertEquals("12", lastAsked("movies_list").get("catid"));
        // The match ignores case and finds a substring anywhere in the title: "THE q" keeps only
        // The Quiet Station of the three.
        search("THE q");
        assertEquals(Collections.singletonList("The Quiet Station"), titles(cards()));
        search("");
        assertEquals(3, cards().getAdapter().getItemCount());

        // Row 0 sends catid "all" and yields all 8 movies.
        clickRow(categories(), 0);
        assertEquals(8, cards().getAdapter().getItemCount());
        assertEquals("all", lastAsked("movies_list").get("catid"));
        clickRow(categories(), 1);
        assertEquals(Collections.singletonList("The Quiet Station"), titles(cards()));
    }

    @Test
    public void seriesModeListsCategoriesSearchFavoritesAndACardOpensDetails() {
        ContentManager.getInstance().addFavorite(new FavoriteChannel(0, 503, "Flatmates Forever", "", "", 3));
        ContentManager.getInstance().addFavorite(new FavoriteChannel(0, 104, "The Quiet Station", "", "", 2));
        // Mode 3 follows the same layout as mode 2: two fixed rows, then categories, with row
        // index 2 loaded at start.
        open(3);
        assertEquals(Arrays.asList("All Series", "Favorites", "Crime Series", "Comedy Series"), titles(categories()));
        assertEquals("Crime Series", genre());
        assertEquals(Arrays.asList("Harbour Detectives", "The Cold File"), titles(cards()));
        search("cold");
        assertEquals(Collections.singletonList("The Cold File"), titles(cards()));
        // The card lists that follow show that this lone space in the field filters nothing out.
        search(" ");
        clickRow(categories(), 3);
        assertEquals("Comedy Series", genre());
        assertEquals(Collections.singletonList("Flatmates Forever"), titles(cards()));
        clickRow(categories(), 0);
        assertEquals(Arrays.asList("Harbour Detectives", "The Cold File", "Flatmates Forever"), titles(cards()));
        clickRow(categories(), 1);
        assertEquals(Collections.singletonList("Flatmates Forever"), titles(cards()));

        Intent details = clickCard(0);
        assertEquals(SeriesDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(503, details.getIntExtra("SERIES_ID", 0));
        // Opened from the Favorites row, the card carries -1 as SERIES_CATEGORY_ID instead of a
        // server category id.
        assertEquals(-1, details.getIntExtra("SERIES_CATEGORY_ID", 0));
    }

    @Test
    public void mode5ListsTheQuranSeries() {
        // Mode 5 shows no category click; it asks series_list with for=series_quran and lists one
        // series, 504.
        open(5);
        Map<String, Object> asked = lastAsked("series_list");
        assertEquals("series_quran", asked.get("for"));
        assertEquals(Collections.singletonList("Recitations of the Month"), titles(cards()));
        assertEquals(504, clickCard(0).getIntExtra("SERIES_ID", 0));
    }

    @Test
    public void kidsModeListsKidsCategoriesAndACardPlays() {
        // Mode 7 has no fixed rows: the first of the two categories is loaded at start.
        open(7);
        assertEquals(Arrays.asList("Cartoons", "Learning"), titles(categories()));
        assertEquals(Collections.singletonList("Paper Boat Race"), titles(cards()));
        clickRow(categories(), 1);
        assertEquals("kids", lastAsked("movies_list").get("for"));
        assertEquals(Collections.singletonList("Counting With Owls"), titles(cards()));
        // Search filters only the shown category: "paper" matches a title in the other category,
        // so this list becomes empty.
        search("paper");
        assertEquals(0, cards().getAdapter().getItemCount());
        search("");
        assertEquals(Collections.singletonList("Counting With Owls"), titles(cards()));

        // In this mode a card starts VlcVideoActivity straight away, with the stream on
        // ApiServer's origin and the title, instead of a details screen.
        Intent play = clickCard(0);
        assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(ApiServer.origin() + "/stream/movie/202.mp4", play.getStringExtra("MOVIE_URL"));
        assertEquals("Counting With Owls", play.getStringExtra("VIDEO_TITLE"));
    }

    private Intent clickNav(int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void navbarItems() {
        open(2);
        // Switching between movies and series starts a new LiveActivity with the other mode and
        // finishes this one.
        assertEquals(3, clickNav(R.id.content_item_series).getIntExtra("ACTIVITY_MODE", 0));
        assertTrue(activity.isFinishing());
        open(3);
        assertEquals(2, clickNav(R.id.content_item_movies).getIntExtra("ACTIVITY_MODE", 0));
        open(2);
        // TV and settings start their screens and leave this one open; shows starts nothing and
        // keeps it open, while latest starts nothing but finishes it.
        assertEquals(PlayerActivity.class.getName(), clickNav(R.id.content_item_tv).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), clickNav(R.id.navbar_item_settings).getComponent().getClassName());
        assertNull(clickNav(R.id.content_item_shows));
        assertFalse(activity.isFinishing());
        assertNull(clickNav(R.id.content_item_latest));
        assertTrue(activity.isFinishing());
        open(2);
        assertNull(clickNav(R.id.navbar_item_exit));
        assertTrue(activity.isFinishing());

        open(2);
        // The flag is set so the confirmed reset can be seen removing it before StartActivity is
        // started and this activity finishes.
        DeviceUtils.getPreferences(activity).edit().putBoolean("SP_CATEGORIES_READY", true).commit();
        clickNav(R.id.navbar_item_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(DeviceUtils.getPreferences(activity).contains("SP_CATEGORIES_READY"));
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOpenBrowsersCategoryLoadsAfterAnotherOneFailedToReloadTheCategories() throws Exception {
        open(2);
        LiveActivity first = activity;
        // The second activity opens while the server is down, so its category reload fails; the
        // first one, acting on the shared main looper once the server is back, must still load its
        // category.
        ApiServer.stop();
        open(2);
        activity = first;
        ApiServer.start();
        clickRow(categories(), 2);
        assertEquals(Arrays.asList("The Copper Map", "Storm Over Kestrel Bay"), titles(cards()));
    }
}
