/*
 * Moves RemoteListActivity on to its next screen once the phone is on the first saved server's
 * network. onReceive reads the connected SSID with the API-level rules shared by the other
 * connectivity receivers. It calls goToNewClass when that name equals the server's Wi-Fi name.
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

import ir.nortatix.iremote.controller.activity.RemoteListActivity;
import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.utility.Utility;

import java.util.List;

public class RemoteConnectivityResult extends BroadcastReceiver{

    /**
     * Only the first element is compared, so the list must be non-empty whenever a broadcast
     * arrives.
     */
    List<Servers> servers;
    RemoteListActivity remoteListActivity;

    public RemoteConnectivityResult(List<Servers> servers,RemoteListActivity remoteListActivity){
        this.servers = servers;
        this.remoteListActivity=remoteListActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String wifiInfoName="";
        if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if(networkInfo !=null && networkInfo.isConnected()){
                if(networkInfo !=null && networkInfo.isConnected()) {
                    if (networkInfo != null && networkInfo.isConnected()) {
                        WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        // Below 17 the SSID is used raw; from 17 to 23 its first and last
                        // characters are cut; from 24 it is taken from the live connection via
                        // findSSIDForWifiInfo.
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
                    }
                }

            }
            // This check sits outside the connected block, so it runs on every network-state
            // broadcast; it fires only when the name read matches exactly.
            if(wifiInfoName != null && wifiInfoName.equals(servers.get(0).getWifiName())){
                remoteListActivity.goToNewClass();
            }
        }
    }
}
