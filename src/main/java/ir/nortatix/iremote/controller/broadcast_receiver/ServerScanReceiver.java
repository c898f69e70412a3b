package ir.nortatix.iremote.controller.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import ir.nortatix.iremote.base_object.Server;
import ir.nortatix.iremote.controller.activity.MainActivity;
import ir.nortatix.iremote.controller.components.ProgressDialog;
import ir.nortatix.iremote.model.db.ServersDao;
import ir.nortatix.iremote.utility.constants.IRemoteConstants;

import java.util.List;

/**
 * On each scan, rebuilds MainActivity.serverList from every saved server. A device that is visible
 * takes its signal level from the scan, and any other saved server gets 0. While Main shows the
 * guided tour its sample row stays and scans are ignored.
 */
public class ServerScanReceiver extends BroadcastReceiver {

    MainActivity mainActivity;
    /**
     * Reset for every saved server, then set by the inner loop for every scan result it checks.
     */
    Boolean inRange =false;


    public ServerScanReceiver(MainActivity mainActivity){

        this.mainActivity=mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) && !mainActivity.isHelp){
            List<ScanResult> mScanResults = mainActivity.mWifiManager.getScanResults();
            mainActivity.serverList.clear();
            mainActivity.serversList = ServersDao.searchServers(context).queryBuilder().list();
            for (int i = 0; i < mainActivity.serversList.size(); i++) {
                inRange = false;
                for (int j = 0; j < mScanResults.size(); j++) {
                    // The flag is set true on a match followed by a break, and false on every
                    // mismatch. After the loop it tells whether the last result examined matched.
                    if (mainActivity.serversList.get(i).getWifiName().equals(mScanResults.get(j).SSID)) {
                        int iconId = WifiManager.calculateSignalLevel(mScanResults.get(j).level, 5);
                        String name = mScanResults.get(j).SSID;
                        if (name.startsWith(IRemoteConstants.DEVICE_NAME_START_WITH) && name.length() == IRemoteConstants.DEVICE_NAME_LENGTH) {
                            mainActivity.server = new Server(mainActivity.serversList.get(i).getServerName(), mainActivity.serversList.get(i).getWifiName(), mainActivity.serversList.get(i).getFirstPassword(), mainActivity.serversList.get(i).getSecondPassword(), iconId);
                            mainActivity.serverList.add(mainActivity.server);
                            inRange = true;
                            break;

                        }
                    }else{
                        inRange = false;
                    }
                }
                // servers not in range are listed with signal level 0
                if(!inRange) {
                    mainActivity.server = new Server(mainActivity.serversList.get(i).getServerName(), mainActivity.serversList.get(i).getWifiName(), mainActivity.serversList.get(i).getFirstPassword(), mainActivity.serversList.get(i).getSecondPassword(), 0);
                    mainActivity.serverList.add(mainActivity.server);
                }
            }
            // Called once the list is rebuilt, also when no server is saved.
            mainActivity.prepareList();
            // Dismissed on every scan-results broadcast, even when nothing was listed.
            ProgressDialog.getInstance().dismissDialog();

        }
    }
}
