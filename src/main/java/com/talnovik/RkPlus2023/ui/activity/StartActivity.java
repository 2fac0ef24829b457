/*
 * Login screen that signs the device in with either a numeric activation code or a username and
 * password. Each path posts a JSON request through ApiClient. On a reply status of 100 or 101, the
 * server's settings are stored in preferences and the user moves on to MasterActivity. onCreate
 * applies the saved language, inflates the layout, hides the system bars and then calls initViews,
 * which wires every button to onClick and may start a login at once from the saved code. The
 * activationCode, username and password fields are set by the login methods and read later by
 * handleLoginResponse when the reply arrives, so they carry state from request to callback.
 */
package com.talnovik.RkPlus2023.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.error.ANError;
import com.talnovik.RkPlus2023.ApiClient;
import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.dialogs.LanguageDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    // Variables
    private String activationCode;
    /**
     * Set only by loginWithUserPass and written to preferences by handleLoginResponse on success;
     * the activation-code path never assigns them.
     */
    private String username;
    private String password;
    /**
     * 0 shows the code input and sends confirm to activateCode; 1 shows username and password and
     * sends confirm to loginWithUserPass. Only toggleLoginMode changes it, so the screen always
     * starts in code mode.
     */
    private int loginMode = 0;
    // Controls
    private ImageButton supportButton;
    private ImageButton internetButton;
    private Button confirmButton;
    private Button userPassModeButton;
    private Button deleteCodeButton;
    private Button restoreCodeButton;
    private TextView titleText;
    private EditText activationCodeInput;
    private EditText usernameInput;
    private EditText passwordInput;
    private ProgressBar progressBar;
    /**
     * Called for every successful reply from either login path. It first copies nine server fields
     * into preferences whatever the status, then checks the status. Each getString throws
     * JSONException when its key is absent, so a reply missing a key stops at that line, and the
     * catch drops it with keys already written kept.
     */
    private void handleLoginResponse(JSONObject jsonResult) {
        try {
            int status = jsonResult.getInt("status");
            String message = "" + jsonResult.getString("message");

            // Each line opens its own editor; apply updates the in-memory preferences at once and
            // writes to disk in the background.
            DeviceUtils.getPreferences(this).edit().putString("SP_VAR_STREAM_USERNAME", jsonResult.getString("username")).apply();
            DeviceUtils.getPreferences(this).edit().putString("SP_VAR_STREAM_PASSWORD", jsonResult.getString("password")).apply();
            DeviceUtils.getPreferences(this).edit().putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", jsonResult.getString("expire")).apply();
            DeviceUtils.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_CODE_ID", jsonResult.getString("code_id")).apply();
            DeviceUtils.getPreferences(this).edit().putString("SP_VAR_APP_UPDATE_URL", jsonResult.getString("update_url")).apply();
            DeviceUtils.getPreferences(this).edit().putString("SP_VAR_APP_APK_URL", jsonResult.getString("apk_page")).apply();
            DeviceUtils.getPreferences(this).edit().putString("SP_VAR_FORCE_UPDATE_CONTENT", jsonResult.getString("force_update")).apply();
            DeviceUtils.getPreferences(this).edit().putString("SP_VAR_VIDEO_HOST", jsonResult.getString("host")).apply();
            DeviceUtils.getPreferences(this).edit().putString("SP_USER_AGENT", jsonResult.getString("user_agent")).apply();

            // 100 and 101 take identical branches and both count as a successful login; any other
            // value shows the server's message in a dialog.
            switch (status) {
                case 100:
                    // activationCode holds either the digits from activateCode or the ten-zero
                    // marker set by loginWithUserPass; initViews reads this key to decide which
                    // login to replay.
                    DeviceUtils.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_CODE", activationCode).apply();
                    DeviceUtils.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_USERNAME", username).apply();
                    DeviceUtils.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_PASSWORD", password).apply();
                    openMasterActivity();
                    break;
                case 101:
                    DeviceUtils.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_CODE", activationCode).apply();
                    DeviceUtils.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_USERNAME", username).apply();
                    DeviceUtils.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_PASSWORD", password).apply();
                    openMasterActivity();
                    break;
                default:
                    showError(message);
                    break;
            }
        }catch (Exception ignored){}
    }
    /**
     * Binds the views, routes all six buttons to onClick, then tries an automatic login from the
     * saved SP_VAR_ACTIVATION_CODE. It must run after setContentView, because findViewById
     * searches the inflated layout.
     */
    @SuppressLint("WrongViewCast")
    private void initViews(){
        // Buttons
        supportButton = findViewById(R.id.btn_support);
        internetButton = findViewById(R.id.btn_internet);
        confirmButton = findViewById(R.id.btn_confirm);
        userPassModeButton = findViewById(R.id.btn_user_pass_mode);
        deleteCodeButton = findViewById(R.id.btn_delete_code);
        restoreCodeButton = findViewById(R.id.btn_restore_code);
        // Inputs
        activationCodeInput = findViewById(R.id.etxt_activation_code);
        usernameInput = findViewById(R.id.etxt_username);
        passwordInput = findViewById(R.id.etxt_password);
        titleText = findViewById(R.id.txt_title);
        // Progress bar
        progressBar = findViewById(R.id.pbar_login);
        // Listeners
        supportButton.setOnClickListener(this);
        internetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        userPassModeButton.setOnClickListener(this);
        deleteCodeButton.setOnClickListener(this);
        restoreCodeButton.setOnClickListener(this);
        // Auto login if there's a saved code
        activationCode = DeviceUtils.getPreferences(this).getString("SP_VAR_ACTIVATION_CODE", "");
        // A saved real code leads to activateCode, and the ten-zero marker means the last success
        // was a username/password login, so that path is replayed. An empty value (first run, or
        // after the delete button) leaves the screen idle. Example: saved "1234567890" goes to
        // activateCode, and saved "0000000000" goes to loginWithUserPass.
        if (activationCode.trim().length() != 0 && !activationCode.trim().equals("0000000000")){
            // The input box is still empty at this point, so activateCode falls back to the value
            // it reads again from preferences.
            activateCode();
        }else if (activationCode.trim().equals("0000000000")){
            loginWithUserPass();
        }
    }
    /**
     * Builds the code from the input box, falling back to the saved one, checks its length, saves
     * it and posts an activation request. The confirm button is hidden while the request runs, and
     * both callbacks bring it back.
     */
    private void activateCode(){
        activationCode = activationCodeInput.getText().toString().trim();
        // Remove spaces and letters
        activationCode = activationCode.replaceAll("[^0-9]", "");
        // Use old code
        if (activationCode.length() == 0){
            activationCode = DeviceUtils.getPreferences(this).getString("SP_VAR_ACTIVATION_CODE", "");
        }
        // Fewer than 9 digits after stripping is rejected with a dialog before any request.
        // onClick separately requires at least 10 characters in the raw input, but this method
        // also runs from initViews without that check.
        if (activationCode.length() < 9){
            showError(getResources().getString(R.string.txt_enter_valid_activation_code_please));
            return;
        }
        // Saved before the request is sent, so even a failed request leaves this as the code
        // initViews retries on the next launch.
        DeviceUtils.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_CODE", activationCode).apply();
        confirmButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mode", "active");
            // The boolean is sent as the string "true" or "false" and defaults to true when the
            // preference was never set.
            jsonObject.put("remember_me", DeviceUtils.getPreferences(this).getBoolean("SP_VAR_REMEMBER_ME", true) + "");
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            progressBar.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        // Both callbacks put the confirm button back first, then act on the result.
        ApiClient.getInstance().postJsonRequest(jsonObject, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                progressBar.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                handleLoginResponse(jsonResult);
            }
            @Override
            public void onError(ANError error) {
                progressBar.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                // A network or HTTP failure only shows a short toast; preferences keep the code
                // saved above.
                Toast.makeText(StartActivity.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();
            }

        });
    }
    /**
     * Username/password counterpart of activateCode. Blank inputs fall back to the saved
     * credentials, which is what lets initViews replay this login while the fields are still
     * empty.
     */
    private void loginWithUserPass(){
        username = usernameInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        // handleLoginResponse saves this marker as SP_VAR_ACTIVATION_CODE on success, which is how
        // initViews later recognises a username/password login.
        activationCode = "0000000000";
        // Use saved username
        if (username.length() == 0){
            username = DeviceUtils.getPreferences(this).getString("SP_VAR_ACTIVATION_USERNAME", "");
        }
        // Only the username is required; an empty password, even after the saved fallback, is
        // still sent.
        if (username.trim().length() == 0){
            showError(getResources().getString(R.string.txt_enter_valid_username_please));
            return;
        }
        if (password.length() == 0){
            password = DeviceUtils.getPreferences(this).getString("SP_VAR_ACTIVATION_PASSWORD", "");
        }
        confirmButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mode", "login");
            jsonObject.put("code", activationCode);
            jsonObject.put("user", username);
            jsonObject.put("pass", password);
            // Same "true"/"false" string as in activateCode, sent with the "login" mode, the
            // marker code and the credentials.
            jsonObject.put("remember_me", DeviceUtils.getPreferences(this).getBoolean("SP_VAR_REMEMBER_ME", true) + "");
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            progressBar.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        ApiClient.getInstance().postJsonRequest(jsonObject, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                progressBar.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                handleLoginResponse(jsonResult);
            }
            @Override
            public void onError(ANError error) {
                progressBar.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                Toast.makeText(StartActivity.this, getResources().getString(R.string.txt_activation_failed), Toast.LENGTH_SHORT).show();
            }

        });
    }
    /**
     * finish removes this screen, so going back from MasterActivity does not return to the login
     * form.
     */
    private void openMasterActivity(){
        startActivity(new Intent(this, MasterActivity.class));
        finish();
    }
    /**
     * Asks the server for a previously issued code. On status 100 it only fills the input box, so
     * the user must still press confirm to activate it. Other statuses show the server's message
     * in a long toast, and a reply missing a key is just logged.
     */
    private void restoreCode(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mode", "restore");
            jsonObject.put("code", "restoremycode");
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        ApiClient.getInstance().postJsonRequest(jsonObject, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                try {
                    int status = jsonResult.getInt("status");
                    if (status == 100){
                        activationCodeInput.setText(jsonResult.getString("code"));
                    }else{
                        Toast.makeText(StartActivity.this, "Failed to restore the code, " + jsonResult.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
            @Override
            public void onError(ANError error) {
                Toast.makeText(StartActivity.this, "Failed to restore your code.", Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void showError(String errorString){
        DeviceUtils.showDialog(this,
                getResources().getString(R.string.txt_error),
                errorString);
    }
    private void showLanguageDialog(){
        LanguageDialog languageDialog = new LanguageDialog();
        languageDialog.setListener(new LanguageDialog.LanguageListener() {
            @Override
            public void onLanguageSelected(int languageCode) {

            }
            @Override
            public void onCancel() {

            }
        });
        languageDialog.show(this.getSupportFragmentManager(), "language_fragment");
    }
    /**
     * Flips loginMode between 0 and 1 and swaps which inputs are visible. Typed text stays in the
     * hidden fields, so switching back shows it again.
     */
    private void toggleLoginMode(){
        if (loginMode == 0) {
            // Switch to username/password mode
            loginMode = 1;
            titleText.setText("User/Password");
            activationCodeInput.setVisibility(View.GONE);
            usernameInput.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.VISIBLE);
            userPassModeButton.setText("Login using activation code");
        }else{
            // Switch to activation code mode
            loginMode = 0;
            titleText.setText("Activation Code");
            activationCodeInput.setVisibility(View.VISIBLE);
            usernameInput.setVisibility(View.GONE);
            passwordInput.setVisibility(View.GONE);
            userPassModeButton.setText("Login using username and password");
        }
    }
    /**
     * Above API 11 and below 19, only the navigation bar is hidden, and the system shows it again
     * on the next touch. From 19 on, sticky immersive mode lets it reappear briefly on a swipe and
     * then hide again. API 11 and lower are left unchanged.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // for new api versions: sticky immersive mode with hidden navigation.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so any locale it sets is in place when the layout is
        // inflated.
        DeviceUtils.applyLanguage(getBaseContext());
        setContentView(R.layout.activity_start);
        hideSystemUi();
        // Must follow setContentView; it may start a network login straight away.
        initViews();
    }
    @Override
    public void onClick(View v) {
        // btn_support has a case but no action.
        switch (v.getId()){
            case R.id.btn_support:
                break;
            case R.id.btn_internet:
                showLanguageDialog();
                break;
            case R.id.btn_confirm:
                if (loginMode == 0){
                    // Counts raw characters, including spaces and letters, before activateCode
                    // strips them. So "12345 6789" (10 characters, 9 digits) passes here and also
                    // meets activateCode's 9-digit floor.
                    if (activationCodeInput.getText().toString().trim().length() < 10){
                        DeviceUtils.showDialog(this, "Invalid Code", "Activation code must not be less than 10 digits number");
                        return;
                    }
                    // Activate code
                    activateCode();
                }else{
                    // Login with username and password
                    loginWithUserPass();
                }
                break;
            case R.id.btn_user_pass_mode:
                toggleLoginMode();
                break;
            case R.id.btn_delete_code:
                // Clearing the saved code makes initViews skip auto-login on the next start; the
                // stored credentials and server settings are left in place.
                DeviceUtils.getPreferences(this).edit().putString("SP_VAR_ACTIVATION_CODE", "").apply();
                Toast.makeText(this, "The code has been deleted", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_restore_code:
                restoreCode();
                break;
        }
    }
}
