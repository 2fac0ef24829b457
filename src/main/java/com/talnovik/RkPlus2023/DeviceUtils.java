/*
 * Gathers device-level helpers: stable identifiers cached in the shared "SP" preferences file,
 * network queries, locale switching and simple alert dialogs. The serial and MAC getters compute a
 * value only when none is stored, then persist it so later calls and launches return the same
 * string. The language helpers change the app's resource configuration. The dialog helpers log and
 * swallow any failure instead of throwing.
 */
package com.talnovik.RkPlus2023;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceUtils {
    /**
     * Builds a 15-character id: "35" followed by 13 digits, each the length of one Build string
     * modulo 10. For example, a MODEL of "Pixel 4" (7 chars) contributes the digit 7.
     */
    private static String buildPseudoDeviceId() {

        // The int digits follow a String, so + concatenates them as text instead of adding them.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
        return m_szDevIDShort;
    }

    public static String getDeviceSerial(Context context) {
        // A stored value always wins, so the id stays fixed once first chosen even if its source
        // later changes.
        String serial = getPreferences(context).getString("SP_VAR_DEVICE_SN", null);

        if (serial != null) {
            Log.i("SN From SP", serial);
            return serial;
        }

        // On API 26 and above ANDROID_ID is used, with the pseudo id as a fallback when it is
        // null. On older versions Build.SERIAL is used unless it reads "unknown".
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (m_szAndroidID != null) {
                // apply writes the preference asynchronously; the value is returned without
                // waiting for the write.
                getPreferences(context).edit().putString("SP_VAR_DEVICE_SN", m_szAndroidID).apply();
                Log.i("SN frm secure", m_szAndroidID);
                return m_szAndroidID;
            } else {
                m_szAndroidID = buildPseudoDeviceId();
                getPreferences(context).edit().putString("SP_VAR_DEVICE_SN", m_szAndroidID).apply();
                Log.i("SN frm getDeviceIDshort", m_szAndroidID);
                return m_szAndroidID;
            }
        } else if (Build.SERIAL.equals("unknown")) {
            String m_szAndroidID = buildPseudoDeviceId();
            getPreferences(context).edit().putString("SP_VAR_DEVICE_SN", m_szAndroidID).apply();
            Log.i("SN frm getDeviceIDshort", m_szAndroidID);
            return m_szAndroidID;
        } else if (Build.SERIAL != null) {
            getPreferences(context).edit().putString("SP_VAR_DEVICE_SN", Build.SERIAL).apply();
            Log.i("SN frm Build.SERIAL", Build.SERIAL);
            return Build.SERIAL;
        }
        return "NULL00000";
    }

    /**
     * Returns the MAC of the first interface whose name matches case-insensitively, or of the
     * first interface when the name is null. Bytes become uppercase hex pairs joined by colons;
     * for example {0x00, 0x1A, 0xFF} gives "00:1A:FF".
     */
    public static String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // An interface with no hardware address ends the search with "", without trying
                // other interfaces.
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                // This drops the trailing colon left by the per-byte format.
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) { } // exceptions are ignored
        // No matching interface, or any exception, gives "".
        return "";
    }
    /**
     * Prefers eth0. It falls back to wlan0 when eth0 has no address or reports the fixed value
     * 02:03:05:07:34:2A.
     */
    public static String getDeviceMacAddress() {

        String mac = getMacAddress("eth0");
        if (mac.isEmpty() || mac.equals("02:03:05:07:34:2A")) {
            return getMacAddress("wlan0");
        }
        return getMacAddress("eth0");
    }
    public static String getStoredMacAddress(Context context) {
        // Blank or whitespace-only values count as missing. An empty lookup result is stored too,
        // so the lookup is tried again on the next call.
        String mac = getPreferences(context).getString("MAC_ADDRESS", "");
        if (mac.trim().length() == 0) {
            mac = getDeviceMacAddress();
            getPreferences(context).edit().putString("MAC_ADDRESS", mac).apply();
        }
        return mac;
    }

    // -1 when no network is connected.
    public static int getActiveNetworkType(Context context){
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    /**
     * Every key used by this app, including serial, MAC, activation data and language, lives in
     * this one preferences file named "SP".
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("SP", Context.MODE_APPEND);
    }

    public static int getWifiSignalLevel(Context context) {
        // Buckets the current Wi-Fi RSSI into five levels, 0 to 4.
        return WifiManager.calculateSignalLevel(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi(), 5);
    }
    public static void applyLanguage(Context context) {
        // The stored code maps 1 to ar, 2 to en, 3 to fr and 4 to tr. A missing value defaults to
        // 2, and any other number keeps en.
        int lng = getPreferences(context).getInt("SP_APPLICATION_LANGUAGE", 2);
        String languageToLoad = "en";
        switch(lng) {
            case 1: languageToLoad="ar"; break;
            case 2: languageToLoad="en"; break;
            case 3: languageToLoad="fr"; break;
            case 4: languageToLoad="tr"; break;
        }

        if (languageToLoad.length() > 0) {
            Locale locale = new Locale(languageToLoad);
            // This sets the JVM default locale as well as the resource configuration, so
            // locale-sensitive formatting elsewhere changes too.
            Locale.setDefault(locale);
            // A fresh Configuration is passed rather than a copy of the current one, and
            // updateConfiguration applies it to the resources.
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Unlike applyLanguage, this edits the resources' current configuration in place and takes the
     * language code directly, lowercased.
     */
    public static void setLocale(Context context, String lang) {
        Resources res = context.getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // setLocale exists from API 17; older versions assign the public field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            conf.setLocale(new Locale(lang.toLowerCase())); // API 17+ only.
        } else {

            conf.locale = new Locale(lang.toLowerCase());
        }
        res.updateConfiguration(conf, dm);
    }

    public static void showDialog(Context context, String title, String message) {
        //Create the dialog.
        try {
            // A context that cannot host a dialog makes this throw; the catch logs it instead of
            // crashing the caller.
            AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog);
            dialog.setTitle(title);
            dialog.setMessage(message);
            // The only button is Cancel, which just dismisses the dialog.
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }});
            dialog.create().show();
        } catch (Exception e) {
            Log.e("APPLICATION_UTIL", e.getMessage());
        }
    }

    /**
     * Shows OK and Cancel buttons that call the given listeners. Any failure is logged rather than
     * thrown.
     */
    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener cancelClickListener) {
        //Create the dialog.
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog);
            dialog.setTitle(title);
            dialog.setMessage(message);
            //Set the cancel and OK buttons.
            dialog.setNegativeButton(R.string.txt_cancel, cancelClickListener)
                    .setPositiveButton(R.string.txt_ok, onClickListener);

            dialog.create().show();
        } catch (Exception e) {
            Log.e("APPLICATION_UTIL", e.getMessage());
        }
    }

}
