/*
 * Builds a read-only account summary dialog. It inflates the account-info layout and fills text
 * views with the activation code and subscription expiry from the app preferences and the MAC
 * address from DeviceUtils. The result is a plain AlertDialog with no buttons. The values are read
 * once, when the dialog is created, so later changes in storage only show once the dialog is
 * recreated.
 */
package com.talnovik.RkPlus2023.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.talnovik.RkPlus2023.Application;
import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;

public class AccountInfoDialog extends DialogFragment {

    /**
     * These are written only during onCreateDialog, and each is filled once from storage.
     */
    private TextView activeCodeView, expireDateView, macAddressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.fragment_account_info, null);

        activeCodeView = dialogView.findViewById(R.id.txt_active_code);
        expireDateView = dialogView.findViewById(R.id.txt_expire_date);
        macAddressView = dialogView.findViewById(R.id.txt_mac_address);
        TextView appVersion = dialogView.findViewById(R.id.txt_app_version);

        // A missing preference key yields the empty default, so a device with no stored values
        // shows blank fields instead of failing.
        activeCodeView.setText(DeviceUtils.getPreferences(requireContext()).getString("SP_VAR_ACTIVATION_CODE", ""));
        expireDateView.setText(DeviceUtils.getPreferences(requireContext()).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", ""));
        // Concatenating with an empty string turns whatever the call returns into text, and a null
        // result would display as the word null.
        macAddressView.setText("" + DeviceUtils.getStoredMacAddress(Application.getContext()));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setView(dialogView);

        return builder.create();
    }
}
