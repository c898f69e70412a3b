/*
 * Sends MainActivity to the remotes screen after the phone joins a device network. On a connected
 * network-state broadcast it reads the SSID per API level, and any name with the device prefix and
 * length qualifies. The first saved server's second password, id and name are then bundled and
 * passed to goToRemotes.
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

import ir.nortatix.iremote.controller.activity.MainActivity;
import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.utility.Utility;
import ir.nortatix.iremote.utility.constants.IRemoteConstants;

import java.util.List;

public class ServerConnectivityResult extends BroadcastReceiver{


    MainActivity mainActivity;
    /**
     * Source of the values put in the bundle; only index 0 is used, so the list must not be empty.
     */
    List<Servers> servers;

    public ServerConnectivityResult(List<Servers> servers,MainActivity mainActivity){
        this.servers=servers;
        this.mainActivity=mainActivity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String wifiInfoName = "";
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null && networkInfo.isConnected()) {

                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                // The SSID is raw below 17, has its quotes cut from 17 to 23, and from 24 is found
                // through findSSIDForWifiInfo and then unquoted; a null name fails the test below.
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
                // The name is checked against the device pattern only, not against
                // servers.get(0).getWifiName(), so joining any device network sends the first
                // server's data.
                if (wifiInfoName != null && wifiInfoName.startsWith(IRemoteConstants.DEVICE_NAME_START_WITH) && wifiInfoName.length() == IRemoteConstants.DEVICE_NAME_LENGTH) {

                    Log.i("meyti", wifiInfoName);
                    // The keys SecondPass, ServerID and serverName are case-sensitive and must
                    // match what the bundle's reader expects.
                    Bundle bundle = new Bundle();
                    bundle.putString("SecondPass",servers.get(0).getSecondPassword());
                    bundle.putLong("ServerID",servers.get(0).getId());

                    bundle.putString("serverName",servers.get(0).getServerName());
                    mainActivity.goToRemotes(bundle);

                }

            }

        }
    }
}
