/*
 * Screen for registering a server on a Wi-Fi network that was picked earlier and passed in as the
 * "WifiName" intent extra. A save tap validates the server name and two passwords, then adds that
 * network to WifiManager with the first password as its key and connects to it. It also registers
 * a ConnectivityActionReceiver for supplicant and network state changes. The public
 * setInfoToDatabase waits four seconds, tests the second password over a SocketConnection, and on
 * the OK reply stores both passwords encrypted in the Servers table. The shared clicked flag
 * blocks overlapping save attempts, and the receiver is unregistered on back, up navigation and
 * onStop.
 */
package ir.nortatix.iremote.controller.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scottyab.aescrypt.AESCrypt;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.SocketConnection;
import ir.nortatix.iremote.controller.broadcast_receiver.ConnectivityActionReceiver;
import ir.nortatix.iremote.controller.components.ProgressDialog;
import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.model.db.ServersDao;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.SocketMethod;
import ir.nortatix.iremote.utility.TypeFaceItems;
import ir.nortatix.iremote.utility.Utility;
import ir.nortatix.iremote.utility.constants.PhonixString;

import java.security.GeneralSecurityException;
import java.util.List;

public class AddServerActivity extends AppCompatActivity {
    private ActionBar actionBar;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView txtSave;
    private TextView txtAddServerText;
    private EditText edtFirstPassword;
    private EditText edtSecondPassword;
    private EditText edtServerName;
    private TextInputLayout inputLayoutServerName;
    private TextInputLayout inputLayoutFirstPassword;
    private TextInputLayout inputLayoutSecondPassword;
    public LinearLayout linearSave;
    public LinearLayout linearMain;
    /**
     * Gate for the save handler: a tap is acted on only while this is true, it is set false at the
     * start of an attempt, and each path that ends or hands off the attempt sets it back to true.
     */
    public Boolean clicked = false;
    /**
     * Read by setInfoToDatabase, which skips its work when this is true; the shown code only ever
     * assigns false.
     */
    public  Boolean added=false;
    private LocationManager locationManager;
    private String provider;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * networkId of the first configured network whose quoted SSID matches wifiName; other entries
     * with that SSID are removed after it is found.
     */
    public int ssidID;
    /**
     * Plain network name from the intent extra, without quotes; it is wrapped in double quotes
     * wherever it is compared with or written to a WifiConfiguration.
     */
    private String wifiName;
    /**
     * Created lazily on the first connect attempt and reused afterwards, so later attempts
     * register the same instance again.
     */
    private ConnectivityActionReceiver receiver;
    private String ssid;
    /**
     * Elapsed-realtime stamp of the last accepted save tap, handed to Utility to drop taps that
     * come too soon after it.
     */
    private long myLastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_server);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // Up navigation behaves like onBackPressed: it drops the receiver, returns to
            // WifiListActivity and finishes this screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(receiver!=null){
                        // unregisterReceiver throws if the receiver was never registered or was
                        // already unregistered in onStop, so the error is only logged.
                        try{
                            unregisterReceiver(receiver);
                        }catch (Exception ex){
                            Log.i("ErrorRegister", ex.getMessage());
                        }
                    }
				    Utility.getInstance().goToNewClass(MyApplication.mContext, WifiListActivity.class, null, false, true);
					AddServerActivity.this.finish();
                }
            });
        }

        // getExtras() must not be null here, so the starting intent has to carry extras; a missing
        // "WifiName" leaves wifiName null.
        wifiName=getIntent().getExtras().getString("WifiName");
        init();
        objectActions();

    }

    private void init() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        txtSave = findViewById(R.id.txtSave);
        txtAddServerText = findViewById(R.id.txtAddServerText);
        edtServerName = findViewById(R.id.edtServerName);
        edtFirstPassword = findViewById(R.id.edtFirstPassword);
        edtSecondPassword = findViewById(R.id.edtSecondPassword);
        inputLayoutServerName = findViewById(R.id.inputLayoutServerName);
        inputLayoutFirstPassword = findViewById(R.id.inputLayoutFirstPassword);
        inputLayoutSecondPassword = findViewById(R.id.inputLayoutSecondPassword);
        linearSave = findViewById(R.id.linearSave);
        linearMain = findViewById(R.id.linearMain);
        // Opens the gate so the first save tap is handled.
        clicked = true;
        setTexts();
        setTypeFaces();

    }

    private void setTexts() {
        toolbarTitle.setText(getString(R.string.add_server));
    }

    private void setTypeFaces() {
        toolbarTitle.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtSave.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtAddServerText.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        edtServerName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        edtFirstPassword.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        edtSecondPassword.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        inputLayoutServerName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        inputLayoutFirstPassword.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        inputLayoutSecondPassword.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());

    }

    private void objectActions() {
        linearSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a tap that Utility judges too close to the previous accepted one is
                // ignored; otherwise its time becomes the new reference.
                if(Utility.getInstance().checkLastClickTimeStatus(myLastClickTime))
                {
                    return;
                }
                else
                {
                    myLastClickTime = SystemClock.elapsedRealtime();
                }

                if (clicked) {
                    clicked = false;
                    // Reset errors.
                    edtFirstPassword.setError(null);
                    edtServerName.setError(null);
                    edtSecondPassword.setError(null);

                    View focusView = null;
                    Boolean cancel = false;

                    // Checks run in a fixed order (name empty, name already stored, first password
                    // empty, second password empty), and the else-if chain reports only the first
                    // failure.
                    if (edtServerName.getText().length() == 0) {
                        // Above Ice Cream Sandwich the message is shown as a field error; on older
                        // versions it goes to a snackbar instead.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            edtServerName.setError(getString(R.string.serverName_isEmpty));
                        else
                            Utility.getInstance().showSnack(R.string.serverName_isEmpty,linearMain);
                        focusView = edtServerName;
                        cancel = true;

                    } else if (!isServerNameValid(edtServerName.getText().toString())) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            edtServerName.setError(getString(R.string.serverName_valid));
                        else
                            Utility.getInstance().showSnack(R.string.serverName_valid,linearMain);
                        focusView = edtServerName;
                        cancel = true;

                    } else if (edtFirstPassword.getText().length() == 0) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            edtFirstPassword.setError(getString(R.string.check_firstPass_isEmpty));
                        else
                            Utility.getInstance().showSnack(R.string.check_firstPass_isEmpty,linearMain);
                        focusView = edtFirstPassword;
                        cancel = true;

                    } else if (edtSecondPassword.getText().length() == 0) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                            edtSecondPassword.setError(getString(R.string.check_secondPass__isEmpty));
                        else
                            Utility.getInstance().showSnack(R.string.check_secondPass__isEmpty,linearMain);
                        focusView = edtSecondPassword;
                        cancel = true;

                    }
                    // Each failing branch sets focusView together with cancel, so focusView is
                    // never null here.
                    if (cancel) {
                        // There was an error; don't attempt to connect and focus the first
                        // form field with an error.
                        focusView.requestFocus();
                        clicked = true;
                    } else {
                        // While mobile data is on, the attempt stops with a snackbar and the gate
                        // is reopened.
                        if (Utility.getInstance().getMobileDataState(getApplicationContext())){
                            Utility.getInstance().showSnack(R.string.turn_off_mobile_data,linearMain);
                            clicked = true;

                        }else{
                            // From Android N on, the location permission and an enabled location
                            // provider are both required before the network is touched; older
                            // versions run the same connect steps without these checks.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // A false result means the permission prompt has only just been
                                // shown, so this tap ends with a message and the user must tap
                                // save again after granting.
                                boolean checkLocationPermission=checkLocationPermission();

                                if (checkLocationPermission) {
                                    if(isLocnEnabled(getApplicationContext())){
                                        WifiManager wifiManager = (WifiManager) MyApplication.mContext.getSystemService(Context.WIFI_SERVICE);
                                        WifiInfo wi=wifiManager.getConnectionInfo();
                                        // getSSID returns the name in double quotes, and the
                                        // substring drops the first and last characters, e.g.
                                        // "\"Home\"" becomes "Home".
                                        if(wi.getSSID()!=null)
                                            ssid = wi.getSSID().substring(1, wi.getSSID().length()-1).trim();
                                        else
                                            ssid="";

                                        if (wifiManager.isWifiEnabled()) {
                                            // The progress dialog stays up while the connection is
                                            // made, but the gate is reopened at once, so another
                                            // tap can start a new attempt.
                                            ProgressDialog.getInstance().showDialog(AddServerActivity.this, linearMain);
                                            clicked = true;

                                            // WifiManager expects SSID and pre-shared key as
                                            // quoted strings, e.g. wifiName MyNet gives
                                            // "\"MyNet\"". Only the first password is used as the
                                            // network key; the second is kept for the socket
                                            // password test.
                                            WifiConfiguration wifiConfig = new WifiConfiguration();
                                            wifiConfig.SSID = "\"" + wifiName + "\"";
                                            wifiConfig.preSharedKey = "\"" + edtFirstPassword.getText() + "\"";
                                            wifiManager.addNetwork(wifiConfig);
                                            List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();

                                            // Only the first entry with the matching SSID is used.
                                            // It is enabled with disableOthers set to true, and
                                            // the disconnect and reconnect pair forces the switch.
                                            // The receiver is then registered to follow the
                                            // connection state.
                                            for (WifiConfiguration i : wifiList) {
                                                if ( i.SSID!= null && i.SSID.equals("\"" + wifiName + "\"")) {
                                                    ssidID = i.networkId;
                                                    wifiManager.disconnect();
                                                    wifiManager.enableNetwork(i.networkId, true);
                                                    wifiManager.reconnect();
                                                    if(receiver==null){
                                                        receiver = new ConnectivityActionReceiver(AddServerActivity.this);
                                                    }
                                                    registerReceiver(receiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
                                                    registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                                                    break;
                                                }
                                            }
                                            // Removes every other entry with the same SSID. For
                                            // example, if ids 3 and 7 both match and 3 came first,
                                            // 7 is removed. The kept entry is the first in list
                                            // order, which need not be the one just added.
                                            for (WifiConfiguration i : wifiList) {
                                                if (i.SSID != null && i.SSID.equals("\"" + wifiName + "\"")&&i.networkId!=ssidID) {
                                                    wifiManager.removeNetwork(i.networkId);
                                                }
                                            }

                                        } else {
                                            Utility.getInstance().showSnack(R.string.turn_on_wifi, linearMain);
                                            clicked = true;
                                        }
                                    }else{
                                        // The same fixed message is shown whether location is
                                        // switched off or the permission is missing.
                                        Utility.getInstance().showSnack("مکان یاب خود را فعال کنید", linearMain);
                                        clicked = true;
                                    }

                                }else{
                                    Utility.getInstance().showSnack("مکان یاب خود را فعال کنید", linearMain);
                                    clicked = true;
                                }
                            } else {
                                // Same connect sequence as the branch above, without the location
                                // checks and without reading the current SSID; the connection info
                                // fetched here is not used.
                                WifiManager wifiManager = (WifiManager) MyApplication.mContext.getSystemService(Context.WIFI_SERVICE);
                                wifiManager.getConnectionInfo();
                                if (wifiManager.isWifiEnabled()) {
                                    ProgressDialog.getInstance().showDialog(AddServerActivity.this, linearMain);
                                    clicked = true;

                                    WifiConfiguration wifiConfig = new WifiConfiguration();
                                    wifiConfig.SSID = "\"" + wifiName + "\"";
                                    wifiConfig.preSharedKey = "\"" + edtFirstPassword.getText() + "\"";
                                    wifiManager.addNetwork(wifiConfig);
                                    List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();

                                    for (WifiConfiguration i : wifiList) {
                                        if ( i.SSID!= null && i.SSID.equals("\"" + wifiName + "\"")) {
                                            ssidID = i.networkId;
                                            wifiManager.disconnect();
                                            wifiManager.enableNetwork(i.networkId, true);
                                            wifiManager.reconnect();
                                            if(receiver==null){
                                                receiver = new ConnectivityActionReceiver(AddServerActivity.this);
                                            }
                                            registerReceiver(receiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
                                            registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                                            break;
                                        }
                                    }
                                    for (WifiConfiguration i : wifiList) {
                                        if (i.SSID != null && i.SSID.equals("\"" + wifiName + "\"")&&i.networkId!=ssidID) {
                                            wifiManager.removeNetwork(i.networkId);
                                        }
                                    }

                                } else {
                                    Utility.getInstance().showSnack(R.string.turn_on_wifi, linearMain);
                                    clicked = true;
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Location counts as on when at least one enabled provider remains after the passive provider
     * is removed. Any exception, including a null manager, leaves the result false.
     */
    public static boolean isLocnEnabled(Context context) {
        LocationManager locationManager;
        boolean isLocnEnabled = false;
        try {
            locationManager = (LocationManager) context.getApplicationContext().getSystemService(LOCATION_SERVICE);
            List<String> enabledProviders = locationManager.getProviders(true /* enabledOnly */);
            // The passive provider is listed even with location off.
            enabledProviders.remove(LocationManager.PASSIVE_PROVIDER);
            isLocnEnabled = enabledProviders.size() != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLocnEnabled;
    }

    // define user allow location permission or NOT
    public boolean checkLocationPermission() {
        // Returns true only when the permission is already granted. Otherwise it asks for it,
        // through a rationale dialog when the platform says one is due, and returns false right
        // away without waiting for the answer.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_location_permission)
                        .setMessage(R.string.text_location_permission)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(AddServerActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Nothing is retried when the answer arrives; a grant takes effect on the next save tap, when
     * checkLocationPermission returns true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION);

                }
                return;
            }
        }
    }

    /**
     * Second stage of saving, run after the network connection: it verifies the second password
     * against the server, then writes the record and moves on, or reports the failure and reopens
     * the form.
     */
    public void setInfoToDatabase(String wifiName) {

        // A Handler built with no arguments binds to the calling thread's Looper, so this must be
        // called from a thread that has one, such as the main thread.
        Handler handler = new Handler();
        if(!added){
            // The request starts 4000 ms after this call, and the second password is read from the
            // field at that moment, not when this method is called.
            handler.postDelayed(new Runnable() {
                public void run() {
                    new SocketConnection(MyApplication.mContext, AddServerActivity.this, linearMain, SocketMethod.getInstance().testPassword(edtSecondPassword.getText().toString()), new SocketConnection.SocketResponse() {
                        @Override
                        public void processFinish(String output) {
                            String encrypted = "", encryptedSecond = "";
                            // Only the exact OK_Respone string counts as success; any other reply
                            // is treated as a wrong second password.
                            if (output.equals(PhonixString.OK_Respone)) {
                                // If encryption throws, the exception is swallowed and the record
                                // is still stored with empty strings for the passwords.
                                try {
                                    encrypted = AESCrypt.encrypt("password", edtFirstPassword.getText().toString());
                                    encryptedSecond = AESCrypt.encrypt("password", edtSecondPassword.getText().toString());
                                } catch (GeneralSecurityException ex) {
                                }

                                // Both passwords are stored encrypted, never as plain text. The
                                // Wi-Fi name links the record to its network, and the server name
                                // is the one isServerNameValid checked as unused.
                                Servers servers = new Servers(null, wifiName, edtServerName.getText().toString(), encrypted, encryptedSecond);// set server information to servers attributes
                                ServersDao.setServers(getApplicationContext()).insert(servers); // add server to database

                                //Stop AsyncTask Dialog
                                ProgressDialog.getInstance().dismissDialog();
                                //goto Next Class
                                Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
                                AddServerActivity.this.finish();
                                Log.i("meyti", "response from async : " + output);
                            } else {
                                //Stop AsyncTask Dialog
                                ProgressDialog.getInstance().dismissDialog();
                                Utility.getInstance().showSnack(R.string.check_secondPass, linearMain);
                                linearSave.setClickable(true);
                                clicked = true;
                                added = false;
                                Log.i("meyti", "response from async in null ! " );
                            }
                        }
                    }).execute();
                }
            }, 4000);
        }

    }

    @Override
    public void onBackPressed() {
        // Same cleanup as up navigation, because the receiver may not be registered or may already
        // have been dropped in onStop.
        if(receiver!=null){
            try{
                unregisterReceiver(receiver);
            }catch (Exception ex){
                Log.i("ErrorRegister", ex.getMessage());
            }

        }
        Utility.getInstance().goToNewClass(MyApplication.mContext, WifiListActivity.class, null, false, true);
        AddServerActivity.this.finish();
    }

    /**
     * Exact-match query on ServerName; the name is valid only when no stored row already uses it.
     */
    private boolean isServerNameValid(String serverName) {
        List<Servers> servers = ServersDao.searchServers(getApplicationContext()).queryBuilder().where(ServersDao.Properties.ServerName.eq(serverName)).list();
        if (servers.size() == 0)
            return true;
        else
            return false;


    }



    @Override
    protected void onStop() {
        super.onStop();
        // The receiver stays assigned after this, so a later back press tries to unregister it
        // again and hits the caught exception there.
        if(receiver!=null){
            try {
                // Throws IllegalArgumentException when the receiver is not registered, e.g. if no
                // connect attempt was made or it was already unregistered, so the error is only
                // logged.
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.i("mamalii",e.toString());
            }

        }
    }
}
