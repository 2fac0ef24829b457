/*
 * Robolectric tests of SettingsActivity: an expiry line above a RecyclerView of seven tiles, where
 * tile 0 locks packages behind a password, 1 resets the app, 2 refetches packages, 3 picks a
 * language, 4 shows account info, 5 picks a video player and 6 opens RecordingsActivity. start
 * builds and idles the activity and keeps it in the activity field, which the other helpers read;
 * tile clicks a row and returns the DialogFragment shown under a tag, confirm presses the positive
 * button of the latest AlertDialog, and pick checks a radio button and presses OK. Results are
 * checked in DeviceUtils preferences, SysDatabaseHelper tables and the requests ApiServer records;
 * tearDown stops the server and restores the default locale.
 */
package com.talnovik.RkPlus2023.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.content.SysDatabaseHelper;
import com.talnovik.RkPlus2023.content.model.Category;
import com.talnovik.RkPlus2023.content.model.Channel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Captured when the test instance is built, before any test changes the default locale.
     */
    private final Locale initialLocale = Locale.getDefault();
    /**
     * Set by start; every helper reads the most recently started SettingsActivity.
     */
    private SettingsActivity activity;

    @After
    public void tearDown() {
        ApiServer.stop();
        Locale.setDefault(initialLocale);
    }

    private static void idle() {
        // Runs posted main-thread work, such as fragment commits and adapter binds, so assertions
        // see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return DeviceUtils.getPreferences(app());
    }

    private SettingsActivity start() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        idle();
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, hence the idle
        // first.
        return rv.findViewHolderForAdapterPosition(position);
    }

    /** Taps a settings tile and returns the dialog fragment it shows under the given tag. */
    private DialogFragment tile(int position, String tag) {
        row(activity.findViewById(R.id.rv_menu), position).itemView.performClick();
        idle();
        // A null tag is for tiles that show no fragment (reset, refresh, recordings); the caller
        // then reads the latest dialog or the started intent.
        return tag == null ? null : (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void enterPassword(String text) {
        // Each call taps tile 0 again, so the text goes into a newly shown password dialog.
        AlertDialog dialog = (AlertDialog) tile(0, "password_fragment").getDialog();
        ((EditText) dialog.findViewById(R.id.txt_password)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void pick(String tag, int position, int group, int radio) {
        // The radio choice only counts once btn_ok is pressed.
        Dialog dialog = tile(position, tag).getDialog();
        ((RadioGroup) dialog.findViewById(group)).check(radio);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    private static List<Integer> categoryIds() {
        List<Integer> ids = new ArrayList<>();
        for (Category c : new SysDatabaseHelper(app()).getCategories()) ids.add(c.id);
        // Sorted so comparisons do not depend on the order getCategories returns.
        Collections.sort(ids);
        return ids;
    }

    private static void seedTables() {
        SysDatabaseHelper db = new SysDatabaseHelper(app());
        // Category 99 and its channel 9901 are old data that reset and refresh must remove.
        db.insertCategory(new Category(99, "Old", "", 0, 0, 0, null));
        db.insertChannels(Collections.singletonList(new Channel(9901, "Old One", "", 99, "", 0, false)));
    }

    @Test
    public void showsExpiryTextAndSevenTilesInOrderTheLastOpeningRecordings() {
        prefs().edit().putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "2031-05-20").apply();
        start();

        // The stored expiry string is shown verbatim after the prefix.
        assertEquals("Expires on: 2031-05-20", ((TextView) activity.findViewById(R.id.txt_expire_date)).getText().toString());
        RecyclerView rv = activity.findViewById(R.id.rv_menu);
        int[] titles = {R.string.txt_lock_packages, R.string.txt_reset, R.string.txt_refresh_packages,
                R.string.txt_language, R.string.txt_account_info, R.string.txt_set_video_player, R.string.txt_recordings};
        assertEquals(titles.length, rv.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = row(rv, i).itemView.findViewById(R.id.txt_title);
            assertEquals(activity.getString(titles[i]), title.getText().toString());
        }
        // Tile 6 shows no fragment; it starts RecordingsActivity directly.
        tile(6, null);
        assertEquals(RecordingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newLockPasswordNeedsFourCharactersThenListsPackagesWithLockBoxes() throws Exception {
        ApiServer.start();
        start();

        // Three characters are below the four needed: a toast, no stored password and no lock
        // list.
        enterPassword("abc");
        assertEquals(activity.getString(R.string.txt_enter_valid_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("SP_VAR_PACKAGES_LOCK_PASSWORD", ""));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("lock_packages"));

        // The spaces around the entry are trimmed before the password is stored.
        enterPassword(" 4321 ");
        assertEquals("4321", prefs().getString("SP_VAR_PACKAGES_LOCK_PASSWORD", ""));
        DialogFragment lock = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("lock_packages");
        RecyclerView list = lock.getDialog().findViewById(R.id.rv_categories);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).itemView.findViewById(R.id.txt_package_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Standin News", "Standin Sports", "Standin Family", "Standin Late Night"), names);
        // Opening the lock list fetched the packages and stored them as categories 1 to 4.
        assertEquals(Arrays.asList(1, 2, 3, 4), categoryIds());

        // A click toggles the row: category id 2 is added to the locked set as a string, and a
        // second click removes it, leaving an empty set rather than no set.
        row(list, 1).itemView.performClick();
        assertTrue(((CheckBox) row(list, 1).itemView.findViewById(R.id.cbx_locked)).isChecked());
        assertEquals(Collections.singleton("2"), prefs().getStringSet("SP_VAR_LOCKED_PACKAGES_SET", null));
        row(list, 1).itemView.performClick();
        assertTrue(prefs().getStringSet("SP_VAR_LOCKED_PACKAGES_SET", null).isEmpty());
    }

    @Test
    public void savedLockPasswordIsAskedForAndAWrongOneRefused() throws Exception {
        ApiServer.start();
        // With a password already saved the same dialog asks for it instead of a new one; category
        // 3 starts locked.
        prefs().edit().putString("SP_VAR_PACKAGES_LOCK_PASSWORD", "4321")
                .putStringSet("SP_VAR_LOCKED_PACKAGES_SET", Collections.singleton("3")).apply();
        start();

        enterPassword("9999");
        // A wrong entry shows a toast and opens no lock list.
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("lock_packages"));

        AlertDialog dialog = (AlertDialog) tile(0, "password_fragment").getDialog();
        assertEquals(activity.getString(R.string.txt_enter_lock_password),
                ((TextView) dialog.findViewById(R.id.txt_hint)).getText().toString());
        ((EditText) dialog.findViewById(R.id.txt_password)).setText("4321");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        DialogFragment lock = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("lock_packages");
        RecyclerView list = lock.getDialog().findViewById(R.id.rv_categories);
        for (int i = 0; i < 4; i++) {
            // Only row 2, category 3, shows as checked, matching the saved set.
            assertEquals(i == 2, ((CheckBox) row(list, i).itemView.findViewById(R.id.cbx_locked)).isChecked());
        }
    }

    @Test
    public void resetClearsPreferencesAndTablesThenOpensActivation() {
        prefs().edit().putString("SP_VAR_ACTIVATION_CODE", "1234567890").putInt("SP_APPLICATION_PLAYER", 2).apply();
        seedTables();
        start();

        tile(1, null);
        // The reset prompt ends with the activation code in parentheses.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().endsWith("(1234567890)"));
        confirm();

        // Confirming clears every preference, including the player choice, and empties both tables
        // before StartActivity is launched and this screen finishes.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(new SysDatabaseHelper(app()).getCategories().isEmpty());
        assertTrue(new SysDatabaseHelper(app()).getChannels().isEmpty());
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshPackagesRefetchesThemAndToastsFailureWhenServerIsDown() throws Exception {
        ApiServer.start();
        seedTables();
        start();

        tile(2, null);
        confirm();
        // One packages request replaces seeded category 99 with categories 1 to 4 and removes the
        // seeded channel without adding any.
        assertEquals(Arrays.asList(1, 2, 3, 4), categoryIds());
        assertTrue(new SysDatabaseHelper(app()).getChannels().isEmpty());
        assertEquals(1, ApiServer.apiRequests("packages").size());
        assertEquals(activity.getString(R.string.txt_packages_updated_successfully), ShadowToast.getTextOfLatestToast());

        // With the server stopped the refresh leaves no categories at all and shows the failure
        // toast.
        ApiServer.stop();
        tile(2, null);
        confirm();
        assertTrue(categoryIds().isEmpty());
        assertEquals(activity.getString(R.string.txt_packages_updated_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenLanguageIsStoredAndShowsOnTheNextStart() {
        start();
        pick("language_fragment", 3, R.id.rbtng_language, R.id.rbtn_french);
        // French is stored as language 3.
        assertEquals(3, prefs().getInt("SP_APPLICATION_LANGUAGE", 0));

        // a new start: the process comes up in the system language; only the stored choice applies French
        Locale.setDefault(Locale.ENGLISH);
        RuntimeEnvironment.setQualifiers("en");
        start();
        TextView title = row(activity.findViewById(R.id.rv_menu), 0).itemView.findViewById(R.id.txt_title);
        // The first tile's title now comes from the French strings.
        assertEquals("Verrouiller les bouquets", title.getText().toString());
    }

    @Test
    public void accountInfoShowsCodeExpiryAndMacAddress() {
        prefs().edit().putString("SP_VAR_ACTIVATION_CODE", "1234567890")
                .putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "2031-05-20")
                .putString("MAC_ADDRESS", "0A:1B:2C:3D:4E:5F").apply();
        start();

        // Each field shows its preference value verbatim.
        Dialog dialog = tile(4, "info_fragment").getDialog();
        assertEquals("1234567890", ((TextView) dialog.findViewById(R.id.txt_active_code)).getText().toString());
        assertEquals("2031-05-20", ((TextView) dialog.findViewById(R.id.txt_expire_date)).getText().toString());
        assertEquals("0A:1B:2C:3D:4E:5F", ((TextView) dialog.findViewById(R.id.txt_mac_address)).getText().toString());
    }

    @Test
    public void chosenPlayerIsOpenedByTheHomeTvTile() throws Exception {
        ApiServer.start();
        start();
        // VLC is stored as player 2 and Exo as 1; the TV tile in MasterActivity opens
        // PlayerActivity for 2 and ExoPlayerActivity for 1.
        pick("player_fragment", 5, R.id.rbtng_player, R.id.rbtn_vlc);
        assertEquals(2, prefs().getInt("SP_APPLICATION_PLAYER", 0));
        assertEquals(PlayerActivity.class.getName(), tvTile());

        pick("player_fragment", 5, R.id.rbtng_player, R.id.rbtn_exo);
        assertEquals(1, prefs().getInt("SP_APPLICATION_PLAYER", 0));
        assertEquals(ExoPlayerActivity.class.getName(), tvTile());
    }

    private static String tvTile() {
        // A new MasterActivity is built on every call, so it reads the player choice saved just
        // before.
        MasterActivity master = Robolectric.buildActivity(MasterActivity.class).setup().get();
        idle();
        master.findViewById(R.id.content_item_tv).performClick();
        return shadowOf(master).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void backButtonClosesTheScreen() {
        start();
        activity.findViewById(R.id.btn_back).performClick();
        // The back button only finishes the screen; no other activity is started.
        assertTrue(activity.isFinishing());
    }
}
