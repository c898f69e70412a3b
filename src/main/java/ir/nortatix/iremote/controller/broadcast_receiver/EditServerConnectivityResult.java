/*
 * Opens EditServerActivity once the phone has joined the Wi-Fi network of the server being edited.
 * The constructor captures the expected Wi-Fi name, the server name to pass on and the
 * MainActivity to close. onReceive reads the connected SSID per API level and, on an exact match,
 * starts the edit screen, finishes MainActivity and dismisses the shared progress dialog.
 */
package ir.nortatix.iremote.controller.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import ir.nortatix.iremote.controller.activity.EditServerActivity;
import ir.nortatix.iremote.controller.activity.MainActivity;
import ir.nortatix.iremote.controller.components.ProgressDialog;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.Utility;

public class EditServerConnectivityResult extends BroadcastReceiver {

    MainActivity mainActivity;
    /**
     * Expected SSID without quotes, compared with the name read from the connection.
     */
    String wifiName;
    String serverName;

    public EditServerConnectivityResult(String wifiName,String serverName,MainActivity mainActivity){
        this.wifiName = wifiName;
        this.serverName = serverName;
        this.mainActivity = mainActivity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String wifiInfoName="";
        if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if(networkInfo !=null && networkInfo.isConnected()){
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                // The SSID rules match the other receivers: raw below 17, quotes removed from 17
                // to 23, and from 24 looked up through findSSIDForWifiInfo and then unquoted.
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
                        wifiInfoName = wifiInfoName.substring(1, wifiInfoName.length() - 1);
                        Log.i("iremote", wifiInfoName);
                    }
                    Log.i("iremote", "null");

                }
                if(wifiInfoName != null && wifiInfoName.equals(wifiName)){
                    // The receiving activity must read the keys ServerName and Action; Action is
                    // always set to edit.
                    Bundle bundle = new Bundle();
                    bundle.putString("ServerName",serverName);
                    bundle.putString("Action","edit");
                    // The application context starts the activity, mainActivity is finished right
                    // after, and the progress dialog left from the connection attempt is dismissed
                    // last.
                    Utility.getInstance().goToNewClass(MyApplication.mContext, EditServerActivity.class, bundle, false, true);
                    mainActivity.finish();
                    ProgressDialog.getInstance().dismissDialog();
                }
            }
        }
    }
}
