/*
 * Main screen that lists the saved servers from the ServersDao table and has an end-side drawer
 * for files, help, about and a notification switch. Tapping a server decrypts its stored first
 * password, joins its Wi-Fi network through WifiManager, and registers a ServerConnectivityResult
 * receiver for network state changes; goToRemotes is the exit once that connection succeeds.
 * Editing a server either opens EditServerActivity directly or first joins the network and waits
 * on an EditServerConnectivityResult. The ServerScanReceiver registered in onCreate, and any
 * connectivity receiver still live, are unregistered by the navigation handlers before they
 * finish. When started with the help extra, a chain of helpCaseListener instances shows one
 * showcase hint after another, each hint's hide event launching the next.
 */
package ir.nortatix.iremote.controller.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.scottyab.aescrypt.AESCrypt;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.base_object.Server;
import ir.nortatix.iremote.controller.adapter.AdapterServersList;
import ir.nortatix.iremote.controller.broadcast_receiver.AlarmManagerBroadcastReceiver;
import ir.nortatix.iremote.controller.broadcast_receiver.EditServerConnectivityResult;
import ir.nortatix.iremote.controller.broadcast_receiver.ServerConnectivityResult;
import ir.nortatix.iremote.controller.broadcast_receiver.ServerScanReceiver;
import ir.nortatix.iremote.controller.components.ProgressDialog;
import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.model.db.ServersDao;
import ir.nortatix.iremote.utility.HelpShowCases;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.Permissions.Permission;
import ir.nortatix.iremote.utility.TypeFaceItems;
import ir.nortatix.iremote.utility.Utility;
import ir.nortatix.iremote.utility.constants.HelpShowCasesString;
import ir.nortatix.iremote.utility.constants.PermissionsRequest;
import ir.nortatix.iremote.utility.sharedPreferences.GetSharedPreferences;
import ir.nortatix.iremote.utility.sharedPreferences.SharedPreference;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import static ir.nortatix.iremote.utility.MyApplication.mContext;

/**
 * Views, server lists, receivers and the debounce time live in fields because the click listeners,
 * the receivers created here and the help chain all read and replace them after onCreate returns.
 */
public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    public RecyclerView recyclerViewServers;
    private FloatingActionButton fabAddServer;
    public LinearLayout linearMain, linearAboutUs, linearHelp;
    private LinearLayout linearNotifications;
    private ActionBar actionBar;
    private Toolbar toolbar;
    public ViewStub viewStub;
    private TextView txtEmptyList, toolbarTitle, txtExportAndImport, txtHelp, txtAboutUs, txtNotifications, txtSetting, txtUserIDTitle, txtUserID;
    private LinearLayout linearExportAndImport;
    /**
     * Rows shown by the adapter. It is filled only while empty, so repeated prepareList calls keep
     * one copy of each server instead of appending duplicates.
     */
    public List<Server> serverList = new ArrayList<>();
    /**
     * Every row of the servers table as read by the last prepareList call.
     */
    public List<Servers> serversList;
    public Server server;
    private AdapterServersList adapterServersList;
    /**
     * Rows matched by the last setEditServers or connectToServer lookup. Only index 0 is ever
     * read, so each lookup must find at least one row.
     */
    public List<Servers> serversInfo;
    /**
     * Receiver for the edit flow. It is replaced on each Wi-Fi edit attempt, with the old one
     * unregistered first so at most one is registered at a time.
     */
    private EditServerConnectivityResult editServerConnectivityResult;
    private String userID;
    /**
     * Receiver for the tap-to-connect flow. connectToServer unregisters the previous one before
     * registering a new one, keeping at most one live.
     */
    private ServerConnectivityResult result;
    private ServerScanReceiver serverScanReceiver;
    /**
     * Created on the main thread, so its runnables run there. It delays the first showcase hint by
     * 100 ms after the drawer is told to open.
     */
    private final Handler handler = new Handler();
    /**
     * Elapsed-realtime of the last accepted click, shared by every click handler. When
     * checkLastClickTimeStatus returns true for it, the click is dropped; otherwise the current
     * time is stored.
     */
    private long myLastClickTime = 0;
    private SwitchCompat switchNotifications;
    /**
     * True when launched with the help extra. The list then shows a sample row, and item clicks
     * and edits do nothing.
     */
    public Boolean isHelp = false;
    private AlarmManagerBroadcastReceiver alarm;

    //region Requester Position
    static final int FILES = 0;
    /**
     * These values, with FILES above, tell helpCaseListener which hint to show when the previous
     * one hides. They must stay distinct because they are switch labels.
     */
    static final int SERVERS = 1;
    static final int EDIT_SERVERS = 2;
    static final int ADD_SERVER = 3;
    static final int REMOTES = 4;
    static final int ACTIVATION_HELP = 5;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            actionBar.setTitle("");
        }

        // init must run before prepareList and prepareInfo, because both use the views it binds,
        // including the empty-list text inside the inflated stub.
        init();
        String[] permission = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Asks for coarse location and storage access with request code 0. The answer comes back
        // through onRequestPermissionsResult.
        Permission.getInstance().multiplePermissionRequest(this, permission, 0);
        // Read before prepareList, which uses it to choose between the sample row and the stored
        // servers.
        isHelp = getIntent().getBooleanExtra("help", false);
        prepareList();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        serverScanReceiver = new ServerScanReceiver(this);
        // This scan receiver stays registered while the screen is up. The add, export,
        // settings-dialog and back handlers, and goToRemotes, unregister it before finishing.
        registerReceiver(serverScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // prepareInfo sets the switch before objectActions attaches its listener, so restoring the
        // saved state neither schedules nor cancels the alarm again.
        prepareInfo();
        objectActions();
        // In help mode the drawer opens and, 100 ms later, the hint chain starts at FILES by
        // calling the hide callback directly with no showcase.
        if (isHelp) {
            drawerLayout.openDrawer(Gravity.END);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new helpCaseListener(FILES).onShowcaseViewHide(null);
                }
            }, 100);
        }
    }

    private void init() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        recyclerViewServers = findViewById(R.id.recyclerViewServers);
        fabAddServer = findViewById(R.id.fabAddServer);
        linearMain = findViewById(R.id.linearMain);
        linearAboutUs = findViewById(R.id.linearAboutUs);
        linearHelp = findViewById(R.id.linearHelp);
        linearNotifications = findViewById(R.id.linearNotifications);
        viewStub = findViewById(R.id.viewStub);
        // inflate swaps the stub for its layout. Later setVisibility calls on viewStub are
        // forwarded by ViewStub to the inflated view, which is how prepareList shows or hides the
        // empty-list text.
        txtEmptyList = viewStub.inflate().findViewById(R.id.txtEmptyList);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        txtExportAndImport = findViewById(R.id.txtExportAndImport);
        linearExportAndImport = findViewById(R.id.linearExportAndImport);
        txtHelp = findViewById(R.id.txtHelp);
        txtAboutUs = findViewById(R.id.txtAboutUs);
        txtNotifications = findViewById(R.id.txtNotifications);
        txtSetting = findViewById(R.id.txtExportAndImport);
        txtUserIDTitle = findViewById(R.id.txtUserIDTitle);
        txtUserID = findViewById(R.id.txtUserID);
        switchNotifications = findViewById(R.id.switchNotifications);

        // Texts and typefaces come last because they touch views bound above, including the text
        // from the inflated stub.
        setTexts();
        setTypeFaces();
    }

    private void setTexts() {
        toolbarTitle.setText(getString(R.string.servers));
        txtEmptyList.setText(getString(R.string.empty_server_text));
    }

    private void setTypeFaces() {
        toolbarTitle.setTypeface(TypeFaceItems.getInstance(mContext).Vazir());
        txtEmptyList.setTypeface(TypeFaceItems.getInstance(mContext).Vazir());
        txtSetting.setTypeface(TypeFaceItems.getInstance(mContext).Vazir());
        txtHelp.setTypeface(TypeFaceItems.getInstance(mContext).Vazir());
        txtAboutUs.setTypeface(TypeFaceItems.getInstance(mContext).Vazir());
        txtNotifications.setTypeface(TypeFaceItems.getInstance(mContext).Vazir());
        txtUserIDTitle.setTypeface(TypeFaceItems.getInstance(mContext).Vazir());
        txtUserID.setTypeface(TypeFaceItems.getInstance(mContext).Vazir());
    }

    public void prepareList() {
        // The dialog is dismissed at the end of this method, so the whole reload runs under it.
        ProgressDialog.getInstance().showDialog(this, linearMain);
        // Loads every stored server. This result is turned into rows only when serverList is still
        // empty.
        serversList = ServersDao.searchServers(this).queryBuilder().list();

        if (serverList.isEmpty() && isHelp) {
            // Sample row so the hint targets inside a server row (imgEditServer, linearServers) exist.
            serverList.add(new Server("ServerName", "WifiName", null, null, 5));
        } else if (serverList.isEmpty()) {
            // Builds one display row per stored server, copying the name, the Wi-Fi name and both
            // passwords as stored.
            for (int i = 0; i < serversList.size(); i++) {
                server = new Server(serversList.get(i).getServerName(), serversList.get(i).getWifiName(), serversList.get(i).getFirstPassword(), serversList.get(i).getSecondPassword(), 5);
                serverList.add(server);
            }
        }

        // The callbacks run on later taps and read isHelp and myLastClickTime as they are at that
        // moment.
        adapterServersList = new AdapterServersList(this, serverList, new AdapterServersList.OnItemClickListener() {
            @Override
            public void onItemClick(Server server) {
                // In help mode the sample row must not start a real Wi-Fi connection.
                if (isHelp)
                    return;
                if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime))
                    return;
                else
                    myLastClickTime = SystemClock.elapsedRealtime();
                String ssid = server.getWifiName();
                // Shown here and dismissed by connectToServer on a failing check, or by
                // goToRemotes on success.
                ProgressDialog.getInstance().showDialog(MainActivity.this, linearMain);
                // A server level of 0 is treated as out of range, so the dialog is closed and no
                // connection is tried.
                if (server.getServerLevel() == 0) {
                    ProgressDialog.getInstance().dismissDialog();
                    Utility.getInstance().showSnack(R.string.not_in_range_server, linearMain);
                } else {
                    connectToServer(ssid);
                }
            }

            @Override
            public void onItemEdit(Server server) {
                // Edit taps are also ignored in help mode, so the sample row never reaches the
                // database lookup.
                if (!isHelp)
                    setEditServers(server);
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerViewServers.setLayoutManager(llm);
        recyclerViewServers.setItemAnimator(new DefaultItemAnimator());
        recyclerViewServers.setAdapter(adapterServersList);

        // With no rows, the empty-state text replaces the list. In help mode the sample row keeps
        // the list visible.
        if (adapterServersList.getItemCount() == 0) {
            viewStub.setVisibility(View.VISIBLE);
            recyclerViewServers.setVisibility(View.GONE);
        } else {
            viewStub.setVisibility(View.GONE);
            recyclerViewServers.setVisibility(View.VISIBLE);
        }

        ProgressDialog.getInstance().dismissDialog();
    }

    String ssid;
    public int ssidID;
    public WifiManager mWifiManager;
    WifiManager wifiManager;
    WifiInfo wifiInfo;

    private void setEditServers(final Server server) {
        // Looks the server up by name and uses the first match, so the name must exist in the
        // table.
        serversInfo = ServersDao.searchServers(mContext).queryBuilder().where(ServersDao.Properties.ServerName.eq(server.getServerName())).list();
        String serverRemotePassword = serversInfo.get(0).getSecondPassword();
        String ssid = serversInfo.get(0).getWifiName().toString().trim();
        String serverPassword = null;

        // A server with no second password goes straight to the edit screen, with its name and the
        // action "edit", and this activity finishes without any Wi-Fi steps.
        if (serverRemotePassword == null || serverRemotePassword.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("ServerName", serversInfo.get(0).getServerName());
            bundle.putString("Action", "edit");
            Utility.getInstance().goToNewClass(mContext, EditServerActivity.class, bundle, false, true);
            finish();
        } else {
            // The debounce applies only to this branch, the one that reconfigures Wi-Fi.
            if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime))
                return;
            else
                myLastClickTime = SystemClock.elapsedRealtime();

            if (server.getServerLevel() == 0) {
                Utility.getInstance().showSnack(R.string.not_in_range_server, linearMain);
            } else {
                try {
                    // Decrypts the stored first password for use as the network key. On a
                    // GeneralSecurityException the trace is printed and serverPassword stays null.
                    serverPassword = AESCrypt.decrypt("password", serversInfo.get(0).getFirstPassword());
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
                WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                if (wifiInfo.getSSID() != "") {
                    // getSSID wraps a UTF-8 network name in double quotes, so dropping the first
                    // and last characters turns "Office" in quotes into Office.
                    this.ssid = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1).trim();
                } else {
                    this.ssid = "";
                }

                // Wi-Fi steps run only when getMobileDataState reports false; otherwise the user
                // is asked to turn mobile data off.
                if (!Utility.getInstance().getMobileDataState(getApplicationContext())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //api level 24 and above also need location permission and location enabled
                        if (checkLocationPermission()) {
                            if (isLocnEnabled(getApplicationContext())) {
                                if (wifiManager.isWifiEnabled()) {
                                    ProgressDialog.getInstance().showDialog(MainActivity.this, linearMain);
                                    // Reconfigures only when the phone is not already on the
                                    // server's network, comparing the trimmed stored name with the
                                    // current SSID.
                                    if (!ssid.equals(this.ssid.trim())) {
                                        WifiConfiguration wifiConfig = new WifiConfiguration();
                                        // WifiConfiguration expects both the SSID and a WPA
                                        // passphrase inside double quotes, hence the format calls.
                                        wifiConfig.SSID = String.format("\"%s\"", ssid);
                                        wifiConfig.preSharedKey = String.format("\"%s\"", serverPassword);
                                        wifiManager.addNetwork(wifiConfig);
                                        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

                                        // The list is fetched after addNetwork, so it includes the
                                        // new entry. The first entry with this SSID is remembered
                                        // in ssidID and made the active network.
                                        for (WifiConfiguration i : list) {
                                            if (i.SSID != null && i.SSID.equals("\"" + ssid + "\"")) {
                                                this.ssidID = i.networkId;
                                                wifiManager.disconnect();
                                                wifiManager.enableNetwork(i.networkId, true);
                                                wifiManager.reconnect();
                                                break;
                                            }
                                        }

                                        // Removes every other entry with the same SSID, so only
                                        // the enabled one remains. For example, ids 4 and 9 both
                                        // named Lab, with 4 enabled, leaves only 4.
                                        for (WifiConfiguration i : list) {
                                            if (i.SSID != null && i.SSID.equals("\"" + ssid + "\"")) {
                                                if (i.networkId != this.ssidID)
                                                    wifiManager.removeNetwork(i.networkId);
                                            }
                                        }
                                    }
                                    // The earlier edit receiver is unregistered before the new one
                                    // is registered, so network-state broadcasts reach only one.
                                    if (editServerConnectivityResult != null) {
                                        unregisterReceiver(editServerConnectivityResult);
                                    }
                                    // The receiver gets the target SSID and the server name and is
                                    // registered even when no reconfiguration was needed.
                                    editServerConnectivityResult = new EditServerConnectivityResult(ssid, serversInfo.get(0).getServerName(), MainActivity.this);
                                    registerReceiver(editServerConnectivityResult, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                                } else {
                                    Utility.getInstance().showSnack(R.string.turn_on_wifi, linearMain);
                                }
                            } else {
                                Utility.getInstance().showSnack("مکان یاب خود را فعال کنید", linearMain);
                            }
                        } else {
                            Utility.getInstance().showSnack("مکان یاب خود را فعال کنید", linearMain);
                        }
                    } else {
                        // Below API 24 the same Wi-Fi steps run without the location permission
                        // and provider checks.
                        if (wifiManager.isWifiEnabled()) {
                            ProgressDialog.getInstance().showDialog(MainActivity.this, linearMain);
                            if (!ssid.equals(this.ssid.trim())) {
                                WifiConfiguration wifiConfig = new WifiConfiguration();
                                wifiConfig.SSID = String.format("\"%s\"", ssid);
                                wifiConfig.preSharedKey = String.format("\"%s\"", serverPassword);
                                wifiManager.addNetwork(wifiConfig);
                                List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

                                for (WifiConfiguration i : list) {
                                    if (i.SSID != null && i.SSID.equals("\"" + ssid + "\"")) {
                                        this.ssidID = i.networkId;
                                        wifiManager.disconnect();
                                        wifiManager.enableNetwork(i.networkId, true);
                                        wifiManager.reconnect();
                                        break;
                                    }
                                }

                                for (WifiConfiguration i : list) {
                                    if (i.SSID != null && i.SSID.equals("\"" + ssid + "\"")) {
                                        if (i.networkId != this.ssidID)
                                            wifiManager.removeNetwork(i.networkId);
                                    }
                                }
                            }
                            if (editServerConnectivityResult != null) {
                                unregisterReceiver(editServerConnectivityResult);
                            }
                            editServerConnectivityResult = new EditServerConnectivityResult(ssid, serversInfo.get(0).getServerName(), MainActivity.this);
                            registerReceiver(editServerConnectivityResult, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                        } else {
                            Utility.getInstance().showSnack(R.string.turn_on_wifi, linearMain);
                        }
                    }
                } else {
                    Utility.getInstance().showSnack(R.string.turn_off_mobile_data, linearMain);
                }
            }
        }
    }

    private void prepareInfo() {
        SharedPreferences myPrefs = mContext.getSharedPreferences("notifications",
                Context.MODE_PRIVATE);
        // A missing key reads as false, so the switch starts off on first run.
        if (myPrefs.getBoolean("status", false)) {
            switchNotifications.setChecked(true);
        } else {
            switchNotifications.setChecked(false);
        }
    }

    private void objectActions() {
        // A stored user ID is reused, shown in lower case and published in the static
        // MyApplication.userID.
        if (!GetSharedPreferences.getInstance().getUserId().isEmpty()) {
            userID = GetSharedPreferences.getInstance().getUserId();
            txtUserID.setText(userID);
            txtUserID.setText(txtUserID.getText().toString().toLowerCase());
            MyApplication.userID = userID;
        } else {
            // On first run the ID is the last four digits of the current Unix time in seconds; for
            // example, a value ending in 4821 gives 4821. It is saved so later launches reuse it.
            String timeDigits = Long.toString(System.currentTimeMillis() / 1000);
            timeDigits = timeDigits.substring(timeDigits.length() - 4);
            userID = timeDigits.toLowerCase().trim();
            txtUserID.setText(userID);
            txtUserID.setText(txtUserID.getText().toString().toLowerCase());
            MyApplication.userID = userID;
            SharedPreference.getInstance().setupSharedPreferencesUserId(userID);
            // First run also opens the drawer and, 100 ms later, points a hint at the notification
            // switch. Hiding that hint reaches ACTIVATION_HELP, which opens this screen again in
            // help mode.
            drawerLayout.openDrawer(Gravity.END);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HelpShowCases.getInstance().helpCase(MainActivity.this, R.id.switchNotifications, HelpShowCasesString.HOW_TO_ENABLE_NOTIFICATION_TITLE, HelpShowCasesString.HOW_TO_ENABLE_NOTIFICATION_TEXT).setOnShowcaseEventListener(new helpCaseListener(ACTIVATION_HELP));
                }
            }, 100);
        }

        fabAddServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime))
                    return;
                else
                    myLastClickTime = SystemClock.elapsedRealtime();
                // Before leaving for the Wi-Fi list, the scan receiver is unregistered, as are the
                // two connectivity receivers when they exist.
                if (result != null)
                    unregisterReceiver(result);
                unregisterReceiver(serverScanReceiver);
                if (editServerConnectivityResult != null)
                    unregisterReceiver(editServerConnectivityResult);

                Utility.getInstance().goToNewClass(mContext, WifiListActivity.class, null, false, true);
                finish();
            }
        });

        switchNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on needs coarse location. Without it a permission request is made, and
                // neither the alarm nor the saved flag changes.
                if (isChecked) {
                    if (!Permission.getInstance().hasPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        try {
                            Permission.getInstance().checkPermission(MainActivity.this, PermissionsRequest.MY_PERMISSIONS_ACCESS_COARSE_LOCATION);
                        } catch (Exception e1) {
                            Log.e("checkPermission", e1.getMessage());
                        }
                    } else {
                        // On API 23 and above the GPS provider must also be on. Otherwise a dialog
                        // offers the location settings or cancel, and both buttons unregister
                        // receivers and finish this activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            LocationManager lm = (LocationManager)
                                    mContext.getSystemService(Context.LOCATION_SERVICE);

                            boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                            if (!gpsEnabled) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        new ContextThemeWrapper(MainActivity.this,
                                                R.style.phoenixDialog));
                                builder.setTitle(R.string.app_name);
                                builder.setMessage(R.string.PermissionGPS);
                                builder.setNegativeButton(R.string.PermissionOpenSettings,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialogInterface,
                                                    int i) {
                                                try {
                                                    Intent intent = new Intent(
                                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                    startActivity(intent);
                                                    if (result != null)
                                                        unregisterReceiver(result);
                                                    unregisterReceiver(serverScanReceiver);
                                                    finish();
                                                } catch (Exception e2) {
                                                    Log.e("RequestPermissions", e2.getMessage());
                                                }
                                            }
                                        });
                                builder.setPositiveButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialogInterface,
                                                    int i) {
                                                if (result != null)
                                                    unregisterReceiver(result);
                                                unregisterReceiver(serverScanReceiver);
                                                finish();
                                            }
                                        });
                                builder.show();
                            } else {
                                // Schedules the alarm and records status true in the notifications
                                // preferences that prepareInfo reads; commit writes the value
                                // synchronously.
                                alarm = new AlarmManagerBroadcastReceiver();
                                if (alarm != null) {
                                    alarm.SetAlarm(mContext);
                                } else {
                                    Toast.makeText(mContext, "Alarm is null", Toast.LENGTH_SHORT).show();
                                }
                                SharedPreferences myPrefs = MyApplication.mContext.getSharedPreferences("notifications", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = myPrefs.edit();
                                editor.putBoolean("status", true);
                                editor.commit();
                            }
                        } else {
                            // Below API 23 the GPS check is skipped and the alarm is scheduled
                            // directly.
                            alarm = new AlarmManagerBroadcastReceiver();
                            if (alarm != null) {
                                alarm.SetAlarm(mContext);
                            } else {
                                Toast.makeText(mContext, "Alarm is null", Toast.LENGTH_SHORT).show();
                            }
                            SharedPreferences myPrefs = MyApplication.mContext.getSharedPreferences("notifications", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = myPrefs.edit();
                            editor.putBoolean("status", true);
                            editor.commit();
                        }
                    }
                } else {
                    // Turning off cancels through a fresh receiver instance and stores false, so
                    // the switch starts off on the next launch.
                    alarm = new AlarmManagerBroadcastReceiver();
                    alarm.CancelAlarm(mContext);
                    SharedPreferences myPrefs = MyApplication.mContext.getSharedPreferences("notifications", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = myPrefs.edit();
                    editor.putBoolean("status", false);
                    editor.commit();
                }
            }
        });

        // Opens FileActionActivity, then does the same receiver cleanup as the add button before
        // finishing.
        linearExportAndImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime))
                    return;
                else
                    myLastClickTime = SystemClock.elapsedRealtime();

                Utility.getInstance().goToNewClass(mContext, FileActionActivity.class, null, false, true);
                if (result != null)
                    unregisterReceiver(result);
                unregisterReceiver(serverScanReceiver);
                if (editServerConnectivityResult != null)
                    unregisterReceiver(editServerConnectivityResult);
                finish();
            }
        });

        // About and help have no finish call here, so this activity and its registered receivers
        // stay in place underneath.
        linearAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime))
                    return;
                else
                    myLastClickTime = SystemClock.elapsedRealtime();

                Utility.getInstance().goToNewClass(mContext, AboutUsActivity.class, null, false, true);
            }
        });

        linearHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime))
                    return;
                else
                    myLastClickTime = SystemClock.elapsedRealtime();
                Utility.getInstance().goToNewClass(mContext, HelpActivity.class, null, false, true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Posted so the contextMenu view is looked up after this method returns and the menu has
        // been inflated. If the view is still missing, nothing is attached.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                View v = MainActivity.this.findViewById(R.id.contextMenu);
                if (v != null) {
                    v.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Returning false leaves the long click unconsumed.
                            return false;
                        }
                    });
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The contextMenu item opens the end-side drawer. Every item, matched or not, is reported
        // as handled.
        if (item.getItemId() == R.id.contextMenu) {
            drawerLayout.openDrawer(Gravity.END);
        }
        return true;
    }

    public void connectToServer(String ssid) {
        // Looks the server up by Wi-Fi name and uses the first row. The caller passes the name of
        // a listed server, so a row is expected.
        serversInfo = ServersDao.searchServers(mContext).queryBuilder().where(ServersDao.Properties.WifiName.eq(ssid)).list();
        String wifiName = serversInfo.get(0).getWifiName().toString().trim();
        String serverPassword = null;
        try {
            // Decrypts the first password for the network key. A GeneralSecurityException prints
            // its trace and leaves the key null.
            serverPassword = AESCrypt.decrypt("password", serversInfo.get(0).getFirstPassword().toString());
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        // The current SSID without quotes, as in setEditServers. It is recomputed below according
        // to the API level.
        if (wifiInfo.getSSID() != "") {
            this.ssid = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1).trim();
        } else {
            this.ssid = "";
        }
        if (wifiManager.isWifiEnabled()) {
            if (wifiInfo != null) {
                // Below API 17 the raw SSID is kept. From 17 to 23 the quotes are stripped. From
                // 24 the name comes from findSSIDForWifiInfo, is unquoted when found and stays
                // null otherwise.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    this.ssid = wifiInfo.getSSID();
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Log.i("ssidRemote", "ss" + this.ssid);
                    this.ssid = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
                } else {
                    WifiInfo info = wifiManager.getConnectionInfo();
                    String foundSsid = Utility.getInstance().findSSIDForWifiInfo(wifiManager, info);
                    this.ssid = foundSsid;
                    if (foundSsid != null) {
                        this.ssid = foundSsid.substring(1, foundSsid.length() - 1);
                        Log.i("iremote", this.ssid);
                    }
                    Log.i("iremote", "null");
                }
            }
        } else {
            // This only shows a message. The checks below still run, and those branches dismiss
            // the progress dialog.
            Utility.getInstance().showSnack(R.string.turn_on_wifi, linearMain);
        }

        // Each failing check below shows a message and dismisses the dialog opened by onItemClick;
        // the success path leaves the dialog for goToRemotes.
        if (!Utility.getInstance().getMobileDataState(getApplicationContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //api level 24 and above also need location permission and location enabled
                if (checkLocationPermission()) {
                    if (isLocnEnabled(getApplicationContext())) {
                        if (wifiManager.isWifiEnabled()) {
                            // Skips reconfiguration when already on the server's network. If
                            // this.ssid is null on API 24 and above, equals returns false and the
                            // network is configured.
                            if (!wifiName.equals(this.ssid)) {
                                WifiConfiguration wifiConfig = new WifiConfiguration();
                                wifiConfig.SSID = String.format("\"%s\"", wifiName);
                                wifiConfig.preSharedKey = String.format("\"%s\"", serverPassword);
                                wifiManager.addNetwork(wifiConfig);
                                List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

                                for (WifiConfiguration i : list) {
                                    if (i.SSID != null && i.SSID.equals("\"" + wifiName + "\"")) {
                                        this.ssidID = i.networkId;
                                        wifiManager.disconnect();
                                        wifiManager.enableNetwork(i.networkId, true);
                                        wifiManager.reconnect();
                                        break;
                                    }
                                }

                                // Removes the other entries with the same name as the enabled one.
                                // Here ssid is the method parameter, the Wi-Fi name the caller
                                // passed, not the field.
                                for (WifiConfiguration i : list) {
                                    if (i.SSID != null && i.SSID.equals("\"" + ssid + "\"")) {
                                        if (i.networkId != this.ssidID) {
                                            wifiManager.removeNetwork(i.networkId);
                                        }
                                    }
                                }

                            }
                            if (result != null) {
                                unregisterReceiver(result);
                            }
                            // Replaces any earlier receiver so only one listens for network state
                            // changes. It receives the matched rows and this activity.
                            result = new ServerConnectivityResult(serversInfo, MainActivity.this);
                            registerReceiver(result, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                        } else {
                            Utility.getInstance().showSnack(R.string.turn_on_wifi, linearMain);
                            ProgressDialog.getInstance().dismissDialog();
                        }
                    } else {
                        Utility.getInstance().showSnack("مکان یاب خود را فعال کنید", linearMain);
                        ProgressDialog.getInstance().dismissDialog();
                    }
                } else {
                    Utility.getInstance().showSnack("مکان یاب خود را فعال کنید", linearMain);
                    ProgressDialog.getInstance().dismissDialog();
                }
            } else {
                // Below API 24 the same steps run without the location checks, with the same
                // dialog handling on failure.
                if (wifiManager.isWifiEnabled()) {
                    if (!wifiName.equals(this.ssid)) {
                        WifiConfiguration wifiConfig = new WifiConfiguration();
                        wifiConfig.SSID = String.format("\"%s\"", wifiName);
                        wifiConfig.preSharedKey = String.format("\"%s\"", serverPassword);
                        wifiManager.addNetwork(wifiConfig);
                        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

                        for (WifiConfiguration i : list) {
                            if (i.SSID != null && i.SSID.equals("\"" + wifiName + "\"")) {
                                this.ssidID = i.networkId;
                                wifiManager.disconnect();
                                wifiManager.enableNetwork(i.networkId, true);
                                wifiManager.reconnect();
                                break;
                            }
                        }

                        for (WifiConfiguration i : list) {
                            if (i.SSID != null && i.SSID.equals("\"" + ssid + "\"")) {
                                if (i.networkId != this.ssidID)
                                    wifiManager.removeNetwork(i.networkId);
                            }
                        }

                    }
                    if (result != null) {
                        unregisterReceiver(result);
                    }
                    result = new ServerConnectivityResult(serversInfo, MainActivity.this);
                    registerReceiver(result, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                } else {
                    Utility.getInstance().showSnack(R.string.turn_on_wifi, linearMain);
                    ProgressDialog.getInstance().dismissDialog();
                }
            }
        } else {
            Utility.getInstance().showSnack(R.string.turn_off_mobile_data, linearMain);
            ProgressDialog.getInstance().dismissDialog();
        }
    }

    public static boolean isLocnEnabled(Context ctxt) {
        try {
            LocationManager manager = (LocationManager) ctxt.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // Passing true returns only the providers that are currently enabled.
            List<String> providers = manager.getProviders(true);
            // The passive provider is listed even with location off.
            providers.remove(LocationManager.PASSIVE_PROVIDER);
            // Returns true when at least one provider other than passive is on; for example, [gps,
            // passive] gives true and [passive] gives false. Any exception counts as disabled.
            if (providers.size() == 0)
                return false;
            else
                return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //* Only for api level 24 and above
    public boolean checkLocationPermission() {
        // If fine location is missing, this starts a request, through a rationale dialog when the
        // system asks for one, and returns false at once; the answer arrives later in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_location_permission)
                        .setMessage(R.string.text_location_permission)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Request code for the fine location request made by checkLocationPermission.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length == 0)
            return;
        // Only the first grant result is used, even for the multi-permission request from
        // onCreate. It is handed to the Permission helper for every request code.
        Permission.getInstance().onRequestPermissionsResult(requestCode, grantResults[0], MainActivity.this);
        // A granted coarse location request reloads the list. serverList is not cleared, so the
        // rows are not duplicated.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == PermissionsRequest.MY_PERMISSIONS_ACCESS_COARSE_LOCATION) {
            prepareList();
        }
    }

    @Override
    public void onBackPressed() {
        // Help mode finishes directly. Otherwise an open drawer is closed first, and only a back
        // press with it closed unregisters receivers and finishes.
        if (isHelp)
            finish();
        else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            if (result != null)
                unregisterReceiver(result);
            unregisterReceiver(serverScanReceiver);
            if (editServerConnectivityResult != null)
                unregisterReceiver(editServerConnectivityResult);
            finish();
        }
    }

    /**
     * Success exit of the tap-to-connect flow. It unregisters result without a null check, so it
     * must be called only after connectToServer has registered one.
     */
    public void goToRemotes(Bundle bundle) {
        ProgressDialog.getInstance().dismissDialog();
        Utility.getInstance().goToNewClass(MyApplication.mContext, RemoteListActivity.class, bundle, false, true);
        unregisterReceiver(result);
        unregisterReceiver(serverScanReceiver);
        finish();
    }

    /**
     * Each instance stores which hint to show when the showcase it listens to hides. The tour runs
     * files, add server, edit server, server row, then the remote list screen.
     */
    private class helpCaseListener implements OnShowcaseEventListener {
        int caseType;

        public helpCaseListener(int caseType) {
            this.caseType = caseType;
        }

        @Override
        public void onShowcaseViewHide(ShowcaseView showcaseView) {
            switch (caseType) {
                case FILES:
                    // Files hint in the drawer. Its hide moves on to the add-server hint.
                    HelpShowCases.getInstance().helpCase(MainActivity.this, R.id.linearExportAndImport, HelpShowCasesString.HOW_TO_FILES_TITLE, HelpShowCasesString.HOW_TO_FILES_TEXT).setOnShowcaseEventListener(new helpCaseListener(ADD_SERVER));
                    break;
                case SERVERS:
                    // Points at a view inside a server row, which exists in help mode because
                    // prepareList adds the sample row.
                    HelpShowCases.getInstance().helpCase(MainActivity.this, R.id.linearServers, HelpShowCasesString.HOW_TO_SELECT_SERVER_TITLE, HelpShowCasesString.HOW_TO_SELECT_SERVER_TEXT).setOnShowcaseEventListener(new helpCaseListener(REMOTES));
                    break;
                case EDIT_SERVERS:
                    // Edit-icon hint on the sample row. Its hide leads to the server-row hint.
                    HelpShowCases.getInstance().helpCase(MainActivity.this, R.id.imgEditServer, HelpShowCasesString.HOW_TO_EDIT_SERVER_TITLE, HelpShowCasesString.HOW_TO_EDIT_SERVER_TEXT).setOnShowcaseEventListener(new helpCaseListener(SERVERS));
                    break;
                case ADD_SERVER:
                    // The drawer is closed first so the add button is visible for its hint.
                    if (drawerLayout.isDrawerOpen(Gravity.END)) {
                        drawerLayout.closeDrawer(Gravity.END);
                    }
                    HelpShowCases.getInstance().helpCase(MainActivity.this, R.id.fabAddServer, HelpShowCasesString.HOW_TO_ADD_SERVER_TITLE, HelpShowCasesString.HOW_TO_ADD_SERVER_TEXT).setOnShowcaseEventListener(new helpCaseListener(EDIT_SERVERS));
                    break;
                case REMOTES:
                    // The tour continues on RemoteListActivity, started with help set, and this
                    // screen finishes.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("help", true);
                    Utility.getInstance().goToNewClass(mContext, RemoteListActivity.class, bundle, false, true);
                    finish();
                    break;
                case ACTIVATION_HELP:
                    // Starts a new instance of this screen in help mode. This instance is not
                    // finished here.
                    linearMain.requestFocus();
                    Bundle helpBundle = new Bundle();
                    helpBundle.putBoolean("help", true);
                    Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, helpBundle, false, true);
                    break;
            }
        }

        /**
         * Required by OnShowcaseEventListener. Only the hide event drives the tour.
         */
        @Override
        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

        }

        @Override
        public void onShowcaseViewShow(ShowcaseView showcaseView) {

        }
    }
}
