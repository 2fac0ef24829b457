/*
 * Drives ExoPlayerActivity under Robolectric against the local ApiServer: before each test the
 * packages and channels are fetched into ContentManager, and after it the server stops. Helpers
 * open the activity, tap the video to show the side menu, read the visible rows of a RecyclerView,
 * send keys and swipes, and wait for the player to request a stream path. Each test checks one
 * player behaviour through the menu rows, the info bar, toasts, saved preferences or the wake
 * lock.
 */
package com.talnovik.RkPlus2023.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.content.ContentManager;
import com.talnovik.RkPlus2023.content.model.Category;
import com.talnovik.RkPlus2023.content.model.Channel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/** Live TV with ExoPlayer, opened as MasterActivity opens it: no extras, packages and channels loaded. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        loadPackagesAndChannels();
    }

    /** Starts the stand-in server, then does what MasterActivity's TV tile does before it starts a player. */
    static void loadPackagesAndChannels() throws Exception {
        // The server must be running before the fetches below, which request their data from it.
        ApiServer.start();
        // The callbacks are empty because only the side effect of loading is needed, not the
        // results.
        ContentManager.getInstance().getPackages(new ContentManager.PackageListCallback() {
            public void onSuccess(List<Category> packages) { }
            public void onError(Exception error) { }
        }, true);
        ContentManager.getInstance().getChannelsRefreshed(0, new ContentManager.ChannelListCallback() {
            public void onSuccess(List<Channel> channels) { }
            public void onError(Exception error) { }
        }, true);
        // Drains the main looper so results handed back there are in place before a test opens the
        // player.
        idle();
    }

    @After
    public void stopServer() {
        // Stops the static server after every test, so the next setUp can start it again.
        ApiServer.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ExoPlayerActivity open() {
        // setup runs create, start and resume; idling then runs anything those steps posted.
        ExoPlayerActivity activity = Robolectric.buildActivity(ExoPlayerActivity.class).setup().get();
        idle();
        return activity;
    }

    /** A tap on the video opens the side menu. */
    private static void openMenu(ExoPlayerActivity activity) {
        activity.findViewById(R.id.player_surface_view).performClick();
        idle();
    }

    private static List<String> rows(ExoPlayerActivity activity, int listId, int textId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // getChildCount counts only the rows the RecyclerView has laid out, so rows off screen are
        // not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static View row(ExoPlayerActivity activity, int listId, int textId, String text) {
        RecyclerView list = activity.findViewById(listId);
        // If the text is not among the laid-out rows, indexOf gives -1, getChildAt returns null
        // and the lookup throws.
        return list.getChildAt(rows(activity, listId, textId).indexOf(text)).findViewById(R.id.item_holder);
    }

    private static String infoBar(ExoPlayerActivity activity) {
        // Number and name joined by one space, for example 0002 Valley Report.
        return ((TextView) activity.findViewById(R.id.txt_info_bar_channel_num)).getText() + " "
                + ((TextView) activity.findViewById(R.id.txt_info_bar_channel_name)).getText();
    }

    private static void swipe(ExoPlayerActivity activity, float toX) {
        View surface = activity.findViewById(R.id.player_surface_view);
        long t = SystemClock.uptimeMillis();
        // Presses at x=200 and releases 50 ms later at toX with no move events in between, so 400
        // makes a rightward swipe of 200 px and 0 a leftward one.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static void key(ExoPlayerActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /** ExoPlayer loads on its own threads: wait, bounded, for the stand-in to see the path. */
    private static boolean requested(String path) throws InterruptedException {
        // Polls for up to 10 s of wall time, each round advancing the looper clock 10 ms and
        // sleeping 10 ms, because ExoPlayer threads run in real time while the main looper moves
        // only when told.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (ApiServer.requests().contains(path)) return true;
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void categoriesLeaveOutLockedPackagesAndPutFavoritesFirst() {
        // Written before the activity opens; commit writes synchronously, so the locked set is in
        // place when the activity reads its preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).edit()
                .putStringSet("SP_VAR_LOCKED_PACKAGES_SET", Collections.singleton("2")).commit();
        ExoPlayerActivity activity = open();
        openMenu(activity);

        // Favorites comes first, then three packages; the locked package is missing.
        assertEquals(Arrays.asList("Favorites", "Standin News", "Standin Family", "Standin Late Night"),
                rows(activity, R.id.rv_categories, R.id.txt_category_name));
    }

    @Test
    public void listsTheRestoredCategoryThenTheChosenOne() {
        ExoPlayerActivity activity = open();
        openMenu(activity);
        // Nothing saved: the first real category.
        assertEquals(Arrays.asList("Harbour News 24", "Valley Report"), rows(activity, R.id.rv_channels, R.id.txt_channel_name));

        // Clicking another category row replaces the channel list with that category's channels.
        row(activity, R.id.rv_categories, R.id.txt_category_name, "Standin Family").performClick();
        idle();

        assertEquals(Arrays.asList("Sunny Kids", "Home Cooking"), rows(activity, R.id.rv_channels, R.id.txt_channel_name));
    }

    @Test
    public void playsTheChannelStreamFromTheStandIn() throws Exception {
        open();

        // Opening the activity alone starts playback of the first channel; the failure message
        // lists every path the server saw.
        assertTrue(ApiServer.requests().toString(), requested("/stream/live/1001.ts"));
    }

    @Test
    public void keysAndSwipesStepThroughTheListAndStopAtItsEnds() throws Exception {
        ExoPlayerActivity activity = open();

        // DPAD_UP moves to the next channel, from position 0001 to 0002, and the player then
        // requests that channel's stream.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("0002 Valley Report", infoBar(activity));
        assertTrue(requested("/stream/live/1002.ts"));
        // At the last channel, neither a second DPAD_UP nor a rightward swipe moves past it.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        swipe(activity, 400);
        assertEquals("0002 Valley Report", infoBar(activity));

        // A leftward swipe steps back to 0001; after that, DPAD_DOWN and another leftward swipe
        // both stay at the first channel.
        swipe(activity, 0);
        assertEquals("0001 Harbour News 24", infoBar(activity));
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        swipe(activity, 0);
        assertEquals("0001 Harbour News 24", infoBar(activity));
    }

    @Test
    public void yellowKeyOvalAndLongPressToggleFavoritesThatTheFavoritesCategoryLists() {
        ExoPlayerActivity activity = open();
        // The yellow key toggles the playing channel, Harbour News 24, into the favorites.
        key(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        assertEquals("Channel has been added to the favorites list", ShadowToast.getTextOfLatestToast());

        openMenu(activity);
        row(activity, R.id.rv_categories, R.id.txt_category_name, "Standin Sports").performClick();
        idle();
        // A long press opens a PopupMenu; its first item is clicked directly through the shadow's
        // listener, which adds Track and Field TV.
        row(activity, R.id.rv_channels, R.id.txt_channel_name, "Track and Field TV").performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        row(activity, R.id.rv_categories, R.id.txt_category_name, "Favorites").performClick();
        idle();
        // Favorites now lists both channels, in the order they were added.
        assertEquals(Arrays.asList("Harbour News 24", "Track and Field TV"), rows(activity, R.id.rv_channels, R.id.txt_channel_name));

        // The yellow oval toggles the playing channel again, this time removing it.
        activity.findViewById(R.id.oval_yellow_action).performClick();
        assertEquals("Channel has been removed from the favorites list", ShadowToast.getTextOfLatestToast());
        // btn_favorite_channels also shows the favorites list, which now holds only the
        // long-pressed channel.
        activity.findViewById(R.id.btn_favorite_channels).performClick();
        idle();
        assertEquals(Collections.singletonList("Track and Field TV"), rows(activity, R.id.rv_channels, R.id.txt_channel_name));
    }

    @Test
    public void savedPositionsPastTheListsFallBackToTheLastCategoryAndItsFirstChannel() {
        // With nothing locked there are five category rows (Favorites and four packages, as the
        // last test counts), at indices 0 to 4. Locking one package leaves indices 0 to 3, so
        // saved index 4 is past the end, and channel index 5 is past that category's list too.
        RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).edit()
                .putInt("SP_PLAYER_CATEGORY_POS", 4).putInt("SP_PLAYER_CHANNEL_POS", 5)
                .putStringSet("SP_VAR_LOCKED_PACKAGES_SET", Collections.singleton("4")).commit();
        // The fallback lands on the last category and its first channel, which the info bar
        // numbers 0001.
        assertEquals("0001 Sunny Kids", infoBar(open()));
    }

    @Test
    public void inAnotherCategoryThePlayingIndexPlaysAndYellowOnAnEmptyListDoesNothing() {
        ExoPlayerActivity activity = open();
        openMenu(activity);
        row(activity, R.id.rv_categories, R.id.txt_category_name, "Standin Family").performClick();
        idle();
        row(activity, R.id.rv_channels, R.id.txt_channel_name, "Sunny Kids").performClick();
        // The clicked channel plays at once, and the info bar shows its position within the new
        // category.
        assertEquals("0001 Sunny Kids", infoBar(activity));

        row(activity, R.id.rv_categories, R.id.txt_category_name, "Favorites").performClick();
        idle();
        // With the Favorites list empty, neither the yellow key nor the yellow oval may throw; the
        // test passes by finishing.
        key(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        activity.findViewById(R.id.oval_yellow_action).performClick();
    }

    @Test
    public void aRestartAfterAnEmptyCategoryListsEachCategoryOnceAndTheWakeLockIsHeldOnlyWhileStarted() {
        // CATEGORY_ID 99 names no loaded category, so the player opens on an empty list.
        ActivityController<ExoPlayerActivity> controller = Robolectric.buildActivity(ExoPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivity.class).putExtra("CATEGORY_ID", 99)).setup();
        idle();
        controller.pause().stop();
        // Stopping the activity releases the wake lock, and resuming after the restart acquires it
        // again.
        assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.restart().resume();
        idle();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Five rows, Favorites plus four packages: the restart must not add the categories a
        // second time.
        assertEquals(5, ((RecyclerView) controller.get().findViewById(R.id.rv_categories)).getAdapter().getItemCount());
    }
}
