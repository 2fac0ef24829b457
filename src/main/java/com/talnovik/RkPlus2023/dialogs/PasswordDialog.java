/*
 * Prompts for the package-lock password and reports whether the entry was accepted. The caller
 * passes a MODE argument: 0 and 1 check the input against the stored password, and 2 and 3 store
 * the input as the new password. The mode also picks the title and hint text. The OK button runs
 * the check and hands the outcome to the listener, which must be set before OK is pressed.
 */
package com.talnovik.RkPlus2023.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;

public class PasswordDialog extends DialogFragment {

    private int mode; // 0 = enter pass', 1 = enter old pass', 2 = enter new pass', 3 = add new pass'
    private EditText passwordField;
    private TextView hintView;
    private PasswordResultListener listener;

    /**
     * Accepts input of at least four characters after trimming. Shorter input returns false with
     * no message and leaves the stored password unchanged.
     */
    private boolean savePassword() {

        if (passwordField.getText().toString().trim().length() < 4)
            return false;

        DeviceUtils.getPreferences(requireContext()).edit().putString("SP_VAR_PACKAGES_LOCK_PASSWORD", passwordField.getText().toString().trim()).apply();

        return true;
    }

    /**
     * Any mode outside 0 to 3 is rejected.
     */
    private boolean checkPassword() {
        switch (mode) {
            case 0:
            case 1:

                return verifyPassword();


            case 2:
            case 3:

                return savePassword();
        }

        return false;
    }

    private boolean verifyPassword() {

        String pass = passwordField.getText().toString().trim();

        // Short input is rejected with a toast before the stored value is read.
        if (pass.length() < 4) {

            Toast.makeText(requireContext(), R.string.txt_enter_valid_password, Toast.LENGTH_SHORT).show();
            return false;
        }

        // If no password has been saved yet, the input is compared against a built-in default.
        String storedPass = DeviceUtils.getPreferences(requireContext()).getString("SP_VAR_PACKAGES_LOCK_PASSWORD", "1234");

        if (pass.equals(storedPass)) {

            return true;

        } else {
            return false;
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The arguments bundle must be set before the dialog is created. A bundle without the MODE
        // key reads as mode 0.
        mode = getArguments().getInt("MODE");

        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_password, null);

        passwordField = view.findViewById(R.id.txt_password);
        hintView = view.findViewById(R.id.txt_hint);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        builder.setView(view).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The AlertDialog closes after its OK button whatever the result, so a retry means
                // showing a new dialog.
                listener.onResult(checkPassword());
            }
        });

        // Modes outside 0 to 3 get neither a title nor a hint.
        switch (mode) {
            case 0:

                builder.setTitle(R.string.txt_enter_password);
                hintView.setText(R.string.txt_enter_lock_password);

                break;

            case 1:

                builder.setTitle(R.string.txt_change_password);
                hintView.setText(R.string.txt_enter_old_lock_password);

                break;

            case 2:

                builder.setTitle(R.string.txt_change_password);
                hintView.setText(R.string.txt_enter_new_lock_password);

                break;

            case 3:

                builder.setTitle(R.string.txt_enter_password);
                hintView.setText(R.string.txt_add_packages_lock_password);

                break;
        }


        return builder.create();
    }

    public void setListener(PasswordResultListener listener) {
        this.listener = listener;
    }

    public interface PasswordResultListener {

        void onResult(boolean result);
    }
}
