/*
 * End-to-end Robolectric tests of the server list, remote list, add, keys and edit screens.
 * Servers, remotes and keys are inserted straight through the DAOs, and Wi-Fi scans and joins are
 * simulated with shadow state plus broadcasts. Each intent the app starts is built into the next
 * activity with TestSupport.follow, so every follow must come after the tap or join that started
 * it. A loopback device opened in setUp receives the app's commands, which tests read back through
 * getLastCommand and isRecorded. The helpers tap views, lay out RecyclerViews to reach rows, and
 * read snackbar text from the view tree.
 */
package ir.nortatix.iremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.nortatix.iremote.controller.activity.AddRemoteActivity;
import ir.nortatix.iremote.controller.activity.EditRemoteActivity;
import ir.nortatix.iremote.controller.activity.KeysActivity;
import ir.nortatix.iremote.controller.activity.MainActivity;
import ir.nortatix.iremote.controller.activity.RemoteListActivity;
import ir.nortatix.iremote.controller.components.ProgressDialog;
import ir.nortatix.iremote.model.db.Keys;
import ir.nortatix.iremote.model.db.KeysDao;
import ir.nortatix.iremote.model.db.Remotes;
import ir.nortatix.iremote.model.db.RemotesDao;
import ir.nortatix.iremote.model.db.Servers;
import standin.IRDeviceStandIn;

/** Open a server, add a remote, use keys, edit a remote. */
@RunWith(RobolectricTestRunner.class)
public class RemotesTest {
    /**
     * SSIDs of the two servers. The app's saved network configurations hold them in double quotes,
     * which is why configured() adds the quotes when it compares.
     */
    private static final String A = "iRemoteAAAAAAA";
    private static final String B = "iRemoteBBBBBBB";

    private Context app;
    /**
     * Opened fresh for each test and closed in tearDown, so every test starts with a device that
     * has no recorded keys.
     */
    private IRDeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The password pair equals server A's saved pair. TestSupport.startDevice also points
        // PhonixString.SERVER_IP and SERVER_PORT at this device's loopback port.
        device = TestSupport.startDevice("12345678", "87654321");
        // Fine location is granted and GPS is on for every test. Only the scan test also passes
        // coarse location, through onRequestPermissionsResult.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        // The signal percent is static shadow state that outlives a test, so it goes back to 1
        // after the test that sets 0.5.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        device.close();
    }

    @Test
    public void openServerListsLevelsRefusesOutOfRangeAndOpensItsRemotes() throws Exception {
        // A has a second password and B has none. The tests on B expect the non-admin behaviour:
        // no add button, no recording, and delete without the device.
        Servers a = TestSupport.saveServer(A, "Hall", "12345678", "87654321");
        Servers b = TestSupport.saveServer(B, "Roof", "11112222", null);
        remote(a, 1, "TV", 0);
        remote(b, 1, "Fan", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        scan(main, ShadowScanResult.newInstance(A, "00:11:22:33:44:55", "[WPA2]", -40, 2412));
        // The levels follow the saved order Hall, Roof. Only A was scanned, so B stays at 0. At
        // percent 1 the level is 4.
        assertEquals(Arrays.asList(4, 0), levels(main));
        RecyclerView list = main.findViewById(R.id.recyclerViewServers);

        // Row 1 is Roof, which is absent from the scan, so the tap only raises the not-in-range
        // snackbar.
        tap(row(list, 1));
        assertEquals(main.getString(R.string.not_in_range_server), snack(main));
        // Roof comes in range and is tapped first; the phone then joins Hall, the server tapped last.
        scan(main, ShadowScanResult.newInstance(A, "00:11:22:33:44:55", "[WPA2]", -40, 2412), ShadowScanResult.newInstance(B, "00:11:22:33:44:66", "[WPA2]", -40, 2412));
        tap(row(list, 1));
        tap(row(list, 0));
        // WifiConfiguration keeps a WPA passphrase in double quotes, so the stored first password
        // must appear quoted.
        assertEquals("\"12345678\"", configured(A).preSharedKey);
        join(A);
        RemoteListActivity remotes = TestSupport.follow(RemoteListActivity.class);
        // Only TV is listed, not Fan, so the remote list holds just the remotes of the server that
        // was joined.
        assertEquals(Arrays.asList("TV"), names(remotes.findViewById(R.id.recyclerViewRemotes), R.id.txtRemoteName));
        assertEquals(View.VISIBLE, remotes.findViewById(R.id.fabAddRemote).getVisibility());
    }

    @Test
    public void scansListEachSavedServerOnceAtItsLevel() throws Exception {
        TestSupport.saveServer(A, "Hall", "12345678", "87654321");
        TestSupport.saveServer(B, "Roof", "11112222", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerViewServers);
        // The level follows this percent, not the RSSI. At 0.5 this test expects 2, where percent
        // 1 gave 4 in the test above.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        scan(main, ShadowScanResult.newInstance(B, "00:11:22:33:44:66", "[WPA2]", -75, 2412));
        assertEquals(Arrays.asList(0, 2), levels(main));
        // An empty scan drops every level back to 0 but keeps both saved servers listed.
        scan(main);
        assertEquals(Arrays.asList(0, 0), levels(main));
        main.onRequestPermissionsResult(8, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the permission result the list still has two entries, so each saved server shows
        // once and is not added again.
        assertEquals(2, list.getAdapter().getItemCount());
        tap(row(list, 0));
        assertEquals(main.getString(R.string.not_in_range_server), snack(main));
        // A refused tap configures no network.
        assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().isEmpty());
    }

    @Test
    public void remoteListOfNonAdminServerHidesAddAndShowsEmptyText() throws Exception {
        // Saved without a second password, so the remote list puts a null SecondPass extra in the
        // bundle.
        RemoteListActivity remotes = remoteList(TestSupport.saveServer(B, "Roof", "11112222", null));
        assertEquals(View.GONE, remotes.findViewById(R.id.fabAddRemote).getVisibility());
        TextView empty = remotes.findViewById(R.id.txtEmptyList);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(remotes.getString(R.string.empty_remote_text), empty.getText().toString());
    }

    @Test
    public void addRemoteStoresItAndItsKeysThenOpensKeys() throws Exception {
        Servers a = TestSupport.saveServer(A, "Hall", "12345678", "87654321");
        // Remote ID 3 is already taken. The new remote is then expected to get remote ID 4.
        remote(a, 3, "TV", 0);
        tap(remoteList(a).findViewById(R.id.fabAddRemote));
        AddRemoteActivity add = TestSupport.follow(AddRemoteActivity.class);
        save(add, "Cooler", "3");
        KeysActivity keys = TestSupport.follow(KeysActivity.class);
        Remotes stored = remotesOf(a).get(1);
        assertEquals("Cooler", stored.getName());
        assertEquals(4L, (long) stored.getRemoteID());
        List<Keys> rows = keysOf(stored);
        assertEquals(3, rows.size());
        // "0" is the unrecorded status; recording a key turns it to "1" in the keys test.
        for (Keys k : rows) assertEquals("0", k.getStatus());
        assertEquals(3, names(keys.findViewById(R.id.recyclerViewKeys), R.id.txtKeyName).size());
    }

    @Test
    public void addRemoteRefusesBadInputAndLimits() throws Exception {
        Servers a = TestSupport.saveServer(A, "Hall", "12345678", "87654321");
        // Ten remotes with 8 keys each leave 80 keys on the server before the add screen opens.
        for (int i = 1; i <= 10; i++) remote(a, i, "R" + i, 8);
        AddRemoteActivity add = addRemote(a);
        EditText name = add.findViewById(R.id.edtRemoteName);
        EditText count = add.findViewById(R.id.edtKeyCount);
        save(add, "", "3");
        assertEquals(add.getString(R.string.remoteName_empty), String.valueOf(name.getError()));
        save(add, "R2", "3");
        assertEquals(add.getString(R.string.remoteName_valid), String.valueOf(name.getError()));
        // 0 and 9 fall on either side of the counts that get past this check here (1, 3 and 5).
        // 99999999999 does not fit in an int.
        for (String bad : new String[]{"", "0", "9", "99999999999"}) {
            save(add, "New", bad);
            assertEquals(add.getString(R.string.key_size), String.valueOf(count.getError()));
        }
        // A valid count of 5 on top of the 80 existing keys is refused with the key-limit
        // snackbar.
        save(add, "New", "5");
        assertEquals(add.getString(R.string.key_count_limit), snack(add));
        // These 21 remotes add no keys and bring the total to 31 remotes. The next add is then
        // refused for the remote count.
        for (int i = 11; i <= 31; i++) remote(a, i, "R" + i, 0);
        add = addRemote(a);
        save(add, "New", "1");
        assertEquals(add.getString(R.string.remote_count_limit), snack(add));
        assertEquals(31, remotesOf(a).size());
        // None of the refused saves started an activity. The intent that opened the add screen was
        // already taken by follow.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void useKeysRecordsThenPlaysAndShowsFailure() throws Exception {
        Servers a = TestSupport.saveServer(A, "Hall", "12345678", "87654321");
        // Remote ID 2 with key IDs 1 and 2, so the device commands carry 2 and then the key ID.
        Remotes tv = remote(a, 2, "TV", 2);
        KeysActivity keys = openKeys(a);
        assertEquals("\"12345678\"", configured(A).preSharedKey);
        RecyclerView grid = keys.findViewById(R.id.recyclerViewKeys);
        tap(row(grid, 0));
        // The device replies on a background thread, so the test polls the database until key 1
        // reads "1" rather than asserting at once.
        TestSupport.await(() -> keysOf(tv).get(0).getStatus().equals("1"));
        assertEquals("S,RK,2,1,E", device.getLastCommand());
        assertTrue(device.isRecorded("2", "1"));
        // Once recorded, the row's label switches to the play text.
        assertEquals(keys.getString(R.string.play), ((TextView) row(grid, 0).findViewById(R.id.txtNotRecorded)).getText().toString());
        assertEquals(keys.getString(R.string.success_mission), snack(keys));

        // A second tap on the now recorded key sends a play command instead of a record command.
        tap(row(grid, 0));
        assertEquals(keys.getString(R.string.success_mission), answered(keys));
        assertEquals("S,PK,2,1,E", device.getLastCommand());

        Keys second = keysOf(tv).get(1);
        // Key 2 is marked recorded only in the database, while the device never recorded it. So
        // the play is answered with the failure snackbar.
        second.setStatus("1");
        KeysDao.setKeys(app).update(second);
        // Reopened so the grid shows key 2 as recorded; the activity already open was built before
        // the update.
        keys = openKeys(a);
        tap(row(keys.findViewById(R.id.recyclerViewKeys), 1));
        assertEquals(keys.getString(R.string.change_password_Failed), answered(keys));
        assertEquals("S,PK,2,2,E", device.getLastCommand());
    }

    @Test
    public void nonAdminMayOnlyPlayRecordedKeys() throws Exception {
        Servers b = TestSupport.saveServer(B, "Roof", "11112222", null);
        Remotes fan = remote(b, 1, "Fan", 2);
        Keys recorded = keysOf(fan).get(1);
        recorded.setStatus("1");
        KeysDao.setKeys(app).update(recorded);
        // Primes the device with this command for remote 1, key 2. The play of that key further
        // down is answered with success_mission.
        device.answer("S,RK,1,2,E");
        RecyclerView remotes = remoteList(b).findViewById(R.id.recyclerViewRemotes);
        tap(row(remotes, 0));
        tap(row(remotes, 0));
        join(B);
        KeysActivity keys = TestSupport.follow(KeysActivity.class);
        // After two taps on the remote, follow consumed the single KeysActivity intent and nothing
        // else was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView grid = keys.findViewById(R.id.recyclerViewKeys);
        tap(row(grid, 0));
        assertEquals(keys.getString(R.string.access_denied_record), snack(keys));
        // The denied record tap left key 1 unrecorded in the database.
        assertEquals("0", keysOf(fan).get(0).getStatus());
        tap(row(grid, 1));
        assertEquals(keys.getString(R.string.success_mission), answered(keys));
        assertEquals("S,PK,1,2,E", device.getLastCommand());
    }

    @Test
    public void editRemoteRenamesRemoteAndKeys() throws Exception {
        Servers a = TestSupport.saveServer(A, "Hall", "12345678", "87654321");
        Remotes tv = remote(a, 1, "TV", 2);
        EditRemoteActivity edit = editRemote(a);
        ((EditText) edit.findViewById(R.id.edtRemoteName)).setText("Television");
        keyField(edit, 1).setText("Power");
        // clickMenuItem returns true only when the done item exists and was handled.
        assertTrue(shadowOf(edit).clickMenuItem(R.id.doneItem));
        TestSupport.follow(RemoteListActivity.class);
        assertEquals("Television", remotesOf(a).get(0).getName());
        assertEquals("Power", keysOf(tv).get(1).getName());
    }

    @Test
    public void editRemoteRefusesEmptyOrTakenNames() throws Exception {
        Servers a = TestSupport.saveServer(A, "Hall", "12345678", "87654321");
        Remotes tv = remote(a, 1, "TV", 8);
        remote(a, 2, "Fan", 0);
        EditRemoteActivity edit = editRemote(a);
        EditText name = edit.findViewById(R.id.edtRemoteName);
        // The last key is blanked below the screen's fold, then the list is scrolled back up.
        RecyclerView keys = edit.findViewById(R.id.recyclerViewKeys);
        keys.scrollToPosition(7);
        // Lets the RecyclerView lay out the rows for the new scroll position before row 7's view
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) keys.getLayoutManager().findViewByPosition(7).findViewById(R.id.edtKeyName)).setText("");
        keys.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(edit).clickMenuItem(R.id.doneItem);
        // The blanked key is reported although the list was scrolled away from it. Its field is
        // read back through row(), whose 4000-pixel layout brings row 7 into view again.
        assertEquals(edit.getString(R.string.key_empty), String.valueOf(keyField(edit, 7).getError()));
        // A name of a single space counts as empty.
        name.setText(" ");
        shadowOf(edit).clickMenuItem(R.id.doneItem);
        assertEquals(edit.getString(R.string.remoteName_empty), String.valueOf(name.getError()));
        // Fan belongs to the server's other remote, so the name is refused as taken. TV, the
        // remote's own name, passes the name check further on.
        name.setText("Fan");
        shadowOf(edit).clickMenuItem(R.id.doneItem);
        assertEquals(edit.getString(R.string.remoteName_valid), String.valueOf(name.getError()));
        name.setText("TV");
        keyField(edit, 0).setText("");
        shadowOf(edit).clickMenuItem(R.id.doneItem);
        assertEquals(edit.getString(R.string.key_empty), String.valueOf(keyField(edit, 0).getError()));
        keyField(edit, 0).setText("Same");
        keyField(edit, 1).setText("Same");
        shadowOf(edit).clickMenuItem(R.id.doneItem);
        // Two keys named Same are refused, with the error set on the first of them.
        assertEquals(edit.getString(R.string.key_validInput), String.valueOf(keyField(edit, 0).getError()));
        // Every refused save left the stored names as remote() created them: "TV" and the key
        // string followed by 1 and 2.
        assertEquals("TV", remotesOf(a).get(0).getName());
        assertEquals(Arrays.asList(edit.getString(R.string.key) + "1", edit.getString(R.string.key) + "2"),
                Arrays.asList(keysOf(tv).get(0).getName(), keysOf(tv).get(1).getName()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void deleteRemoteGoesThroughDeviceForAdminAndAtOnceOtherwise() throws Exception {
        Servers b = TestSupport.saveServer(B, "Roof", "11112222", null);
        Remotes fan = remote(b, 1, "Fan", 1);
        Servers a = TestSupport.saveServer(A, "Hall", "12345678", "87654321");
        Remotes tv = remote(a, 1, "TV", 2);
        // Primed before the non-admin delete of Fan (remote 1, key 1) on server B.
        device.answer("S,RK,1,1,E");
        tap(editRemote(b).findViewById(R.id.imgDeleteRemote));
        // For B the remote and its keys go at once, without joining any network.
        assertEquals(0, remotesOf(b).size());
        assertEquals(0, keysOf(fan).size());
        assertEquals("S,RK,1,1,E", device.getLastCommand());
        TestSupport.follow(RemoteListActivity.class);

        tap(editRemote(a).findViewById(R.id.imgDeleteRemote));
        // For A nothing is deleted before the phone joins A's network.
        assertEquals(1, remotesOf(a).size());
        join(A);
        // The delete completes from the device's background reply, so the test polls until the
        // remote list of A is empty.
        TestSupport.await(() -> remotesOf(a).isEmpty());
        assertEquals("S,DR,1,E", device.getLastCommand());
        assertTrue(!device.isRecorded("1", "1"));
        assertEquals(0, keysOf(tv).size());
        TestSupport.follow(RemoteListActivity.class);
    }

    // --- helpers ---

    private Remotes remote(Servers server, long remoteId, String name, int keyCount) {
        // remoteId is the ID sent in device commands. The database row ID is set by insert, and
        // the keys reference that row ID through remotes.getId(), so the insert must come before
        // the loop.
        Remotes remotes = new Remotes(null, remoteId, name, String.valueOf(server.getId()));
        RemotesDao.setRemotes(app).insert(remotes);
        for (int i = 1; i <= keyCount; i++) {
            // Key IDs run from 1 to keyCount with default names of the key string plus the number,
            // all unrecorded.
            KeysDao.setKeys(app).insert(new Keys(null, (long) i, app.getString(R.string.key) + i, "0", String.valueOf(remotes.getId())));
        }
        return remotes;
    }

    private List<Remotes> remotesOf(Servers server) {
        return RemotesDao.searchRemotes(app).queryBuilder().where(RemotesDao.Properties.ServerID.eq(server.getId())).list();
    }

    private List<Keys> keysOf(Remotes remotes) {
        // Ordered by KeyID, so index i holds key i + 1.
        return KeysDao.searchKeys(app).queryBuilder().where(KeysDao.Properties.RemoteID.eq(remotes.getId())).orderAsc(KeysDao.Properties.KeyID).list();
    }

    /** RemoteListActivity as Main's ServerConnectivityResult opens it. */
    private RemoteListActivity remoteList(Servers server) {
        // The extras carry the second password, which is null for a non-admin server, the row ID
        // and the display name.
        Bundle bundle = new Bundle();
        bundle.putString("SecondPass", server.getSecondPassword());
        bundle.putLong("ServerID", server.getId());
        bundle.putString("serverName", server.getServerName());
        return Robolectric.buildActivity(RemoteListActivity.class, new Intent(app, RemoteListActivity.class).putExtras(bundle)).setup().get();
    }

    private AddRemoteActivity addRemote(Servers server) {
        tap(remoteList(server).findViewById(R.id.fabAddRemote));
        return TestSupport.follow(AddRemoteActivity.class);
    }

    /** Taps the server's first remote, joins its network, and follows to the keys. */
    private KeysActivity openKeys(Servers server) throws Exception {
        // The join must come after the tap, because join() asserts that the tap already enabled
        // this server's network.
        tap(row(remoteList(server).findViewById(R.id.recyclerViewRemotes), 0));
        join(server.getWifiName());
        return TestSupport.follow(KeysActivity.class);
    }

    private EditRemoteActivity editRemote(Servers server) {
        tap(row(remoteList(server).findViewById(R.id.recyclerViewRemotes), 0).findViewById(R.id.imgEditRemote));
        return TestSupport.follow(EditRemoteActivity.class);
    }

    private EditText keyField(EditRemoteActivity edit, int position) {
        return row(edit.findViewById(R.id.recyclerViewKeys), position).findViewById(R.id.edtKeyName);
    }

    private void save(AddRemoteActivity add, String name, String count) {
        ((EditText) add.findViewById(R.id.edtRemoteName)).setText(name);
        ((EditText) add.findViewById(R.id.edtKeyCount)).setText(count);
        tap(add.findViewById(R.id.linearSave));
    }

    /** A Wi-Fi scan that finds just these networks. */
    private void scan(MainActivity main, ScanResult... found) {
        // Replaces the whole scan result list. The broadcast reaches the app's receivers only when
        // the main looper is idled.
        wifi().setScanResults(Arrays.asList(found));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    /** The levels of the servers Main lists, each saved server once. */
    private static List<Integer> levels(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerViewServers);
        List<Integer> levels = new ArrayList<>();
        // Reads the activity's serverList for as many entries as the adapter reports.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) levels.add(main.serverList.get(i).getServerLevel());
        return levels;
    }

    private ShadowWifiManager wifi() {
        return shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
    }

    private WifiConfiguration configured(String ssid) {
        for (WifiConfiguration c : ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks()) {
            if (c.SSID.equals("\"" + ssid + "\"")) return c;
        }
        // Fails the test when the app configured no network with this SSID.
        throw new AssertionError("no network " + ssid);
    }

    /** The phone, first on another network (ignored), joins the network the app configured and enabled: connection info and broadcast. */
    private void join(String ssid) {
        WifiConfiguration config = configured(ssid);
        // Checks that the app enabled this very configuration before the phone is made to connect.
        assertEquals(config.networkId, (int) wifi().getLastEnabledNetwork().first);
        // First the phone is on a network the app did not configure, so the app sees a foreign
        // network before the right one.
        TestSupport.joinOtherNetwork();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(config.networkId);
        wifi().setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The broadcast carries both the connected network info and the WifiInfo whose SSID and
        // network ID match the configuration.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        idle();
    }

    private static void tap(View view) {
        // Moves the clock 2 seconds ahead so that taps close together are not treated as too soon.
        // performClick returns true only if a click listener ran.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertTrue(view.performClick());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // Without a measure and layout pass the layout manager holds no row views. A 4000-pixel
        // height makes rows up to that depth available, and positions below it give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static List<String> names(RecyclerView list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /** The text of the newest snackbar on the activity's screen. */
    private static String snack(Activity activity) {
        idle();
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        // Snackbar texts are collected in view-tree order and the last one is taken as the newest;
        // the result is null when none is shown.
        return found.isEmpty() ? null : found.get(found.size() - 1).getText().toString();
    }

    /** Waits for the device's reply (the progress dialog closes) and returns the snackbar shown. */
    private static String answered(Activity activity) throws InterruptedException {
        // The app's progress dialog is a singleton that stays open until the device replies, so
        // its closing marks the reply.
        TestSupport.await(() -> !ProgressDialog.getInstance().isShowing());
        return snack(activity);
    }

    private static void collect(View view, List<TextView> found) {
        // Depth-first search over the whole tree, so every snackbar on screen is found, not only
        // the first.
        if (view.getId() == R.id.snackbar_text) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
