/*
 * Drives AddServerActivity under Robolectric against an IRDeviceStandIn. Each test fills the form,
 * taps save, and then plays the phone's side of Wi-Fi by faking the connection and the system
 * broadcasts. The tests check the joined network and its key, the command the device receives, the
 * encrypted passwords stored, the field errors for empty or duplicate input, and navigation to the
 * main screen or the Wi-Fi list. TestSupport prepares the phone, starts devices, saves servers and
 * waits for background work.
 */
package ir.nortatix.iremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;

import com.scottyab.aescrypt.AESCrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;

import ir.nortatix.iremote.controller.activity.AddServerActivity;
import ir.nortatix.iremote.controller.activity.MainActivity;
import ir.nortatix.iremote.controller.activity.WifiListActivity;
import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.model.db.ServersDao;
import standin.IRDeviceStandIn;

/** AddServerActivity joins the device's Wi-Fi, tests the second password on the device and saves the server. */
@RunWith(RobolectricTestRunner.class)
public class AddServerTest {

    /**
     * The SSID passed in through the intent; joined() expects it, in quotes, as the only
     * configured network.
     */
    private static final String DEVICE = "iRemote1234567";
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private ActivityController<AddServerActivity> controller;

    private AddServerActivity start() {
        TestSupport.phoneReady();
        // setup() takes the activity through create, start and resume before the form is used.
        controller = Robolectric.buildActivity(AddServerActivity.class, new Intent(app, AddServerActivity.class).putExtra("WifiName", DEVICE)).setup();
        return controller.get();
    }

    /** Fills the form and taps save, a while after any earlier tap. */
    private static void save(AddServerActivity activity, String name, String first, String second) {
        ((EditText) activity.findViewById(R.id.edtServerName)).setText(name);
        ((EditText) activity.findViewById(R.id.edtFirstPassword)).setText(first);
        ((EditText) activity.findViewById(R.id.edtSecondPassword)).setText(second);
        // Moving the clock two seconds on each call keeps successive saves in one test apart in
        // time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.linearSave.performClick();
        // Runs the main-thread work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CharSequence error(AddServerActivity activity, int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    /** The phone joins the network it was told to, and the system sends the network-state broadcast. */
    private void connectTo(WifiConfiguration network) {
        // The network id and SSID are copied from the configuration the activity added, so the
        // activity sees its own network as the connected one.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(network.networkId);
        shadowOf(info).setSSID(network.SSID);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        // Four seconds of looper time let delayed work posted on connection run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private WifiConfiguration joined() {
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        // Exactly one network must have been configured, and its SSID carries the quotes the Wi-Fi
        // API uses.
        assertEquals(1, networks.size());
        assertEquals("\"" + DEVICE + "\"", networks.get(0).SSID);
        return networks.get(0);
    }

    @Test
    public void goodInputJoinsDeviceSavesServerAndReturnsToMain() throws Exception {
        IRDeviceStandIn device = TestSupport.startDevice("firstpass", "secondpass");
        AddServerActivity activity = start();
        save(activity, "Hall", "firstpass", "secondpass");
        WifiConfiguration network = joined();
        // The first password becomes the network's quoted key.
        assertEquals("\"firstpass\"", network.preSharedKey);

        // On another network the device has had no command yet, which shows that saving alone
        // sends nothing; the command follows the connection broadcast.
        TestSupport.joinOtherNetwork();
        assertNull(device.getLastCommand());
        connectTo(network);
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The exact text the device received, with the second password in the middle.
        assertEquals("S,TP,secondpass,E", device.getLastCommand());
        Servers saved = ServersDao.searchServers(app).queryBuilder().unique();
        // The Wi-Fi name and server name are joined with a space so that one assertion checks
        // both.
        assertEquals(DEVICE + " Hall", saved.getWifiName() + " " + saved.getServerName());
        assertEquals("firstpass", AESCrypt.decrypt("password", saved.getFirstPassword()));
        assertEquals("secondpass", AESCrypt.decrypt("password", saved.getSecondPassword()));

        // The started activity is followed to MainActivity, whose list must hold just the one
        // saved server.
        MainActivity main = TestSupport.follow(MainActivity.class);
        RecyclerView servers = main.findViewById(R.id.recyclerViewServers);
        assertEquals(1, servers.getAdapter().getItemCount());
    }

    @Test
    public void emptyOrDuplicateFieldsAreRefusedOnTheirField() throws Exception {
        // A server named Hall on another device makes Hall a duplicate name; the empty network
        // list at the end shows that no refused form joined anything.
        TestSupport.saveServer("iRemote7654321", "Hall", "firstpass", "secondpass");
        AddServerActivity activity = start();
        save(activity, "", "firstpass", "secondpass");
        // Each save corrects the field the previous save failed on, walking through the checks:
        // empty name, duplicate name, empty first password, empty second password.
        assertEquals(activity.getString(R.string.serverName_isEmpty), error(activity, R.id.edtServerName));
        save(activity, "Hall", "firstpass", "secondpass");
        assertEquals(activity.getString(R.string.serverName_valid), error(activity, R.id.edtServerName));
        save(activity, "Kitchen", "", "secondpass");
        // Once the name passes, its earlier error is cleared.
        assertNull(error(activity, R.id.edtServerName));
        assertEquals(activity.getString(R.string.check_firstPass_isEmpty), error(activity, R.id.edtFirstPassword));
        save(activity, "Kitchen", "firstpass", "");
        assertEquals(activity.getString(R.string.check_secondPass__isEmpty), error(activity, R.id.edtSecondPassword));
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void wrongSecondPasswordIsReportedAndNothingStoredThenACorrectedRetrySaves() throws Exception {
        IRDeviceStandIn device = TestSupport.startDevice("firstpass", "secondpass");
        AddServerActivity activity = start();
        // The join succeeds because the first password is right; only the second password is
        // wrong.
        save(activity, "Hall", "firstpass", "wrongsecond");
        connectTo(joined());
        String secondWrong = activity.getString(R.string.check_secondPass);
        // The rejection shows up later as snackbar text, so the test waits for it.
        TestSupport.await(() -> secondWrong.equals(TestSupport.snackText(activity)));
        assertEquals("S,TP,wrongsecond,E", device.getLastCommand());
        assertTrue(ServersDao.searchServers(app).queryBuilder().list().isEmpty());

        // The retry runs on the same activity, and joined() again finds exactly one configured
        // network rather than two.
        save(activity, "Hall", "firstpass", "secondpass");
        connectTo(joined());
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("S,TP,secondpass,E", device.getLastCommand());
        assertEquals("Hall", ServersDao.searchServers(app).queryBuilder().unique().getServerName());
        TestSupport.follow(MainActivity.class);
    }

    @Test
    public void authenticationErrorReportsFirstPassword() throws Exception {
        IRDeviceStandIn device = TestSupport.startDevice("firstpass", "secondpass");
        AddServerActivity activity = start();
        save(activity, "Hall", "wrongfirst", "secondpass");
        // An authentication error broadcast is how the system reports a wrong Wi-Fi key; no
        // connection follows, so the device gets no command.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        assertEquals(activity.getString(R.string.check_firstPass), TestSupport.snackText(activity));
        assertNull(device.getLastCommand());

        // The user leaves and comes back (onStop dropped the receiver), then takes the toolbar's Up arrow.
        controller.pause().stop().restart().resume();
        // The Up arrow has no id, so it is found as the toolbar's ImageButton child.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // Up must start WifiListActivity and finish this screen.
        assertEquals(WifiListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
