/*
 * Lets the user choose between two players with radio buttons and saves the choice under
 * SP_APPLICATION_PLAYER as 1 or 2. On creation the saved value selects its button, and the first
 * button is checked when nothing has been saved. OK stores the checked option and passes the
 * stored value to the listener, while Cancel only notifies the listener. Both buttons close the
 * dialog.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;

public class PlayerDialog extends DialogFragment implements View.OnClickListener {

    private RadioGroup radioGroup;
    private Button okButton, cancelButton;
    private int selectedPlayer = 1; // 1 = Exo player, 2 = VLC player
    private PlayerListener listener;

    public PlayerDialog() {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.fragment_player, null);

        radioGroup = dialogView.findViewById(R.id.rbtng_player);
        okButton = dialogView.findViewById(R.id.btn_ok);
        cancelButton = dialogView.findViewById(R.id.btn_cancel);

        // This replaces the field's initial value, and 0 means no choice has been saved yet.
        selectedPlayer = DeviceUtils.getPreferences(requireContext()).getInt("SP_APPLICATION_PLAYER", 0);
        if (selectedPlayer == 0) {

            radioGroup.check(R.id.rbtn_exo);

        }

        // Values other than 1 and 2 match no case, so a 0 keeps the check made just above.
        switch (selectedPlayer) {
            case 1:
                radioGroup.check(R.id.rbtn_exo);
                break;
            case 2:
                radioGroup.check(R.id.rbtn_vlc);
                break;
        }

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setView(dialogView);

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_ok: {

                // If no button is checked, nothing is written and the previously stored value is
                // reported.
                switch (radioGroup.getCheckedRadioButtonId()) {

                    case R.id.rbtn_exo:
                        DeviceUtils.getPreferences(requireContext()).edit().putInt("SP_APPLICATION_PLAYER", 1).apply();
                        break;

                    case R.id.rbtn_vlc:
                        DeviceUtils.getPreferences(requireContext()).edit().putInt("SP_APPLICATION_PLAYER", 2).apply();
                        break;
                }

                // Passes the saved player (0 if none was ever saved); setListener must have been
                // called before OK or Cancel is pressed.
                listener.onPlayerSelected(DeviceUtils.getPreferences(requireContext()).getInt("SP_APPLICATION_PLAYER", 0));

                break;
            }

            case R.id.btn_cancel:

                listener.onCancel();

                break;

            default:
                // Clicks from any other view leave the dialog open.
                return;
        }

        dismiss();
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public interface PlayerListener {

        void onPlayerSelected(int player);

        void onCancel();
    }
}
