/*
 * Shows nearby Wi-Fi networks so the user can pick one to add as a server. onCreate sets up the
 * toolbar and views, then checks coarse-location permission: if it is missing it is requested and
 * the answer arrives in onRequestPermissionsResult; on Android 6.0 and later the GPS provider must
 * also be on, otherwise a dialog offers the settings screen or cancel, and either choice closes
 * this screen. When these checks pass, scanWiFi registers a WiFiScanReceiver built with this
 * activity, starts a scan and starts a handler loop that rescans every 20 seconds. prepareList
 * builds the list from wifiesList and sets which of the list or the empty-state text is visible.
 * Picking a network whose name is not already saved as a server opens AddServerActivity with that
 * name; each path that leaves the screen unregisters the receiver first when one exists.
 */
package ir.nortatix.iremote.controller.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.base_object.Wifies;
import ir.nortatix.iremote.controller.adapter.AdapterWifiList;
import ir.nortatix.iremote.controller.broadcast_receiver.WiFiScanReceiver;
import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.model.db.ServersDao;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.Permissions.Permission;
import ir.nortatix.iremote.utility.TypeFaceItems;
import ir.nortatix.iremote.utility.Utility;
import ir.nortatix.iremote.utility.constants.PermissionsRequest;

import java.util.ArrayList;
import java.util.List;

public class WifiListActivity extends AppCompatActivity {

    /**
     * Public so that code holding this activity, such as the receiver given `this` in scanWiFi,
     * can reach it.
     */
    public RecyclerView recyclerViewWifi;
    private LinearLayout linearMain;
    private TextView txtEmptyList, toolbarTitle;
    private AdapterWifiList adapterWifiList;
    /**
     * Passed to the adapter by reference in prepareList, so what it holds at that moment is what
     * the list shows.
     */
    public List<Wifies> wifiesList = new ArrayList<>();

    public WifiManager mWifiManager;
    /**
     * Stays null until scanWiFi runs with Wi-Fi on, which is why every unregister call is guarded
     * by a null check.
     */
    private BroadcastReceiver receiver;
    public Wifies wifies;
    public ViewStub viewStub;

    private Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Created with the activity, so its runnables run on the main thread; it carries only the
     * 20-second rescan loop, which onDestroy clears.
     */
    private final Handler handler = new Handler();
    /**
     * Uptime of the last accepted item tap, with 0 meaning none yet; Utility compares against it
     * to drop rapid repeat taps.
     */
    private long myLastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_list);

        toolbar = findViewById(R.id.toolbar);

        // Without a toolbar no action bar is set up and no up arrow is shown, so only
        // onBackPressed leads back.
        if (toolbar != null) {

            setSupportActionBar(toolbar);

            actionBar = getSupportActionBar();

            // Left blank because the separate toolbarTitle view shows the heading, set in
            // setTexts.
            actionBar.setTitle("");

            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setDisplayShowHomeEnabled(true);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The up arrow opens MainActivity explicitly instead of relying on the back
                    // stack, the same as onBackPressed does.
                    Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);

                    if (receiver != null) {
                        unregisterReceiver(receiver);
                    }

                    finish();
                }
            });
        }

        // Has to run before the permission branch, because scanWiFi touches the views that init
        // looks up.
        init();

        // Three outcomes: no permission leads to a request that is answered in
        // onRequestPermissionsResult; permission on 6.0+ also needs the GPS provider; permission
        // below 6.0 scans at once.
        if (!Permission.getInstance().hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                  try {
                    Permission.getInstance().checkPermission(this, PermissionsRequest.MY_PERMISSIONS_ACCESS_COARSE_LOCATION);
                } catch (Exception ex) {
                    Log.e("checkPermission", ex.getMessage());
                }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            LocationManager locationManager = (LocationManager) MyApplication.mContext.getSystemService(Context.LOCATION_SERVICE);

            // When GPS is off, no scan starts from here, because both dialog buttons close the
            // screen.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.phoenixDialog));
                dialog.setTitle(R.string.app_name);
                dialog.setMessage(R.string.PermissionGPS);
                // The negative button opens the location settings and closes this screen, so the
                // list appears only after the screen is opened again.
                dialog.setNegativeButton(R.string.PermissionOpenSettings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                        try {
                            Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(myIntent);

                            if (receiver != null) {
                                unregisterReceiver(receiver);
                            }

                            finish();

                        } catch (Exception ex) {

                            Log.e("RequestPermissions", ex.getMessage());

                        }
                    }
                });
                dialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                        if (receiver != null) {
                            unregisterReceiver(receiver);
                        }

                        finish();

                    }
                });
                dialog.show();

            } else {
                scanWiFi();
            }

        } else {
            scanWiFi();
        }
    }

    private void init() {

        recyclerViewWifi = findViewById(R.id.recyclerViewWifi);
        linearMain = findViewById(R.id.linearMain);

        viewStub = findViewById(R.id.viewStub);
        // A ViewStub can be inflated only once. After this call, setVisibility on viewStub applies
        // to the inflated empty-state view, which scanWiFi and prepareList rely on.
        View inflatedStub = viewStub.inflate();

        txtEmptyList = inflatedStub.findViewById(R.id.txtEmptyList);

        toolbarTitle = findViewById(R.id.toolbarTitle);

        setTexts();

        setTypeFaces();

    }

    private void setTexts() {

        toolbarTitle.setText(getString(R.string.wifies));

        txtEmptyList.setText(getString(R.string.empty_wifi_text));

    }

    private void setTypeFaces() {
        toolbarTitle.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());

        txtEmptyList.setTypeface( TypeFaceItems.getInstance(MyApplication.mContext).Vazir());

    }

    public void scanWiFi() {

        // Taken from the application context held by MyApplication rather than from this activity.
        mWifiManager = (WifiManager) MyApplication.mContext.getSystemService(Context.WIFI_SERVICE);

        // With Wi-Fi off, nothing is registered or scheduled and a snackbar asks the user to turn
        // it on.
        if (mWifiManager.isWifiEnabled()) {

            // One receiver instance is reused across calls, so each later unregister refers to the
            // object that was registered.
            if (receiver == null) {
                receiver = new WiFiScanReceiver(this);
            }

            registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            // The return value is ignored; results arrive later as the
            // SCAN_RESULTS_AVAILABLE_ACTION broadcast the receiver listens for.
            mWifiManager.startScan();

            doInBack();
        }
        else {
            Utility.getInstance().showSnack( R.string.turn_on_wifi, linearMain);
        }

        // Runs on both branches: the empty-state text shows and the list stays hidden until
        // prepareList decides otherwise.
        viewStub.setVisibility(View.VISIBLE);

        recyclerViewWifi.setVisibility(View.GONE);

    }

    // Rescan for wifi networks every 20 seconds
    private void doInBack() {

        // The loop is a chain: each run registers, starts a scan, then calls doInBack to post the
        // next run 20000 ms later, until onDestroy removes the handler's callbacks.
        handler.postDelayed(new Runnable() {

            public void run() {

                registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                mWifiManager.startScan();
                doInBack();
            }
        }, 20000);   //20 seconds
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, then switches visibility
     * by item count. For example, 0 networks shows the empty text and hides the list, while 3
     * networks does the reverse.
     */
    public void prepareList() {

        adapterWifiList = new AdapterWifiList(wifiesList, new AdapterWifiList.OnItemClickListener() {
            @Override
            public void onItemClick(Wifies item) {

                // A tap that comes too soon after the last accepted one returns early, and the
                // timestamp is updated only for taps that pass.
                if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime)) return;
                myLastClickTime = SystemClock.elapsedRealtime();

                String wifiName = item.getWifiName();

                boolean serverExist = false;

                // Loads every saved server on each tap and compares Wi-Fi names with exact,
                // case-sensitive equals; the first match ends the loop.
                List<Servers> servers = ServersDao.searchServers(getApplicationContext()).queryBuilder().list();

                for (int i = 0; i < servers.size(); i++) {

                    if (servers.get(i).getWifiName().equals(wifiName)) {

                            serverExist = true;

                            break;
                    }

                }

                // A duplicate keeps the user here with a snackbar; a new name goes to
                // AddServerActivity under the Bundle key "WifiName".
                if (serverExist) {
                    Utility.getInstance().showSnack(R.string.server_exist, linearMain);
                }
                else {

                    Bundle b = new Bundle();
                    b.putString("WifiName", wifiName);

                    // The receiver is unregistered before this screen finishes and hands over to
                    // the next one.
                    if (receiver != null) {
                        unregisterReceiver(receiver);
                    }

                    Utility.getInstance().goToNewClass(MyApplication.mContext, AddServerActivity.class, b, false, true);

                    finish();

                }

            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewWifi.setLayoutManager(mLayoutManager);
        recyclerViewWifi.setItemAnimator(new DefaultItemAnimator());
        recyclerViewWifi.setAdapter(adapterWifiList);

        if (adapterWifiList.getItemCount() == 0) {
            viewStub.setVisibility(View.VISIBLE);
            recyclerViewWifi.setVisibility(View.GONE);
        }
        else {
            viewStub.setVisibility(View.GONE);
            recyclerViewWifi.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        // Posted to run after the menu has been laid out, when the refreshItem view can be found;
        // that view is null if the item is not shown as its own view. Returning false from the
        // long-click listener leaves the long press unconsumed.
        new android.os.Handler().post(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(R.id.refreshItem);
                if (view != null) {
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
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

        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Only refreshItem does any work. The method returns true for every item id, so each
            // one is reported as handled.
            case R.id.refreshItem:
               refreshList();
        }

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the 20-second rescan loop with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers for scan-result broadcasts each time the screen comes back to the foreground,
        // using the same filter as scanWiFi.
        registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

    }

    /**
     * Runs one extra scan outside the 20-second loop.
     */
    private void refreshList() {

        // Unlike scanWiFi, this does not check whether Wi-Fi is on and does not change which of
        // the list or the empty text is visible.
        mWifiManager = (WifiManager) MyApplication.mContext.getSystemService(Context.WIFI_SERVICE);

        registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        mWifiManager.startScan();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length == 0) return;

        // The first result goes to the shared Permission helper before this screen acts on it;
        // only grantResults[0] is read, since one permission was requested.
        Permission.getInstance().onRequestPermissionsResult(requestCode, grantResults[0], this);


        // When the permission is denied, no scan starts and the empty-state text stays on screen.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // This code is the location request from onCreate; from here the same GPS dialog or scan
            // follows. Runtime permission results only arrive on Android 6.0 and later, so no
            // version check is needed here.
            if (requestCode == PermissionsRequest.MY_PERMISSIONS_ACCESS_COARSE_LOCATION) {

                LocationManager locationManager = (LocationManager) MyApplication.mContext.getSystemService(Context.LOCATION_SERVICE);

                // Repeats the GPS dialog from onCreate, with the same two buttons, each of which
                // closes the screen.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.phoenixDialog));
                    dialog.setTitle(R.string.app_name);
                    dialog.setMessage(R.string.PermissionGPS);
                    dialog.setNegativeButton(R.string.PermissionOpenSettings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            try {
                                Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(myIntent);

                                if (receiver != null) {
                                    unregisterReceiver(receiver);
                                }

                                  finish();

                            } catch (Exception ex) {

                                Log.e("RequestPermissions", ex.getMessage());

                            }
                        }
                    });
                    dialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            if (receiver != null) {
                                unregisterReceiver(receiver);
                            }

                            finish();

                        }
                    });
                    dialog.show();

                } else {
                    scanWiFi();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called; the screen unregisters, opens MainActivity explicitly
        // and finishes instead.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
        finish();

    }

}
