/*
 * Polls for saved devices in Wi-Fi range and notifies the user. SetAlarm schedules a repeating
 * wake-up broadcast back to this receiver, and CancelAlarm removes it. Each onReceive holds a
 * partial wake lock, matches the latest scan results against the saved servers, and passes a
 * summary message to showNotification. When Wi-Fi is off, a broadcast only switches it on, so
 * matching waits for a later alarm.
 */
package ir.nortatix.iremote.controller.broadcast_receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.widget.Toast;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.base_object.Server;
import ir.nortatix.iremote.controller.activity.MainActivity;
import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.model.db.ServersDao;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.constants.IRemoteConstants;

import java.util.ArrayList;
import java.util.List;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Extra key put on the alarm intent with the value false; onReceive does not read it.
     */
    public static final String ONE_TIME = "onetime";
    WifiManager mWifiManager;
    List<ScanResult> mScanResults;
    public List<Servers> serversList;
    /**
     * Cleared and refilled on each broadcast that finds Wi-Fi enabled, with one entry per saved
     * server seen in the scan.
     */
    public List<Server> serverList = new ArrayList<>();
    private Server server;
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        // The lock keeps the CPU awake while the scan results and the database are read, and it is
        // released at the end of onReceive.
        wl.acquire();

        mWifiManager = (WifiManager) MyApplication.mContext.getSystemService(Context.WIFI_SERVICE);
        if (!mWifiManager.isWifiEnabled()) {
            Toast.makeText(MyApplication.mContext, "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
            // Nothing else happens on this broadcast; scan results are read only on a later alarm,
            // once Wi-Fi is on.
            mWifiManager.setWifiEnabled(true);
        } else {
            mScanResults = mWifiManager.getScanResults();
            serverList.clear();
            serversList = ServersDao.searchServers(context).queryBuilder().list();
            for (int i = 0; i < serversList.size(); i++) {
                for (int j = 0; j < mScanResults.size(); j++) {
                    if (serversList.get(i).getWifiName().equals(mScanResults.get(j).SSID)) {
                        // calculateSignalLevel maps the RSSI to a level from 0 to 4, which is
                        // stored as the server's icon index.
                        int iconId = WifiManager.calculateSignalLevel(mScanResults.get(j).level, 5);
                        String name = mScanResults.get(j).SSID;
                        if (name.startsWith(IRemoteConstants.DEVICE_NAME_START_WITH) && name.length() == IRemoteConstants.DEVICE_NAME_LENGTH) {
                            server = new Server(serversList.get(i).getServerName(), serversList.get(i).getWifiName(), serversList.get(i).getFirstPassword(), serversList.get(i).getSecondPassword(), iconId);
                            serverList.add(server);
                            // The break stops at the first matching scan result, so each saved
                            // server is added at most once, even if several access points share
                            // its SSID.
                            break;
                        }
                    }
                }

            }
            // With one server the message names it, and with several it gives the count; with
            // none, no notification is posted.
            if (serverList.size() == 1) {
                showNotification(serverList.get(0).getServerName() + " در دسترس می باشد .", context);
            }

            if (serverList.size() > 1) {
                showNotification(serverList.size() + " دستگاه در دسترس می باشد . ", context);
            }

        }
        wl.release();
    }

    public void SetAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
        i.putExtra(ONE_TIME, Boolean.FALSE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // RTC_WAKEUP fires now and then about every 5000 ms, waking the device each time.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5000, pi);
    }

    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // Intent equality ignores extras, so this PendingIntent (same receiver, request code 0)
        // matches the one built in SetAlarm, and cancel removes that alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
    private void showNotification(String msg,Context context) {
        NotificationManager notificationManager;

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context, MainActivity.class);
            PendingIntent intent = PendingIntent.getActivity(MyApplication.mContext, 0, notificationIntent, 0);
            Notification notification;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = new Notification.Builder(context)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(msg)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(intent)
                        .setAutoCancel(true)
                        .build();

            } else {
                // Before Jelly Bean, the notification is built without a content intent or
                // auto-cancel.
                notification = new Notification(R.mipmap.ic_launcher, msg, System.currentTimeMillis());
            }
            // Id 0 makes each new notification replace the previous one instead of stacking.
            notificationManager.notify(0, notification);


    }
}
