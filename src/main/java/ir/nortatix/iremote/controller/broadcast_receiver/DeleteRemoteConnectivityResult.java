/*
 * Waits for the phone to join a saved device's network before a delete on EditRemoteActivity
 * proceeds. On a connected network-state broadcast it reads the current SSID by the same API-level
 * branches as the other connectivity receivers. When that name equals the Wi-Fi name of the first
 * entry in servers, it calls deleteAction.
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

import ir.nortatix.iremote.controller.activity.EditRemoteActivity;
import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.utility.Utility;

import java.util.List;

public class DeleteRemoteConnectivityResult extends BroadcastReceiver{

    /**
     * Only index 0 is read, so the list must hold at least one server before a broadcast arrives.
     */
    List<Servers> servers;
    EditRemoteActivity editRemoteActivity;

    public DeleteRemoteConnectivityResult(List<Servers> servers,EditRemoteActivity editRemoteActivity){
        this.servers = servers;
        this.editRemoteActivity=editRemoteActivity;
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
                        // Below 17 the raw SSID is kept; from 17 to 23 the broadcast's value loses
                        // its first and last characters; from 24 the name comes from
                        // findSSIDForWifiInfo on the current connection.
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
                                // A null from findSSIDForWifiInfo stays null and fails the
                                // comparison below.
                                wifiInfoName = wifiInfoName.substring(1, wifiInfoName.length() - 1);
                                Log.i("iremote", wifiInfoName);
                            }
                            Log.i("iremote", "null");

                        }
                    }
                }
                // The match is an exact string match, so a quoted or differently cased name does
                // not trigger deleteAction.
                if(wifiInfoName != null && wifiInfoName.equals(servers.get(0).getWifiName())){
                    editRemoteActivity.deleteAction();
                }

            }
        }
    }
}
