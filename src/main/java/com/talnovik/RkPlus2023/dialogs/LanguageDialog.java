/*
 * Lets the user pick the application language from four radio buttons and saves the choice. On
 * creation the stored code (1 Arabic, 2 English, 3 French, 4 Turkish, with 0 or absent meaning
 * none saved) selects the matching button, and the device locale decides when nothing is saved. OK
 * applies the locale through DeviceUtils, stores the code, shows a toast and notifies the
 * listener, while Cancel only notifies the listener. setListener must be called before either
 * button is pressed.
 */
package com.talnovik.RkPlus2023.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;

import java.util.Locale;

public class LanguageDialog extends DialogFragment implements View.OnClickListener {

    private RadioGroup radioGroup;
    private Button okButton, cancelButton;
    private int selectedLanguage = 2; // 1 = arabic, 2 = english, 3 = french, 4 = Turkish
    private LanguageListener listener;

    public LanguageDialog() {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.fragment_language, null);

        radioGroup = dialogView.findViewById(R.id.rbtng_language);
        okButton = dialogView.findViewById(R.id.btn_ok);
        cancelButton = dialogView.findViewById(R.id.btn_cancel);

        selectedLanguage = DeviceUtils.getPreferences(requireContext()).getInt("SP_APPLICATION_LANGUAGE", 0);
        // With no saved code, the device locale picks the button; for example, a default language
        // of "fr" checks French. Any language other than Arabic, French or Turkish falls back to
        // English.
        if (selectedLanguage == 0) {

            String lang = Locale.getDefault().getLanguage();

            if (lang.contains("ar")) {

                radioGroup.check(R.id.rbtn_arabic);

            } else if (lang.contains("fr")) {

                radioGroup.check(R.id.rbtn_french);

            } else if (lang.contains("tr")) {

                radioGroup.check(R.id.rbtn_turkish);

            } else {

                radioGroup.check(R.id.rbtn_english);
            }
        }


        // A saved code from 1 to 4 selects its button. A 0 matches no case and leaves the
        // locale-based choice in place, and any other value leaves the group as it is.
        switch (selectedLanguage) {
            case 1:
                radioGroup.check(R.id.rbtn_arabic);
                break;
            case 2:
                radioGroup.check(R.id.rbtn_english);
                break;
            case 3:
                radioGroup.check(R.id.rbtn_french);
                break;
            case 4:
                radioGroup.check(R.id.rbtn_turkish);
                break;
        }

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setView(dialogView);

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        // Only the OK and Cancel buttons are handled; a click from any other view returns without
        // dismissing the dialog.
        switch (view.getId()) {

            case R.id.btn_ok: {

                // If no radio button is checked, nothing is saved, but the toast and listener call
                // below still happen.
                switch (radioGroup.getCheckedRadioButtonId()) {

                    case R.id.rbtn_arabic:

                        DeviceUtils.setLocale(requireContext(), "ar");

                        DeviceUtils.getPreferences(requireContext()).edit().putInt("SP_APPLICATION_LANGUAGE", 1).apply();

                        break;

                    case R.id.rbtn_english:

                        DeviceUtils.setLocale(requireContext(), "en");

                        DeviceUtils.getPreferences(requireContext()).edit().putInt("SP_APPLICATION_LANGUAGE", 2).apply();

                        break;

                    case R.id.rbtn_french:

                        DeviceUtils.setLocale(requireContext(), "fr");

                        DeviceUtils.getPreferences(requireContext()).edit().putInt("SP_APPLICATION_LANGUAGE", 3).apply();

                        break;

                    case R.id.rbtn_turkish:

                        DeviceUtils.setLocale(requireContext(), "tr");

                        DeviceUtils.getPreferences(requireContext()).edit().putInt("SP_APPLICATION_LANGUAGE", 4).apply();

                        break;
                }

                // The same long toast appears whichever language was chosen.
                Toast.makeText(requireContext(), getResources().getText(R.string.txt_restart_application_apply_changes), Toast.LENGTH_LONG).show();

                // The listener always receives 0 rather than the chosen code, so a listener that
                // needs the actual value has to read SP_APPLICATION_LANGUAGE.
                listener.onLanguageSelected(0);

                break;
            }

            case R.id.btn_cancel:

                listener.onCancel();

                break;

            default:
                return;
        }

        // Reached only after OK or Cancel, so both close the dialog once the listener has run.
        dismiss();
    }

    public void setListener(LanguageListener listener) {
        this.listener = listener;
    }

    public interface LanguageListener {

        void onLanguageSelected(int lang);

        void onCancel();
    }
}
