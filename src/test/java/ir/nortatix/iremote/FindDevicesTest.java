/*
 * Tests of the Wi-Fi list that Main's add button opens, with scan results and signal level
 * supplied through Robolectric's WifiManager shadow. scanResults() fakes a scan, and rows() lays
 * out the list and reads each row's SSID and icon resource. The first test lists, refreshes, taps
 * rows and checks that the list's periodic rescan stops once the screen is destroyed. The second
 * checks that a refresh after a denied location permission leaves the list open.
 */
package ir.nortatix.iremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ir.nortatix.iremote.controller.activity.AddServerActivity;
import ir.nortatix.iremote.controller.activity.MainActivity;
import ir.nortatix.iremote.controller.activity.WifiListActivity;
import ir.nortatix.iremote.controller.adapter.AdapterWifiList;

/** Main's add button -> WifiListActivity lists only device SSIDs from the scan, with their signal icons. */
@RunWith(RobolectricTestRunner.class)
public class FindDevicesTest {

    /**
     * The results share one security string, a -50 dBm level and 2412 MHz. The icons below follow
     * the shadow's signal level in percent.
     */
    private static void scanResults(ShadowWifiManager wifi, String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            // Each BSSID ends in the result's index, so it is distinct for up to ten results.
            results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + results.size(), "[WPA2-PSK]", -50, 2412));
        }
        wifi.setScanResults(results);
    }

    /** The rows the list shows: each SSID with the resource id of its signal icon. */
    private static List<String> rows(WifiListActivity activity) {
        // Runs posted list updates before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.recyclerViewWifi;
        // The list must be measured and laid out first; otherwise no view holders exist, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            AdapterWifiList.MyViewHolder holder = (AdapterWifiList.MyViewHolder) list.findViewHolderForAdapterPosition(i);
            // The icon is identified by the resource id its background drawable was created from.
            rows.add(holder.txtWifiName.getText() + " " + shadowOf(holder.imgWifi.getBackground()).getCreatedFromResId());
        }
        return rows;
    }

    /** The shadow keeps the signal level in a static that outlives the test: back to its default. */
    @After
    public void restoreSignalLevel() {
        ShadowWifiManager.setSignalLevelInPercent(1f);
    }

    @Test
    public void listsDevicesRefreshesAndOpensAddServer() throws Exception {
        TestSupport.phoneReady();
        // A saved server on iRemote1111111, so that tapping its row later reports server_exist.
        TestSupport.saveServer("iRemote1111111", "Hall", "firstpass", "secondpass");
        ShadowWifiManager wifi = shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
        ShadowWifiManager.setSignalLevelInPercent(1f);
        // HomeNet and iRemote12 are left out of the list. Only the two 14-character iRemote names
        // remain.
        scanResults(wifi, "iRemote1111111", "HomeNet", "iRemote12", "iRemote2222222");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fabAddServer).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WifiListActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<WifiListActivity> controller = Robolectric.buildActivity(WifiListActivity.class, started).setup();
        WifiListActivity wifiList = controller.get();
        // At full signal, every row shows the green icon.
        assertEquals(List.of("iRemote1111111 " + R.mipmap.ic_wifi_green, "iRemote2222222 " + R.mipmap.ic_wifi_green), rows(wifiList));

        ShadowWifiManager.setSignalLevelInPercent(0.25f);
        scanResults(wifi, "iRemote1111111", "iRemote2222222", "iRemote3333333");
        // After a quarter signal level and a new scan, the refresh shows three rows, all with the
        // red icon.
        shadowOf(wifiList).clickMenuItem(R.id.refreshItem);
        assertEquals(List.of("iRemote1111111 " + R.mipmap.ic_wifi_red, "iRemote2222222 " + R.mipmap.ic_wifi_red,
                "iRemote3333333 " + R.mipmap.ic_wifi_red), rows(wifiList));

        wifiList.recyclerViewWifi.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 is the saved server, so the tap only shows the server_exist snackbar.
        assertEquals(wifiList.getString(R.string.server_exist), TestSupport.snackText(wifiList));
        // Moves the clock two seconds so the next tap falls outside the guard between taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        wifiList.recyclerViewWifi.findViewHolderForAdapterPosition(2).itemView.performClick();
        AddServerActivity addServer = TestSupport.follow(AddServerActivity.class);
        // Row 2 is unsaved, so its SSID is passed to AddServerActivity as the WifiName extra.
        assertEquals("iRemote3333333", addServer.getIntent().getStringExtra("WifiName"));

        // Once the list is gone, its 20-second rescan no longer registers the scan receiver again.
        controller.pause().stop().destroy();
        // Idles past one 20-second rescan period after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
    }

    @Test
    public void refreshAfterLocationIsDeniedKeepsTheListOpen() {
        WifiListActivity wifiList = Robolectric.buildActivity(WifiListActivity.class).setup().get();
        // Delivers a location denial for request code 8. The resulting alert is then cancelled
        // before the refresh.
        wifiList.onRequestPermissionsResult(8, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(wifiList).clickMenuItem(R.id.refreshItem);
        assertFalse(wifiList.isFinishing());
    }
}
