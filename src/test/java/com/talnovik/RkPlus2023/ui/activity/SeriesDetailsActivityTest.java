/*
 * Robolectric tests of SeriesDetailsActivity, opened with SERIES_ID and SERIES_CATEGORY_ID extras
 * on a 960x720dp screen while ApiServer answers its API and image requests. Each test starts the
 * server and runs MasterActivityTest.directGlide before any activity is built, then tears Glide
 * down and stops the server. open builds the activity and idles the main looper so the details
 * response has filled the views; rows reads one view's text from every attached child of a
 * RecyclerView. The tests cover the details shown, switching seasons, favorites stored through
 * SysDatabaseHelper, coming back after a stop, and the intent handed to VlcVideoActivity.
 */
package com.talnovik.RkPlus2023.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.content.SysDatabaseHelper;
import com.talnovik.RkPlus2023.content.model.FavoriteChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

/** Series details as Master and Live open it (SERIES_ID, SERIES_CATEGORY_ID), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h720dp")
public class SeriesDetailsActivityTest {

    @Before
    public void startServer() throws Exception {
        ApiServer.start();
        MasterActivityTest.directGlide();
    }

    @After
    public void stopServer() {
        // Glide.tearDown drops the Glide singleton so the next test's setup starts from a fresh
        // one; the server is stopped after it.
        Glide.tearDown();
        ApiServer.stop();
    }

    private static ActivityController<SeriesDetailsActivity> open(int seriesId, int categoryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailsActivity.class)
                .putExtra("SERIES_ID", seriesId).putExtra("SERIES_CATEGORY_ID", categoryId);
        ActivityController<SeriesDetailsActivity> controller = Robolectric.buildActivity(SeriesDetailsActivity.class, intent).setup();
        // Idling lets the posted details response be delivered before the caller reads any view.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The rows the list shows: the text of view id in each. */
    private static List<String> rows(SeriesDetailsActivity activity, int listId, int id) {
        RecyclerView list = activity.findViewById(listId);
        // Idled again because a season click posts adapter updates; without this the children
        // could still show the previous season's episodes.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        // getChildCount covers only attached children, so a list longer than the screen would be
        // read short.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), id));
        }
        return out;
    }

    @Test
    public void showsTheSeriesItsSeasonsAndTheEpisodesOfTheChosenSeason() {
        SeriesDetailsActivity activity = open(501, 51).get();

        // apiRequests returns the parameters of each series_details call; series_id arrives as a
        // long, hence 501L rather than 501.
        assertEquals(501L, ApiServer.apiRequests("series_details").get(0).get("series_id"));
        assertEquals("Harbour Detectives", text(activity.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("2021-09-01", text(activity.getWindow().getDecorView(), R.id.txt_date));
        assertEquals("Two detectives solve cases at the docks.", text(activity.getWindow().getDecorView(), R.id.txt_overview));
        assertEquals("Quin Ash, Rhea Cole", text(activity.getWindow().getDecorView(), R.id.txt_cast));
        assertEquals(8f, ((RatingBar) activity.findViewById(R.id.movie_rating_bar)).getRating(), 0.01f);
        assertTrue(ApiServer.requests().contains("/image/series/501.png"));

        // Season rows are titled Season N in order.
        assertEquals(List.of("Season 1", "Season 2"), rows(activity, R.id.rv_seasons, R.id.txt_title));
        // Before any click the episode list shows the first season, three episodes for series 501.
        assertEquals(List.of("The Empty Crate Episode", "Fog Horn Episode", "Night Shift Episode"), rows(activity, R.id.rv_episodes, R.id.txt_title));

        RecyclerView seasons = activity.findViewById(R.id.rv_seasons);
        // Child 1 is the second season row; clicking it swaps the episode list.
        seasons.getChildAt(1).performClick();
        assertEquals(List.of("Low Tide Episode", "The Last Ferry Episode"), rows(activity, R.id.rv_episodes, R.id.txt_title));
        // Every episode row repeats its season's title in txt_season, which later checks use to
        // tell which season is shown.
        assertEquals(List.of("Season 2", "Season 2"), rows(activity, R.id.rv_episodes, R.id.txt_season));
    }

    @Test
    public void favoriteAddAndRemoveHoldWhenTheScreenShowsAgain() {
        // A movie favorite with the same id is no series favorite.
        new SysDatabaseHelper(RuntimeEnvironment.getApplication()).insertFavorite(new FavoriteChannel(0, 503, "Movie", "", "", 2));
        // LiveActivity's series favorites (-5) read type 3 back.
        FavoriteChannel stored = MovieDetailsActivityTest.toggleFavorite(open(503, 52), 3);
        // The stored row takes its id and title from the series details, and its imageUrl is
        // absolute, built on ApiServer.origin().
        assertEquals(503, stored.id);
        assertEquals("Flatmates Forever", stored.title);
        assertEquals(ApiServer.origin() + "/image/series/503.png", stored.imageUrl);
    }

    @Test
    public void comingBackShowsSeasonOneAndAFavoriteWaitsForTheDetails() {
        ActivityController<SeriesDetailsActivity> controller = open(501, 51);
        controller.get().<RecyclerView>findViewById(R.id.rv_seasons).getChildAt(1).performClick();
        // A full stop and restart cycle brings the episode list back to the first season even
        // though the second was chosen; three rows reading Season 1 prove it.
        controller.pause().stop().restart().start().resume();
        assertEquals(List.of("Season 1", "Season 1", "Season 1"), rows(controller.get(), R.id.rv_episodes, R.id.txt_season));

        // With the server stopped the details never load, so tapping favorite on a fresh screen
        // stores no type 3 row.
        ApiServer.stop();
        open(501, 51).get().findViewById(R.id.btn_favorite).performClick();
        assertTrue(new SysDatabaseHelper(RuntimeEnvironment.getApplication()).getFavoritesByType(3).isEmpty());
    }

    @Test
    public void anEpisodeOpensTheVideoPlayerWithWhatItsNextEpisodeNeeds() {
        SeriesDetailsActivity activity = open(502, 51).get();
        RecyclerView seasons = activity.findViewById(R.id.rv_seasons);
        // Idled before clicking so the season rows exist as children.
        shadowOf(Looper.getMainLooper()).idle();
        seasons.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView episodes = activity.findViewById(R.id.rv_episodes);
        episodes.getChildAt(1).performClick();

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
        // Both positions are zero-based: season row 1 and episode row 1 are the second season's
        // second episode, which gives the stream path ending in 2/2.mp4.
        assertEquals(ApiServer.origin() + "/stream/series/502/2/2.mp4", play.getStringExtra("MOVIE_URL"));
        // The title joins series name, season title and episode name with the | separator.
        assertEquals("The Cold File | Season 2 | Episode The Witness", play.getStringExtra("VIDEO_TITLE"));
        assertEquals(ApiServer.origin() + "/image/series/502.png", play.getStringExtra("POSTER_URL"));
        // Series id, category id and the two positions travel with the intent so the player can
        // find the next episode.
        assertEquals(502, play.getIntExtra("SERIES_ID", -1));
        assertEquals(51, play.getIntExtra("SERIES_CATEGORY_ID", -1));
        assertEquals(1, play.getIntExtra("CURRENT_SEASON_POS", -1));
        assertEquals(1, play.getIntExtra("EPISODE_INDEX", -1));
    }
}
