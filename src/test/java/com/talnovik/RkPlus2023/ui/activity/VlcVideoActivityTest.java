/*
 * Runs VlcVideoActivity under Robolectric and checks playback through the activity's static
 * mediaPlayer field: the URI it holds, whether it plays, and its time. This MediaPlayer opens
 * nothing, so its length is 0 unless ShadowLengthPlayer sets one. Screen state is read from the
 * time text, the seek bar and the play/pause drawable. Saved positions are read from the "SP"
 * preferences under the key built by key(). Each of the two shadows applies only where a test's
 * @Config names it. The last test reaches the player from SeriesDetailsActivity as a user would,
 * then exercises next episode, pause and resume.
 */
package com.talnovik.RkPlus2023.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovik.RkPlus2023.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ApiServer;

/** The VLC video player as Movie details, Live, Recordings and Series details start it. */
@RunWith(RobolectricTestRunner.class)
public class VlcVideoActivityTest {
    /**
     * The address played as a movie; key(URL) is also where the player saves its position for it.
     */
    private static final String URL = "http://127.0.0.1:18765/stream/movie/101.mp4";

    /** The stand-in knows no media length (nothing is opened); these tests give the media one. */
    @Implements(MediaPlayer.class)
    public static class ShadowLengthPlayer {
        /**
         * Static because the player is created inside the activity, so a test sets it before
         * opening; startServer resets it to 0 so no length carries into the next test.
         */
        static long length;

        @Implementation
        protected long getLength() {
            return length;
        }
    }

    /** Robolectric's AudioManager does not shadow adjustVolume: record what the buttons ask. */
    @Implements(AudioManager.class)
    public static class ShadowRecordingAudio extends ShadowAudioManager {
        /**
         * Static and so shared across tests; the volume test clears it before opening the player.
         */
        static final List<Integer> adjustments = new ArrayList<>();

        @Implementation
        protected void adjustVolume(int direction, int flags) {
            // Records only the direction; the flags are dropped and no volume changes.
            adjustments.add(direction);
        }
    }

    @Before
    public void startServer() throws Exception {
        ApiServer.start();
        ShadowLengthPlayer.length = 0;
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    private static ActivityController<VlcVideoActivity> open(Intent intent) {
        // The controller is returned, not the activity, so a test can later pause, stop, destroy
        // or resume it.
        ActivityController<VlcVideoActivity> controller = Robolectric.buildActivity(VlcVideoActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static ActivityController<VlcVideoActivity> open(String url) {
        // Extras under the names the activity reads: an id, the title it shows in txt_title, and
        // MOVIE_URL, the address it plays.
        return open(new Intent(RuntimeEnvironment.getApplication(), VlcVideoActivity.class)
                .putExtra("MOVIE_ID", 101).putExtra("VIDEO_TITLE", "Iron Compass").putExtra("MOVIE_URL", url));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MediaPlayer player() {
        // mediaPlayer is a static field, so it can still be read after the activity is destroyed,
        // as the closing test does to see its media released.
        return ReflectionHelpers.getStaticField(VlcVideoActivity.class, "mediaPlayer");
    }

    private static String playing() {
        // null while no media is set, for example while the continue-or-restart question waits for
        // an answer.
        return player().getMedia() == null ? null : player().getMedia().getUri().toString();
    }

    private static String text(VlcVideoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(VlcVideoActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The pref key the player keeps a position under: MD5 hex of the address, bytes not padded. */
    private static String key(String url) throws Exception {
        // Must match the activity's key exactly, so each byte goes through Integer.toHexString
        // with no leading zero: bytes 0x0a and 0xff give "aff", not "0aff".
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes())) {
            sb.append(Integer.toHexString(b & 0xFF));
        }
        return sb.toString();
    }

    private static android.content.SharedPreferences prefs() {
        // The file the player keeps positions in; tests write a position here before opening and
        // read the saved one after closing.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE);
    }

    private static int background(VlcVideoActivity activity) {
        // getCreatedFromResId gives the drawable resource the button background came from, so it
        // can be compared with R.drawable ids.
        return shadowOf(activity.findViewById(R.id.img_play_pause).getBackground()).getCreatedFromResId();
    }

    @Test
    public void playsTheAddressOrTheLocalFile() {
        ActivityController<VlcVideoActivity> controller = open(URL);
        assertEquals(URL, playing());
        assertTrue(player().isPlaying());
        assertEquals("Iron Compass", text(controller.get(), R.id.txt_title));
        controller.pause().stop().destroy();

        open(new Intent(RuntimeEnvironment.getApplication(), VlcVideoActivity.class)
                .putExtra("LOCAL_FILE", true).putExtra("MOVIE_URL", "/sdcard/Recordings/News_1.ts"));
        assertEquals("file:///sdcard/Recordings/News_1.ts", playing());
        assertTrue(player().isPlaying());
    }

    @Test
    public void savedPositionAsksToContinueOrRestart() throws Exception {
        // 3725000 ms is 1 h 2 min 5 s; commit writes synchronously, so the activity finds it when
        // it opens.
        prefs().edit().putLong(key(URL), 3725000L).commit();

        ActivityController<VlcVideoActivity> controller = open(URL);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Would you like to continue playing from the place you left?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the question is open nothing has been set to play.
        assertNull(playing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(URL, playing());
        assertEquals(3725000L, player().getTime());
        // The text is current / length as h:m:s with no zero padding: 3725000 ms gives 1:2:5, and
        // the length is 0 here, since no shadow supplies one, giving 0:0:0.
        assertEquals("1:2:5 / 0:0:0", text(controller.get(), R.id.txt_time));
        controller.pause().stop().destroy();

        // A position for the URL is still saved, so the question comes again; the negative button
        // starts from 0 and plays.
        controller = open(URL);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(URL, playing());
        assertTrue(player().isPlaying());
        assertEquals(0L, player().getTime());
    }

    @Test
    @Config(shadows = ShadowLengthPlayer.class)
    public void timeTextAndSeekBarFollowThePlayer() {
        // 5400000 ms is 90 min, shown as 1:30:0 and used as the seek bar maximum, so progress is
        // counted in ms.
        ShadowLengthPlayer.length = 5400000L;
        VlcVideoActivity activity = open(URL).get();
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        assertEquals(5400000, seekBar.getMax());

        // setTime fires TimeChanged on this thread, so text and progress update with no idle:
        // 61000 ms reads 0:1:1.
        player().setTime(61000);
        assertEquals("0:1:1 / 1:30:0", text(activity, R.id.txt_time));
        assertEquals(61000, seekBar.getProgress());

        // setProgress alone seeks nothing; the listener's onStopTrackingTouch is what moves the
        // player to the bar's progress, as releasing the thumb would.
        seekBar.setProgress(3725000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(3725000L, player().getTime());
        assertEquals("1:2:5 / 1:30:0", text(activity, R.id.txt_time));
    }

    @Test
    public void playPauseTogglesThePlayerAndItsButton() {
        VlcVideoActivity activity = open(URL).get();
        // The drawable shows what a click would do: pause while playing, play while paused.
        assertEquals(R.drawable.pause_button, background(activity));

        click(activity, R.id.play_pause);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.play_button, background(activity));

        click(activity, R.id.play_pause);
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.pause_button, background(activity));
    }

    @Test
    public void rewindAndForwardStepOneMinute() {
        VlcVideoActivity activity = open(URL).get();
        // Each forward adds 60000 ms, so 0 becomes 60000 then 120000, shown as 0:2:0, although the
        // length here is 0; backward then takes 60000 off.
        click(activity, R.id.forward);
        click(activity, R.id.forward);
        assertEquals("0:2:0 / 0:0:0", text(activity, R.id.txt_time));
        click(activity, R.id.backward);
        assertEquals(60000L, player().getTime());
        assertEquals("0:1:0 / 0:0:0", text(activity, R.id.txt_time));
    }

    @Test
    @Config(shadows = ShadowRecordingAudio.class)
    public void volumeButtonsRaiseLowerAndMute() {
        ShadowRecordingAudio.adjustments.clear();
        VlcVideoActivity activity = open(URL).get();
        click(activity, R.id.btn_volup);
        click(activity, R.id.btn_voldown);
        click(activity, R.id.btn_voloff);
        // The recorded directions follow the click order: raise, lower, then toggle mute.
        assertEquals(Arrays.asList(AudioManager.ADJUST_RAISE, AudioManager.ADJUST_LOWER, AudioManager.ADJUST_TOGGLE_MUTE),
                ShadowRecordingAudio.adjustments);
    }

    @Test
    public void trackListsSayNotReadyWithoutTracks() {
        VlcVideoActivity activity = open(URL).get();
        click(activity, R.id.btn_subtitles);
        // The player offers no subtitle or audio tracks, and both buttons show this same text;
        // reset clears the first toast so the next assertion sees only the audio button's.
        assertEquals("Subtitles not ready, try again later.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(activity, R.id.btn_audio_tracks);
        assertEquals("Subtitles not ready, try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingSavesThePositionAndReleasesThePlayer() throws Exception {
        ActivityController<VlcVideoActivity> controller = open(URL);
        click(controller.get(), R.id.forward);
        click(controller.get(), R.id.forward);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(controller.get().isFinishing());
        // Destroying saves the 120000 ms reached by two forwards under the URL's key and releases
        // the player, leaving its media null.
        controller.pause().stop().destroy();
        assertEquals(120000L, prefs().getLong(key(URL), 0));
        assertNull(player().getMedia());
    }

    @Test
    @Config(shadows = ShadowLengthPlayer.class)
    public void nextPlaysTheEpisodeAfterTheOnePlaying() throws Exception {
        // A 2-minute length: after one forward (60000 ms) the next-episode button stays gone;
        // after two the time reaches the length and it shows.
        ShadowLengthPlayer.length = 120000L;
        Intent details = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailsActivity.class)
                .putExtra("SERIES_ID", 501).putExtra("SERIES_CATEGORY_ID", 51);
        SeriesDetailsActivity series = Robolectric.buildActivity(SeriesDetailsActivity.class, details).setup().get();
        idle();
        RecyclerView seasons = series.findViewById(R.id.rv_seasons);
        // The season at adapter position 1 and its first episode, whose stream path ends
        // /501/2/1.mp4; the intent the series screen starts is captured below and reused to open
        // the player.
        seasons.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.holder).performClick();
        idle();
        RecyclerView episodes = series.findViewById(R.id.rv_episodes);
        episodes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.holder).performClick();
        Intent intent = shadowOf(series).getNextStartedActivity();

        // Cleared so the series_details request asserted next is the one the player sent.
        ApiServer.clearRequests();
        ActivityController<VlcVideoActivity> controller = open(intent);
        VlcVideoActivity activity = controller.get();
        // The recorded series_id is a long, so 501L is compared; an int 501 would not be equal.
        assertEquals(501L, ApiServer.apiRequests("series_details").get(0).get("series_id"));
        String first = playing();
        assertTrue(first.endsWith("/stream/series/501/2/1.mp4"));
        View next = activity.findViewById(R.id.next_episode_layout);
        click(activity, R.id.forward);
        assertEquals(View.GONE, next.getVisibility());
        click(activity, R.id.forward);
        assertEquals(View.VISIBLE, next.getVisibility());

        // Counting shown dialogs before and after proves the next episode starts without the
        // continue-or-restart question.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(activity, R.id.next_episode_layout);
        assertTrue(playing().endsWith("/stream/series/501/2/2.mp4"));
        assertEquals("The Last Ferry", text(activity, R.id.txt_title));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Switching saved the first episode's 120000 ms under its own key before the next one
        // played.
        assertEquals(120000L, prefs().getLong(key(first), 0));
        // Home and back: the episode playing starts again, each keeping its own position.
        controller.pause();
        // Pausing lets go of the wake lock; resume plays the second episode again and leaves the
        // first's saved position as it was.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.resume();
        idle();
        assertTrue(player().isPlaying());
        assertTrue(playing().endsWith("/stream/series/501/2/2.mp4"));
        assertEquals(120000L, prefs().getLong(key(first), 0));

        click(activity, R.id.next_episode_layout);
        assertTrue(playing().endsWith("/stream/series/501/2/2.mp4"));
    }
}
