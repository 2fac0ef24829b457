/*
 * Drives PlayerActivity in Robolectric, opened without extras after
 * ExoPlayerActivityTest.loadPackagesAndChannels has started ApiServer and stored packages and
 * channels. The tests check which stream the VLC MediaPlayer plays, the info bar, the EPG list,
 * key and swipe stepping, volume keys, the account dialog, the channel picker, saving and
 * restoring the position, the wake lock, and fallbacks for out-of-range saved positions and a
 * missing network. Activities pass state to each other only through the "SP" preferences and the
 * stored tables. Helpers read the private mediaPlayer field by reflection and read or click only
 * rows that are laid out, idling the main looper after each action.
 */
package com.talnovik.RkPlus2023.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import standin.ApiServer;

/** Live TV with the VLC player, opened as MasterActivity opens it: no extras, packages and channels loaded. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Before
    public void loadPackagesAndChannels() throws Exception {
        // Glide lives on across the tests of a sandbox: start each with empty caches.
        Glide.tearDown();
        // The server start and the stored packages and channels come from ExoPlayerActivityTest's
        // loader, so both classes see the same data.
        ExoPlayerActivityTest.loadPackagesAndChannels();
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PlayerActivity open() {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * The same "SP" file the app reads, opened from the Application so values can be set before
     * any activity exists.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE);
    }

    /** What the VLC stand-in plays: the media's address, or "stopped". */
    private static String playing(PlayerActivity activity) {
        // mediaPlayer is private, so reflection reads it and the name must match the activity's
        // field; a player that isn't playing reports "stopped" whatever media it holds.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        if (!player.isPlaying()) return "stopped";
        // Stripping the origin leaves only the path, such as "/stream/live/1001.ts", so assertions
        // don't depend on where ApiServer listens.
        return player.getMedia().getUri().toString().replace(ApiServer.origin(), "");
    }

    private static String infoBar(PlayerActivity activity) {
        // Number and name joined by a space, such as "0001 Harbour News 24".
        return ((TextView) activity.findViewById(R.id.txt_info_bar_channel_num)).getText() + " "
                + ((TextView) activity.findViewById(R.id.txt_info_bar_channel_name)).getText();
    }

    private static void openMenu(PlayerActivity activity) {
        activity.findViewById(R.id.player_surface_view).performClick();
        idle();
    }

    /**
     * Reads only the children currently laid out, not the adapter's full count, so rows off screen
     * are missing and indexes are child positions.
     */
    private static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void click(RecyclerView list, int textId, String text, int holderId) {
        // If no laid-out row has that text, indexOf gives -1, getChildAt returns null and the
        // click throws NullPointerException.
        list.getChildAt(rows(list, textId).indexOf(text)).findViewById(holderId).performClick();
        idle();
    }

    private static void key(PlayerActivity activity, int keyCode) {
        // Only ACTION_UP is sent, with no ACTION_DOWN before it, so these tests pass only while
        // the activity acts on key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    private static void swipe(PlayerActivity activity, float toX) {
        View surface = activity.findViewById(R.id.player_surface_view);
        long t = SystemClock.uptimeMillis();
        // A down at x 200 and an up at toX 50 ms later on the same height: toX 400 is a 200-pixel
        // move right, 0 a 200-pixel move left.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void theVlcPlayerGetsTheChannelStream() {
        PlayerActivity activity = open();

        assertEquals("/stream/live/1001.ts", playing(activity));
    }

    @Test
    public void infoBarShowsNumberNameAndLogo() throws Exception {
        PlayerActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_bar).getVisibility());
        assertEquals("0001 Harbour News 24", infoBar(activity));
        // Glide fetches the logo on its own threads: wait, bounded, for the stand-in to see it.
        long deadline = System.currentTimeMillis() + 10_000;
        // Each pass advances the looper 10 ms and sleeps 10 ms of real time so Glide's threads can
        // run; after 10 seconds the loop gives up and the assertion prints what was recorded.
        while (!ApiServer.requests().contains("/image/channel/1001.png") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(ApiServer.requests().toString(), ApiServer.requests().contains("/image/channel/1001.png"));
    }

    @Test
    public void epgOfThePlayingChannelIsAskedAndListed() {
        PlayerActivity activity = open();
        openMenu(activity);

        // The EPG request carries the playing channel's id, recorded as a Long.
        assertEquals(1001L, ApiServer.apiRequests("epg").get(0).get("channel_id"));
        assertEquals(Arrays.asList("Morning Bulletin", "Market Watch", "Weather Desk"),
                rows(activity.findViewById(R.id.rv_epg), R.id.txt_title));
    }

    @Test
    public void keysAndSwipesStepThroughTheListAndStopAtItsEnds() {
        PlayerActivity activity = open();

        // The list starts on its first channel, 1001; up moves to 1002, the last of the two.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("0002 Valley Report", infoBar(activity));
        // On the last channel up and a right swipe keep it playing.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        swipe(activity, 400);
        assertEquals("/stream/live/1002.ts", playing(activity));

        // Two downs return to 1001, the first; a left swipe keeps it, and a right swipe moves on
        // to 1002 again.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        swipe(activity, 0);
        assertEquals("/stream/live/1001.ts", playing(activity));
        swipe(activity, 400);
        assertEquals("0002 Valley Report", infoBar(activity));
    }

    @Test
    public void leftAndRightChangeTheVolume() {
        List<Integer> adjustments = new ArrayList<>();
        // The subclass is registered before open so the activity gets it from the audio service
        // lookup; it records directions instead of changing the volume.
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService(Context.AUDIO_SERVICE,
                new AudioManager(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void adjustVolume(int direction, int flags) {
                        adjustments.add(direction);
                    }
                });
        PlayerActivity activity = open();

        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);

        assertEquals(Arrays.asList(AudioManager.ADJUST_RAISE, AudioManager.ADJUST_LOWER), adjustments);
    }

    @Test
    public void greenShowsTheAccountInfo() {
        prefs().edit().putString("SP_VAR_ACTIVATION_CODE", "4815162342").commit();
        PlayerActivity activity = open();

        key(activity, KeyEvent.KEYCODE_PROG_GREEN);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Only the first line is checked, with the spacing the dialog uses.
        assertTrue(message, message.startsWith("Code                 : 4815162342"));
    }

    @Test
    public void blueOpensTheChannelPickerWhoseSearchFiltersAndPlaysThePick() {
        PlayerActivity activity = open();

        key(activity, KeyEvent.KEYCODE_PROG_BLUE);
        // The picker is a DialogFragment tagged "channels_list"; its list starts with all 7 stored
        // channels.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("channels_list")).getDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_items);
        assertEquals(7, list.getAdapter().getItemCount());
        ((SearchView) dialog.findViewById(R.id.search_view)).setQuery(" FIELD", false);
        idle();
        assertEquals(Collections.singletonList("Track and Field TV"), rows(list, R.id.txt_name));

        click(list, R.id.txt_name, "Track and Field TV", R.id.holder);

        assertEquals("/stream/live/1004.ts", playing(activity));
        // A channel picked here shows number 0000 in the info bar, and the picker closes.
        assertEquals("0000 Track and Field TV", infoBar(activity));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void positionIsSavedOnStopAndRestoredOnStart() {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        idle();
        PlayerActivity activity = controller.get();
        openMenu(activity);
        click(activity.findViewById(R.id.rv_categories), R.id.txt_category_name, "Standin Family", R.id.item_holder);
        click(activity.findViewById(R.id.rv_channels), R.id.txt_channel_name, "Home Cooking", R.id.item_holder);

        controller.pause().stop();
        // Standin Family is saved as category position 3 and Home Cooking as channel position 1,
        // which a new activity plays as 1006 and shows as 0002, one more than the index.
        assertEquals(3, prefs().getInt("SP_PLAYER_CATEGORY_POS", -1));
        assertEquals(1, prefs().getInt("SP_PLAYER_CHANNEL_POS", -1));

        PlayerActivity reopened = open();
        assertEquals("/stream/live/1006.ts", playing(reopened));
        assertEquals("0002 Home Cooking", infoBar(reopened));
    }

    @Test
    public void aRestartWiresTheSurfaceAgainAndHoldsTheWakeLockOnlyWhileStarted() {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        idle();
        controller.pause().stop();
        // Stop releases the wake lock; restart and resume must attach the VLC views to the surface
        // again and take the lock again.
        assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.restart().resume();
        MediaPlayer player = ReflectionHelpers.getField(controller.get(), "mediaPlayer");
        assertTrue(player.getVLCVout().areViewsAttached());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void savedPositionsPastTheListsFallBackToTheLastCategoryAndItsFirstChannel() {
        // Positions 4 and 5 lie past the lists, and package 4 is in the locked set; the player
        // falls back to the last category it keeps and its first channel, Sunny Kids, shown as
        // 0001.
        prefs().edit().putInt("SP_PLAYER_CATEGORY_POS", 4).putInt("SP_PLAYER_CHANNEL_POS", 5)
                .putStringSet("SP_VAR_LOCKED_PACKAGES_SET", Collections.singleton("4")).commit();
        assertEquals("0001 Sunny Kids", infoBar(open()));
    }

    @Test
    public void inAnotherCategoryThePlayingIndexPlaysAndYellowOnAnEmptyListDoesNothing() {
        PlayerActivity activity = open();
        openMenu(activity);
        click(activity.findViewById(R.id.rv_categories), R.id.txt_category_name, "Standin Family", R.id.item_holder);
        click(activity.findViewById(R.id.rv_channels), R.id.txt_channel_name, "Sunny Kids", R.id.item_holder);
        // Clicking Sunny Kids in another category plays its stream, 1005.
        assertEquals("/stream/live/1005.ts", playing(activity));

        click(activity.findViewById(R.id.rv_categories), R.id.txt_category_name, "Favorites", R.id.item_holder);
        // Favorites is empty here; the test passes only if neither the yellow key nor the yellow
        // button throws.
        key(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        activity.findViewById(R.id.oval_yellow_action).performClick();
    }

    @Test
    public void opensWithNoNetworkConnected() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // With no active network info the player still opens and plays the first channel.
        assertEquals("/stream/live/1001.ts", playing(open()));
    }
}
