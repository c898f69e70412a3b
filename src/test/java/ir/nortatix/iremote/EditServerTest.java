/*
 * Tests EditServerActivity, opened from Main's server list, against a device object that listens
 * with known passwords, and checks how each edit reaches the database and the device. setUp grants
 * fine location, turns GPS on, starts the device, saves an admin server with two passwords and a
 * second server without one, and scans only the admin SSID. openAdmin taps the edit icon, sends
 * the Wi-Fi join Main waits for and follows into the edit screen. save and confirm then trigger a
 * rename, a password change, a delete or a format. The assertions read the DAO tables, the
 * device's last command and the configured Wi-Fi networks.
 */
package ir.nortatix.iremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.scottyab.aescrypt.AESCrypt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.nortatix.iremote.controller.activity.EditServerActivity;
import ir.nortatix.iremote.controller.activity.MainActivity;
import ir.nortatix.iremote.model.db.Keys;
import ir.nortatix.iremote.model.db.KeysDao;
import ir.nortatix.iremote.model.db.Remotes;
import ir.nortatix.iremote.model.db.RemotesDao;
import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.model.db.ServersDao;
import standin.IRDeviceStandIn;

/** Edit a server from Main's edit icon: rename, change passwords (CP), delete and format (CD). */
@RunWith(RobolectricTestRunner.class)
public class EditServerTest {
    /**
     * The admin server's SSID, and the only network in the starting scan.
     */
    private static final String SSID = "iRemoteA1B2C3D";
    private Application app;
    private WifiManager wifi;
    /**
     * Records the last command it received and its current second password, which the tests
     * compare with what was stored.
     */
    private IRDeviceStandIn device;
    /**
     * admin has both passwords, so editing it goes through the Wi-Fi join. other has no second
     * password and opens its edit screen straight away.
     */
    private Servers admin;
    private Servers other;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The device accepts the same two passwords that admin stores, so a CP request made with
        // the stored values succeeds.
        device = TestSupport.startDevice("12345678", "87654321");
        admin = TestSupport.saveServer(SSID, "Hall", "12345678", "87654321");
        // other's SSID is never scanned.
        other = TestSupport.saveServer("iRemoteZ9Y8X7W", "Room", "22223333", null);
        ScanResult scan = new ScanResult();
        scan.SSID = SSID;
        scan.level = -40;
        // Wrapped in an ArrayList so a test can copy the list and add more results.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(scan)));
    }

    @Test
    public void editIconJoinsServerWifiThenRenameIsSavedAndListed() throws Exception {
        EditServerActivity edit = openAdmin(startMain());
        // The enabled network holds the quoted SSID and the quoted first password as its
        // pre-shared key, in WifiConfiguration's string form.
        WifiConfiguration joined = configured(shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals("\"" + SSID + "\"", joined.SSID);
        assertEquals("\"12345678\"", joined.preSharedKey);
        assertEquals("Hall", text(edit, R.id.edtServerName));
        type(edit, R.id.edtServerName, "Kitchen");
        save(edit);

        MainActivity main = TestSupport.follow(MainActivity.class);
        // names() is sorted by name, so Kitchen comes before Room whatever the insertion order.
        assertEquals(Arrays.asList("Kitchen", "Room"), names());
        assertEquals("Kitchen", main.serverList.get(0).getServerName());
        assertPasswords("12345678", "87654321");
        // A rename alone changes only the database and sends no command to the device.
        assertNull(device.getLastCommand());
    }

    @Test
    public void withoutSecondPasswordEditOpensAtOnceAndOnlyRenames() throws Exception {
        // Row 1 is the server without a second password: no network is enabled and the password
        // section is hidden.
        tapEdit(startMain(), 1);
        EditServerActivity edit = TestSupport.follow(EditServerActivity.class);
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
        assertEquals(View.GONE, edit.findViewById(R.id.linearPasswordChange).getVisibility());
        // Renaming to a name another server already uses is refused with serverName_valid.
        type(edit, R.id.edtServerName, "Hall");
        save(edit);
        assertEquals(edit.getString(R.string.serverName_valid), error(edit, R.id.edtServerName));
        type(edit, R.id.edtServerName, "Porch");
        save(edit);
        TestSupport.follow(MainActivity.class);
        assertEquals(Arrays.asList("Hall", "Porch"), names());
        // The second password stays null after the rename.
        assertNull(ServersDao.searchServers(app).load(other.getId()).getSecondPassword());
    }

    @Test
    public void refusalsLeaveServerAndDeviceUnchanged() throws Exception {
        EditServerActivity edit = openAdmin(startMain());
        type(edit, R.id.edtServerName, "");
        save(edit);
        assertEquals(edit.getString(R.string.serverName_empty), error(edit, R.id.edtServerName));
        type(edit, R.id.edtServerName, "Room");
        save(edit);
        assertEquals(edit.getString(R.string.serverName_valid), error(edit, R.id.edtServerName));

        // The name check runs first: with the name still Room, the error stays on the name field
        // even though the passwords are filled in.
        type(edit, R.id.edtFirstPassword, "12345678");
        type(edit, R.id.edtFirstPasswordConfirm, "11112222");
        save(edit);
        assertEquals(edit.getString(R.string.serverName_valid), error(edit, R.id.edtServerName));
        type(edit, R.id.edtServerName, "Hall");
        // Each password pair is (current, new). A wrong current first password gives
        // check_firstPass_isValid, and a four-digit new one gives check_firstPassConfirm.
        type(edit, R.id.edtFirstPassword, "99999999");
        save(edit);
        assertEquals(edit.getString(R.string.check_firstPass_isValid), error(edit, R.id.edtFirstPassword));
        type(edit, R.id.edtFirstPassword, "12345678");
        type(edit, R.id.edtFirstPasswordConfirm, "1111");
        save(edit);
        assertEquals(edit.getString(R.string.check_firstPassConfirm), error(edit, R.id.edtFirstPasswordConfirm));

        type(edit, R.id.edtFirstPassword, "");
        type(edit, R.id.edtFirstPasswordConfirm, "");
        // A wrong current second password gives check_secondPass_isValid.
        type(edit, R.id.edtSecondPassword, "12345678");
        type(edit, R.id.edtSecondPasswordConfirm, "33334444");
        save(edit);
        assertEquals(edit.getString(R.string.check_secondPass_isValid), error(edit, R.id.edtSecondPassword));

        // After every refusal the device got nothing, the screen stayed open and the stored names
        // and passwords are unchanged.
        assertNull(device.getLastCommand());
        assertFalse(edit.isFinishing());
        assertEquals(Arrays.asList("Hall", "Room"), names());
        assertPasswords("12345678", "87654321");
    }

    @Test
    public void changePasswordSendsCpAndStoresOnlyAfterOk() throws Exception {
        // Attic is a third server with two passwords, added to the scan so its row sits at
        // position 2.
        TestSupport.saveServer("iRemoteQ1W2E3R", "Attic", "44445555", "66667777");
        ScanResult attic = new ScanResult();
        attic.SSID = "iRemoteQ1W2E3R";
        attic.level = -40;
        List<ScanResult> inRange = new ArrayList<>(wifi.getScanResults());
        inRange.add(attic);
        shadowOf(wifi).setScanResults(inRange);
        MainActivity main = startMain();
        // Attic's edit icon first; the phone then joins Hall, whose edit icon is tapped last.
        tapEdit(main, 2);
        // openAdmin taps row 0 and completes the join for Hall, so the edit screen shown is
        // Hall's.
        EditServerActivity edit = openAdmin(main);
        // Changing only the first password sends CP with the new first and the unchanged second
        // password, in the form S,CP,first,second,E.
        changePasswords(edit, "12345678", "11112222", "", "");
        assertEquals("S,CP,11112222,87654321,E", device.getLastCommand());
        assertPasswords("11112222", "87654321");

        edit = openAdmin(TestSupport.follow(MainActivity.class));
        // Changing only the second password keeps the first one from the previous change.
        changePasswords(edit, "", "", "87654321", "33334444");
        assertEquals("S,CP,11112222,33334444,E", device.getLastCommand());
        assertPasswords("11112222", "33334444");

        edit = openAdmin(TestSupport.follow(MainActivity.class));
        // Changing both sends both new values, and the device itself now holds the new second
        // password.
        changePasswords(edit, "11112222", "55556666", "33334444", "77778888");
        assertEquals("S,CP,55556666,77778888,E", device.getLastCommand());
        assertEquals("77778888", device.getSecondPassword());
        assertPasswords("55556666", "77778888");

        EditServerActivity failed = openAdmin(TestSupport.follow(MainActivity.class));
        // Closing the device before saving makes CP fail. The snackbar shows
        // change_password_Failed, the screen stays open and the stored passwords keep the last
        // accepted values, so they are written only after an OK.
        device.close();
        type(failed, R.id.edtFirstPassword, "55556666");
        type(failed, R.id.edtFirstPasswordConfirm, "12121212");
        save(failed);
        TestSupport.await(() -> TestSupport.snackText(failed) != null);
        assertEquals(failed.getString(R.string.change_password_Failed), TestSupport.snackText(failed));
        assertFalse(failed.isFinishing());
        assertPasswords("55556666", "77778888");
    }

    @Test
    public void deleteSendsCdAndRemovesServerRemotesKeysAndNetwork() throws Exception {
        // other gets a remote with 2 keys and admin gets one with 3.
        long otherRemote = addRemote(other, 2);
        addRemote(admin, 3);
        EditServerActivity edit = openAdmin(startMain());
        // Delete sends S,CD,E, removes admin's row, its remote and its 3 keys and the configured
        // network for its SSID, and leaves other's remote and 2 keys.
        confirm(edit, R.id.deleteItem);
        MainActivity main = TestSupport.follow(MainActivity.class);
        assertEquals("S,CD,E", device.getLastCommand());
        assertEquals(Arrays.asList("Room"), names());
        assertEquals(1, main.serverList.size());
        assertEquals("Room", main.serverList.get(0).getServerName());
        assertEquals(1, RemotesDao.searchRemotes(app).queryBuilder().list().size());
        assertEquals(2, KeysDao.searchKeys(app).queryBuilder().where(KeysDao.Properties.RemoteID.eq(otherRemote)).count());
        assertEquals(2, KeysDao.searchKeys(app).queryBuilder().count());
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            assertFalse(config.SSID.equals("\"" + SSID + "\""));
        }
    }

    @Test
    public void formatSendsCdAndKeepsServerWithoutRemotesAndKeys() throws Exception {
        // Format removes admin's two remotes and their 4 keys, and keeps its row and its stored
        // passwords.
        addRemote(other, 2);
        addRemote(admin, 3);
        addRemote(admin, 1);
        EditServerActivity edit = openAdmin(startMain());
        confirm(edit, R.id.formatItem);
        TestSupport.follow(MainActivity.class);
        assertEquals("S,CD,E", device.getLastCommand());
        assertEquals(Arrays.asList("Hall", "Room"), names());
        assertEquals(0, RemotesDao.searchRemotes(app).queryBuilder().where(RemotesDao.Properties.ServerID.eq(admin.getId())).count());
        assertEquals(1, RemotesDao.searchRemotes(app).queryBuilder().count());
        assertEquals(2, KeysDao.searchKeys(app).queryBuilder().count());
        assertPasswords("12345678", "87654321");
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The scan broadcast makes Main list the servers found in setUp's scan, and the idle
        // delivers it.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        return main;
    }

    /** Taps the edit icon of Main's row at position (past the double-tap guard). */
    private void tapEdit(MainActivity main, int position) {
        // 1100 ms clears the one-second double-tap guard before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        main.recyclerViewServers.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgEditServer).performClick();
        idle();
    }

    /** Taps the admin server's edit icon, lets the phone join its network and follows to the edit screen. */
    private EditServerActivity openAdmin(MainActivity main) {
        tapEdit(main, 0);
        TestSupport.joinOtherNetwork();
        assertFalse(main.isFinishing());
        // The connection info takes the network id that Main just enabled and the admin SSID, so
        // the broadcast reports a connection to that exact network.
        int netId = shadowOf(wifi).getLastEnabledNetwork().first;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(netId);
        shadowOf(info).setSSID(SSID);
        shadowOf(wifi).setConnectionInfo(info);
        // A CONNECTED network-state broadcast. After the idle, Main has finished and started the
        // edit screen.
        Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(joined);
        idle();
        assertTrue(main.isFinishing());
        return TestSupport.follow(EditServerActivity.class);
    }

    /**
     * Each pair is current then new, and an empty pair leaves that password unchanged. The wait
     * ends only when the screen finishes, which happens after the device accepts.
     */
    private void changePasswords(EditServerActivity edit, String first, String newFirst, String second, String newSecond) throws InterruptedException {
        type(edit, R.id.edtFirstPassword, first);
        type(edit, R.id.edtFirstPasswordConfirm, newFirst);
        type(edit, R.id.edtSecondPassword, second);
        type(edit, R.id.edtSecondPasswordConfirm, newSecond);
        save(edit);
        TestSupport.await(edit::isFinishing);
    }

    /** Picks the menu item, then OK in the confirm dialog, and waits for the screen to close. */
    private void confirm(EditServerActivity edit, int item) throws InterruptedException {
        // Clears the guard, picks the menu item and taps txtOk in the confirm dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        shadowOf(edit).clickMenuItem(item);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
        TestSupport.await(edit::isFinishing);
    }

    private long addRemote(Servers server, int keys) {
        // A null id lets the database assign one, which the key rows then reference as a string.
        // Keys are numbered 1 to keys and named k1, k2 and so on.
        Remotes remote = new Remotes(null, 1L, "TV", String.valueOf(server.getId()));
        RemotesDao.setRemotes(app).insert(remote);
        for (int i = 1; i <= keys; i++) {
            KeysDao.setKeys(app).insert(new Keys(null, (long) i, "k" + i, "0", String.valueOf(remote.getId())));
        }
        return remote.getId();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Sorted ascending by name, so the order does not depend on insertion or on ids.
        for (Servers s : ServersDao.searchServers(app).queryBuilder().orderAsc(ServersDao.Properties.ServerName).list()) {
            names.add(s.getServerName());
        }
        return names;
    }

    private void assertPasswords(String first, String second) throws Exception {
        Servers s = ServersDao.searchServers(app).load(admin.getId());
        // The stored passwords are AES-encrypted, so they are decrypted before the plaintext is
        // compared.
        assertEquals(first, AESCrypt.decrypt("password", s.getFirstPassword()));
        assertEquals(second, AESCrypt.decrypt("password", s.getSecondPassword()));
    }

    private WifiConfiguration configured(int netId) {
        // Returns null when no configured network has this id.
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (config.networkId == netId) {
                return config;
            }
        }
        return null;
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        // Returns null when the field has no error set.
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void save(Activity activity) {
        // Clears the one-second guard before tapping save, then idles so the click's posted work
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        activity.findViewById(R.id.linearSave).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
