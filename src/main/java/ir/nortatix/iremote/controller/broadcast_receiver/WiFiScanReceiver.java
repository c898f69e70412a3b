/*
 * Fills WifiListActivity's list with nearby device networks on each scan-results broadcast. It
 * swaps the placeholder view for the recycler, rebuilds wifiesList from the scan, and asks the
 * activity to refresh through prepareList.
 */
package ir.nortatix.iremote.controller.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;

import ir.nortatix.iremote.base_object.Wifies;
import ir.nortatix.iremote.controller.activity.WifiListActivity;
import ir.nortatix.iremote.utility.constants.IRemoteConstants;

import java.util.List;

public class WiFiScanReceiver extends BroadcastReceiver {

    WifiListActivity wifiListActivity;

    public WiFiScanReceiver(WifiListActivity wifiListActivity) {
        this.wifiListActivity = wifiListActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            wifiListActivity.viewStub.setVisibility(View.GONE);
            wifiListActivity.recyclerViewWifi.setVisibility(View.VISIBLE);
            List<ScanResult> mScanResults = wifiListActivity.mWifiManager.getScanResults();
            wifiListActivity.wifiesList.clear();
            for (int i = 0; i < mScanResults.size(); i++) {
                // calculateSignalLevel gives a level from 0 to 4, and only SSIDs with the device
                // prefix and exact length are listed.
                int iconId = WifiManager.calculateSignalLevel(mScanResults.get(i).level, 5);
                String name = mScanResults.get(i).SSID;
                if (name.startsWith(IRemoteConstants.DEVICE_NAME_START_WITH) && name.length() == IRemoteConstants.DEVICE_NAME_LENGTH) {
                    // The wifies field is reused as scratch for each new entry before it is added
                    // to the list.
                    wifiListActivity.wifies = new Wifies(name, iconId);
                    wifiListActivity.wifiesList.add(wifiListActivity.wifies);
                }
            }
            wifiListActivity.prepareList();
        }
    }
}
