/*
 * Opens MovieDetailsActivity with MOVIE_ID and MOVIE_CATEGORY_ID extras in Robolectric and checks
 * the views filled from the movies_info reply, the poster request, the trailer and play intents,
 * and favorite toggling across a stop/start cycle and a recreate. Each test starts ApiServer and
 * synchronous Glide first and releases both after. open idles the main looper after setup, so the
 * info request and its callback have filled the views before a test reads them. toggleFavorite is
 * static and takes any activity controller and a favorite type, so other details tests can reuse
 * it.
 */
package com.talnovik.RkPlus2023.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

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

import java.util.List;

import standin.ApiServer;

/** Movie details as Master and Live open it (MOVIE_ID, MOVIE_CATEGORY_ID), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailsActivityTest {

    @Before
    public void startServer() throws Exception {
        ApiServer.start();
        MasterActivityTest.directGlide();
    }

    @After
    public void stopServer() {
        Glide.tearDown();
        ApiServer.stop();
    }

    /**
     * Returns the controller rather than the activity, so a test can drive its lifecycle.
     */
    private static ActivityController<MovieDetailsActivity> open(int movieId, int categoryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailsActivity.class)
                .putExtra("MOVIE_ID", movieId).putExtra("MOVIE_CATEGORY_ID", categoryId);
        ActivityController<MovieDetailsActivity> controller = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(MovieDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMovieAndLoadsItsPoster() {
        MovieDetailsActivity activity = open(103, 12).get();

        // The recorded parameter is a Long, hence 103L; an int 103 would never equal it.
        assertEquals(103L, ApiServer.apiRequests("movies_info").get(0).get("movie_id"));
        assertEquals("Glass Orchard", text(activity, R.id.txt_title));
        assertEquals("2020-10-09", text(activity, R.id.txt_date));
        assertEquals("A family keeps its orchard through a hard winter.", text(activity, R.id.txt_overview));
        assertEquals("Eve Stone, Finn Hale", text(activity, R.id.txt_cast));
        assertEquals("Drama", text(activity, R.id.txt_genres));
        assertEquals("Drama", text(activity, R.id.txt_genre));
        assertEquals("8.1", text(activity, R.id.txt_rating));
        // setMax(10) gives the bar whole steps: 8.1 fills 8 stars.
        assertEquals(8f, ((RatingBar) activity.findViewById(R.id.movie_rating_bar)).getRating(), 0.01f);
        assertTrue(ApiServer.requests().contains("/image/movie/103.png"));
    }

    @Test
    public void trailerOpensTheVideoAppAndAnEmptyTrailerHidesTheButton() {
        // Movie 101's trailer opens as a vnd.youtube: URI with ACTION_VIEW; movie 102 has an empty
        // trailer, so its button is GONE.
        MovieDetailsActivity activity = open(101, 11).get();
        activity.findViewById(R.id.btn_trailer).performClick();

        Intent trailer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
        assertEquals("vnd.youtube:standin101", trailer.getDataString());

        assertEquals(View.GONE, open(102, 11).get().findViewById(R.id.btn_trailer).getVisibility());
    }

    @Test
    public void favoriteAddAndRemoveHoldWhenTheScreenShowsAgain() {
        // A series favorite with the same id is no movie favorite.
        new SysDatabaseHelper(RuntimeEnvironment.getApplication()).insertFavorite(new FavoriteChannel(0, 104, "Series", "", "", 3));
        // LiveActivity's movie favorites (-5) read type 2 back.
        FavoriteChannel stored = toggleFavorite(open(104, 12), 2);
        // The stored row is built from the movie's own details, title and stream on ApiServer's
        // origin, not from the series favorite that shares id 104.
        assertEquals(104, stored.id);
        assertEquals("The Quiet Station", stored.title);
        assertEquals(ApiServer.origin() + "/stream/movie/104.mp4", stored.streamUrl);
    }

    /**
     * Adds the shown item to the favorites, checks the button says so when the screen shows again,
     * keeps the one favorite of that type that was stored, removes it and checks the button of the
     * recreated screen offers to add it again. Returns the stored favorite.
     */
    static FavoriteChannel toggleFavorite(ActivityController<? extends Activity> controller, int type) {
        // The reference is taken once: the stop/restart cycle keeps the same activity and views,
        // so it still reads the shown button. After recreate the button is looked up again.
        Button favorite = controller.get().findViewById(R.id.btn_favorite);
        String add = controller.get().getString(R.string.txt_add_favorite);
        String remove = controller.get().getString(R.string.txt_remove_from_favorites);
        assertEquals(add, favorite.getText().toString());

        favorite.performClick();
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(remove, favorite.getText().toString());
        // getFavoritesByType counts only rows of that type, so exactly one must have been stored
        // by the first click.
        List<FavoriteChannel> stored = new SysDatabaseHelper(RuntimeEnvironment.getApplication()).getFavoritesByType(type);
        assertEquals(1, stored.size());

        favorite.performClick();
        // recreate destroys the activity and builds a new one from the same intent; the new button
        // offers add only if the second click removed the stored row.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(add, controller.get().<Button>findViewById(R.id.btn_favorite).getText().toString());
        return stored.get(0);
    }

    @Test
    public void playOpensTheVideoPlayerWithTheMovieStream() {
        // Play passes the stream, title, poster on ApiServer's origin and the movie id to
        // VlcVideoActivity.
        MovieDetailsActivity activity = open(106, 13).get();
        activity.findViewById(R.id.btn_play).performClick();

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(ApiServer.origin() + "/stream/movie/106.mp4", play.getStringExtra("MOVIE_URL"));
        assertEquals("Twelve Left Shoes", play.getStringExtra("VIDEO_TITLE"));
        assertEquals(ApiServer.origin() + "/image/movie/106.png", play.getStringExtra("POSTER_URL"));
        assertEquals(106, play.getIntExtra("MOVIE_ID", -1));
    }
}
