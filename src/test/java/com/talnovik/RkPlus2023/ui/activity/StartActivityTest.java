/*
 * Drives StartActivity under Robolectric through every way the screen can activate, and
 * StartActivityTV from its TV launch intent. The ways covered are a typed code, a username and
 * password, restore, delete, a code saved in preferences, and the language button. Each test
 * checks which requests ApiServer recorded, grouped by mode, and what dialog or toast appeared
 * with its text from Catalogue. Each also checks that, since every reply is a refusal, no next
 * screen was started. Every action goes through helpers that drain the main looper afterwards, so
 * work the activity posts, including its login on start, has finished before anything is asserted.
 */
package com.talnovik.RkPlus2023.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.dialogs.LanguageDialog;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.Catalogue;

/** The activation screen: code, username/password, restore, delete, saved code, language. All refused. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Ten digits, the shortest code the screen accepts: the first test shows "123" refused with a
     * message that fewer than 10 digits is invalid.
     */
    private static final String CODE = "1234567890";

    /**
     * ApiServer must be running before any activity starts, because a saved code makes
     * StartActivity send a request during start; stopServer shuts it after each test.
     */
    @Before
    public void startServer() throws Exception {
        ApiServer.start();
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    /**
     * setup() takes the activity through create, start and resume to visible; the idle that
     * follows runs what it posted meanwhile, so a request sent on start is already recorded when
     * this returns.
     */
    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Robolectric's main looper runs queued tasks only when told to; this runs every task now
        // due, so posted work from a click and request callbacks land before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Title and message of the dialog on screen. */
    private static String dialog() {
        // getLatestDialog returns the last dialog created even if it was since dismissed, hence
        // the isShowing check; when no dialog was ever made the null check fails with "no dialog
        // shown".
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        assertTrue(dialog.isShowing());
        // Reads the AppCompat alert title view and the platform message view, so it fits only
        // androidx AlertDialogs; the result is "Title: message", for example "Error: " followed by
        // a refusal text.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + ": "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    private static String savedCode() {
        // The same key the activity saves the code under; "" stands for a missing key, so a
        // deleted code and one never saved read alike.
        return DeviceUtils.getPreferences(RuntimeEnvironment.getApplication()).getString("SP_VAR_ACTIVATION_CODE", "");
    }

    @Test
    public void codeUnderTenDigitsShowsInvalidCodeAndSendsNothing() {
        StartActivity activity = start(StartActivity.class);
        type(activity, R.id.etxt_activation_code, "123");
        click(activity, R.id.btn_confirm);

        // The length check runs before any request: "[]" is the printed empty list of everything
        // ApiServer recorded, whatever the mode.
        assertEquals("Invalid Code: Activation code must not be less than 10 digits number", dialog());
        assertEquals("[]", ApiServer.apiRequests().toString());
    }

    /** The code went out once as mode active, the refusal shows, and no screen behind it opens. */
    private static void assertCodeSentOnceAndRefused(Activity activity) {
        // Only the requests sent with mode "active"; each is a map from form field name to value,
        // so "code" holds what was typed or saved.
        List<Map<String, Object>> sent = ApiServer.apiRequests("active");
        assertEquals(1, sent.size());
        assertEquals(CODE, sent.get(0).get("code"));
        assertEquals("Error: " + Catalogue.ACTIVE_REFUSED, dialog());
        // null means startActivity was never called, so the refusal left the user on this screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void validCodeIsSentAndTheRefusalShows() {
        StartActivity activity = start(StartActivity.class);
        type(activity, R.id.etxt_activation_code, CODE);
        click(activity, R.id.btn_confirm);

        assertCodeSentOnceAndRefused(activity);
    }

    @Test
    public void usernameModeChecksTheUsernameThenSendsItAndShowsTheRefusal() {
        StartActivity activity = start(StartActivity.class);
        // Confirming in username mode with empty fields shows the username error and sends
        // nothing, so the form is checked before any login request.
        click(activity, R.id.btn_user_pass_mode);
        click(activity, R.id.btn_confirm);
        assertEquals("Error: Please enter a valid username.", dialog());
        assertEquals("[]", ApiServer.apiRequests().toString());

        type(activity, R.id.etxt_username, "viewer");
        type(activity, R.id.etxt_password, "secret");
        click(activity, R.id.btn_confirm);

        // Exactly one login went out although confirm was clicked twice, since the first click
        // stopped at the check; its fields "user" and "pass" hold the typed text.
        List<Map<String, Object>> sent = ApiServer.apiRequests("login");
        assertEquals(1, sent.size());
        assertEquals("viewer", sent.get(0).get("user"));
        assertEquals("secret", sent.get(0).get("pass"));
        assertEquals("Error: " + Catalogue.LOGIN_REFUSED, dialog());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void restoreIsRefusedWithAToast() {
        StartActivity activity = start(StartActivity.class);
        click(activity, R.id.btn_restore_code);

        // Restore needs no code typed: one "restore" request goes out, the toast appends the
        // refusal to a fixed prefix, and the code field is left empty.
        assertEquals(1, ApiServer.apiRequests("restore").size());
        assertEquals("Failed to restore the code, " + Catalogue.RESTORE_REFUSED, ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) activity.findViewById(R.id.etxt_activation_code)).getText().toString());
    }

    @Test
    public void savedCodeLogsInByItselfOnStart() {
        // apply() updates the in-memory preferences at once, so the activity created next reads
        // the code whether or not the disk write has finished.
        DeviceUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SP_VAR_ACTIVATION_CODE", CODE).apply();
        StartActivity activity = start(StartActivity.class);

        assertCodeSentOnceAndRefused(activity);
    }

    @Test
    public void deleteCodeClearsTheSavedCodeSoTheNextStartWaits() {
        DeviceUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SP_VAR_ACTIVATION_CODE", CODE).apply();
        StartActivity activity = start(StartActivity.class);
        click(activity, R.id.btn_delete_code);

        // After delete the key reads "" whether it was removed or blanked, and a toast confirms
        // it.
        assertEquals("", savedCode());
        assertEquals("The code has been deleted", ShadowToast.getTextOfLatestToast());
        // The first start already sent the saved code; clearing the log leaves only what the
        // second start sends, which must be nothing now that no code is saved.
        ApiServer.clearRequests();
        start(StartActivity.class);
        assertEquals("[]", ApiServer.apiRequests().toString());
    }

    @Test
    public void languageButtonOpensTheLanguageDialog() {
        StartActivity activity = start(StartActivity.class);
        click(activity, R.id.btn_internet);

        LanguageDialog dialog = (LanguageDialog) activity.getSupportFragmentManager().findFragmentByTag("language_fragment");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void tvLauncherScreenDoesTheSameRefusedActivation() {
        Context context = RuntimeEnvironment.getApplication();
        // Taken from the package manager, so the test fails if the manifest's TV launcher entry
        // stops pointing at StartActivityTV; the activity is then built from that very intent.
        Intent launch = context.getPackageManager().getLeanbackLaunchIntentForPackage(context.getPackageName());
        assertEquals(StartActivityTV.class.getName(), launch.getComponent().getClassName());
        StartActivityTV activity = Robolectric.buildActivity(StartActivityTV.class, launch).setup().get();
        idle();
        type(activity, R.id.etxt_activation_code, CODE);
        click(activity, R.id.btn_confirm);

        assertCodeSentOnceAndRefused(activity);
    }
}
