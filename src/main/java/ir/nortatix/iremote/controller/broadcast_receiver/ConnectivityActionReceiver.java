/*
 * Watches Wi-Fi broadcasts for AddServerActivity while a device is being added. On a connected
 * network-state change it reads the joined SSID, and if the name fits the device pattern it hands
 * the name to setInfoToDatabase and sets added. On a supplicant authentication error it closes the
 * progress dialog, shows a first-password hint and sets clicked. The two action checks are
 * independent, so any other action does nothing.
 */
package ir.nortatix.iremote.controller.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.controller.activity.AddServerActivity;
import ir.nortatix.iremote.controller.components.ProgressDialog;
import ir.nortatix.iremote.utility.Utility;
import ir.nortatix.iremote.utility.constants.IRemoteConstants;

public class ConnectivityActionReceiver extends BroadcastReceiver {

    /**
     * Held for its setInfoToDatabase, added, clicked and linearMain members, which onReceive uses
     * directly.
     */
    AddServerActivity addServerActivity;

    public ConnectivityActionReceiver(AddServerActivity addServerActivity) {
        this.addServerActivity = addServerActivity;


    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String wifiInfoName = "";
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null && networkInfo.isConnected()) {

                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                // How the SSID is read depends on the API level: below 17 the broadcast's value is
                // used as is, from 17 to 23 the broadcast's value has its quotes removed, and from
                // 24 the name comes from the current connection through findSSIDForWifiInfo.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    wifiInfoName = wifiInfo.getSSID();

                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // strip the surrounding quotes
                    wifiInfoName = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);

                } else {
                    WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiInfo = manager.getConnectionInfo();
                    wifiInfoName = Utility.getInstance().findSSIDForWifiInfo(manager, wifiInfo);
                    if (wifiInfoName != null) {
                        // For example, a raw value "ABC" (5 chars) becomes substring(1, 4) = ABC;
                        // the null check skips this when no SSID was found, and the pattern test
                        // below then rejects null.
                        wifiInfoName = wifiInfoName.substring(1, wifiInfoName.length() - 1);
                        Log.i("iremote", wifiInfoName);
                    }
                    Log.i("iremote", "null");

                }
                // A network counts as a device only when its name starts with the prefix and has
                // exactly DEVICE_NAME_LENGTH characters.
                if (wifiInfoName != null && wifiInfoName.startsWith(IRemoteConstants.DEVICE_NAME_START_WITH) && wifiInfoName.length() == IRemoteConstants.DEVICE_NAME_LENGTH) {
                    Log.i("meyti", wifiInfoName);
                    addServerActivity.setInfoToDatabase(wifiInfoName);

                    // Set once the password test is under way; a FAIL reply clears it for a retry.
                    addServerActivity.added = true;

                }

            }

        }
        if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {

            int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
            // The value is -1 when the extra is absent.
            if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
                // On an authentication failure the dialog is dismissed, and the snack on
                // linearMain points the user to the first password.
                ProgressDialog.getInstance().dismissDialog();
                Utility.getInstance().showSnack(R.string.check_firstPass, addServerActivity.linearMain);
                addServerActivity.clicked = true;

            }

        }
    }

}
