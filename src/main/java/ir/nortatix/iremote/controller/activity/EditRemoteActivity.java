/*
 * Lets the user rename a remote and its keys, or delete the remote, then returns to
 * RemoteListActivity with SecondPass, ServerID and serverName extras. Creation loads the remote,
 * its key rows and its server from the database by the RemoteId extra, and builds keyList, which
 * is index-aligned with keysListRemote, for the adapter. The done item validates the remote name
 * and every key name, then writes the rows back. The delete icon removes rows directly when the
 * server has no second password. Otherwise it joins the server's Wi-Fi and registers a
 * network-state receiver built with the server rows and this activity; deleteAction then picks a
 * server-plus-local or local-only delete.
 */
package ir.nortatix.iremote.controller.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scottyab.aescrypt.AESCrypt;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.SocketConnection;
import ir.nortatix.iremote.base_object.Key;
import ir.nortatix.iremote.controller.adapter.AdapterKeysList;
import ir.nortatix.iremote.controller.broadcast_receiver.DeleteRemoteConnectivityResult;
import ir.nortatix.iremote.controller.components.ProgressDialog;
import ir.nortatix.iremote.model.db.Keys;
import ir.nortatix.iremote.model.db.KeysDao;
import ir.nortatix.iremote.model.db.Remotes;
import ir.nortatix.iremote.model.db.RemotesDao;
import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.model.db.ServersDao;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.SocketMethod;
import ir.nortatix.iremote.utility.TypeFaceItems;
import ir.nortatix.iremote.utility.Utility;
import ir.nortatix.iremote.utility.constants.PhonixString;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class EditRemoteActivity extends AppCompatActivity {


    private RecyclerView recyclerViewKeys;
    private AdapterKeysList adapterKeysList;
    /**
     * One Key per row of keysListRemote, in the same order; validation and saving pair the two
     * lists by position, so this is where edited key names are read back from.
     */
    private List<Key> keyList = new ArrayList<>();
    private Key key;
    private TextView toolbarTitle;
    private ImageView imgDeleteRemote;
    private EditText edtRemoteName;
    /**
     * Database rows for this remote's keys, in query order; that order fixes each key's position
     * in keyList and in the RecyclerView.
     */
    private List<Keys> keysListRemote;
    /**
     * SecondPass may be null, and null selects the direct local delete; ServerID is kept as text
     * and parsed back to a long whenever it is passed on.
     */
    private String RemoteName, ServerID,SecondPass,ServerName;
    private int RemoteId;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private List<Remotes> remote;
    private TextView txtEmptyList;
    private TextInputLayout inputLayoutRemoteName;
    private List<Servers> servers;
    private LinearLayout linearMain;
    private ViewStub viewStub;
    /**
     * Created and registered at most once per screen, on the first delete tap that finds Wi-Fi
     * enabled; non-null tells each exit path to unregister it.
     */
    private BroadcastReceiver result;
    private String message = "password";
    private String ssid;
    /**
     * Network id of the first configured network whose quoted SSID matches the server's Wi-Fi
     * name; other entries with that SSID are removed.
     */
    public int ssidID;
    public List<Servers> serversInfo;
    /**
     * Elapsed-realtime stamp of the last accepted delete tap; 0 means none yet, so the first tap
     * is judged against 0.
     */
    private long myLastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myLastClickTime = 0;
        setContentView(R.layout.activity_edit_remote);
        // Must run before init and prepareList, because setTexts reads RemoteName and the adapter
        // is given keyList, both filled here.
        prepareInfo();
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("SecondPass", SecondPass);
                    bundle.putLong("ServerID", Long.valueOf(ServerID));
                    bundle.putString("serverName", ServerName);
                    // Unregistering before finish() leaves onDestroy, which sees isFinishing()
                    // true, from unregistering the same receiver a second time.
                    if (result != null)
                        unregisterReceiver(result);
                    Utility.getInstance().goToNewClass(MyApplication.mContext, RemoteListActivity.class, bundle, false, true);
                    finish();
                }
            });
        }
        // Views must be bound before the adapter is attached and before listeners are set on them.
        init();
        prepareList();
        objectActions();
    }

    private void init() {
        recyclerViewKeys = findViewById(R.id.recyclerViewKeys);
        viewStub = findViewById(R.id.viewStub);
        // After inflation, setVisibility calls on viewStub are applied to the inflated view, which
        // is how prepareList shows or hides the empty-list text.
        View view = viewStub.inflate();
        txtEmptyList = view.findViewById(R.id.txtEmptyList);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        edtRemoteName = findViewById(R.id.edtRemoteName);
        imgDeleteRemote = findViewById(R.id.imgDeleteRemote);
        linearMain = findViewById(R.id.linearMain);
        inputLayoutRemoteName = findViewById(R.id.inputLayoutRemoteName);
        setTypeFaces();
        setTexts();
    }


    private void setTypeFaces() {
        txtEmptyList.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        toolbarTitle.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        edtRemoteName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        inputLayoutRemoteName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
    }

    private void setTexts() {
        toolbarTitle.setText(getString(R.string.edit_remote));
        edtRemoteName.setText(RemoteName);
    }


    /**
     * The key count is fixed once prepareInfo has run, so the empty-state choice is made once:
     * zero keys shows the stub's text and hides the list.
     */
    private void prepareList() {
        adapterKeysList = new AdapterKeysList(keyList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewKeys.setLayoutManager(mLayoutManager);
        recyclerViewKeys.setItemAnimator(new DefaultItemAnimator());
        recyclerViewKeys.setAdapter(adapterKeysList);
        if (adapterKeysList.getItemCount() == 0) {
            viewStub.setVisibility(View.VISIBLE);
            recyclerViewKeys.setVisibility(View.GONE);
        } else {
            viewStub.setVisibility(View.GONE);
            recyclerViewKeys.setVisibility(View.VISIBLE);
        }

    }

    private void objectActions() {
        imgDeleteRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a tap that Utility judges too soon after the last accepted one, so a
                // double tap cannot start two deletions.
                if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime))
                    return;
                myLastClickTime = SystemClock.elapsedRealtime();
                // No second password means no server step: rows are deleted locally at once, with
                // no Wi-Fi change.
                if (SecondPass == null)
                    deleteRemoteFromDb();
                else {
                    // Reloads the server row by ServerID; get(0) expects exactly one match, so an
                    // empty result throws.
                    serversInfo = ServersDao.searchServers(MyApplication.mContext).queryBuilder()
                            .where(ServersDao.Properties.Id.eq(ServerID))
                            .list();
                    String wifiName = serversInfo.get(0).getWifiName().toString().trim();

                    WifiManager wifiManager = (WifiManager) MyApplication.mContext.
                            getSystemService(WIFI_SERVICE);

                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String workingPass = null;

                    try {
                        // If decryption throws, workingPass stays null, and the concatenation
                        // below turns it into the text null inside the quotes.
                        workingPass = AESCrypt.decrypt(message, serversInfo.get(0).getFirstPassword());
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }

                    // the reported SSID is wrapped in quotes
                    ssid = wifiInfo.getSSID().substring(1,
                            wifiInfo.getSSID().length() - 1);

                    // The progress dialog opened here is closed in deleteAction; with Wi-Fi off,
                    // only a snack is shown and nothing is deleted.
                    if (wifiManager.isWifiEnabled()) {
                        ProgressDialog.getInstance().showDialog(EditRemoteActivity.this, linearMain);
                        // Adds and switches networks only when the phone is not already on the
                        // server's SSID. Either way the receiver is registered below (once, on the
                        // first tap), so deletion goes on once the network state changes.
                        if (!wifiName.equals(ssid.trim())) {
                            // Android expects an ASCII SSID and passphrase wrapped in double
                            // quotes, hence the added quotes around both values.
                            WifiConfiguration conf = new WifiConfiguration();
                            conf.SSID = "\"".concat(wifiName).concat("\"");
                            conf.preSharedKey = "\"" + workingPass + "\"";
                            // The id that addNetwork returns is not used; the loop below finds the
                            // network id by scanning the configured networks instead.
                            wifiManager.addNetwork(conf);
                            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                            // The first matching entry is enabled with disableOthers set to true,
                            // between a disconnect and a reconnect, so the phone moves to that
                            // network.
                            for (WifiConfiguration i : list) {
                                if (i.SSID != null && i.SSID.equals("\"" + wifiName + "\"")) {
                                    ssidID = i.networkId;
                                    wifiManager.disconnect();
                                    wifiManager.enableNetwork(i.networkId, true);
                                    wifiManager.reconnect();
                                    break;
                                }
                            }
                            // Second pass over the same snapshot: every other entry with the same
                            // quoted SSID is removed, leaving only the one chosen as ssidID.
                            for (WifiConfiguration i : list) {
                                if (i.SSID != null && i.SSID.equals("\"" + wifiName + "\"")) {
                                    if (!(i.networkId == ssidID)) {
                                        wifiManager.removeNetwork(i.networkId);
                                    }
                                }
                            }
                        }
                        // Later taps reuse the registered receiver instead of registering another
                        // instance.
                        if (result == null) {
                            result = new DeleteRemoteConnectivityResult(serversInfo, EditRemoteActivity.this);
                            registerReceiver(result, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                        }
                    } else {
                        Utility.getInstance().showSnack(R.string.turn_on_wifi, linearMain);
                    }
                }
            }
        });
    }

    /**
     * Reads the extras, then loads the remote, its keys and its server; get(0) on remote and
     * servers expects one row each and throws when none exists.
     */
    private void prepareInfo() {
        Bundle bundle = getIntent().getExtras();
        RemoteName = bundle.getString("RemoteName");
        // RemoteId arrives as a string extra; a missing or non-numeric value makes Integer.valueOf
        // throw, so the screen cannot open.
        RemoteId = Integer.valueOf(bundle.getString("RemoteId"));
        remote = RemotesDao.searchRemotes(getApplicationContext()).queryBuilder()
                .where(RemotesDao.Properties.Id.eq(RemoteId))
                .list();
        ServerID = remote.get(0).getServerID().toString();
        keysListRemote = KeysDao.searchKeys(getApplicationContext()).queryBuilder()
                .where(KeysDao.Properties.RemoteID.eq(RemoteId))
                .list();
        // Here the id is parsed to an Integer for the query, while the delete path queries with
        // the raw string.
        servers = ServersDao.searchServers(getApplicationContext()).queryBuilder().where(ServersDao.Properties.Id.eq(Integer.valueOf(ServerID))).list();
        SecondPass = servers.get(0).getSecondPassword();
        ServerName = servers.get(0).getServerName();
        for (int i = 0; i < keysListRemote.size(); i++) {
            // Each Key takes the row's name, status and KeyID, with null as the fourth argument.
            key = new Key(keysListRemote.get(i).getName(), keysListRemote.get(i).getStatus(), keysListRemote.get(i).getKeyID(), null);
            keyList.add(key);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        // Posting defers the lookup until after this method returns, when the done item's view may
        // exist; the null check covers the case where it doesn't. Returning false leaves long
        // clicks unconsumed.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final View doneMenuView = EditRemoteActivity.this.findViewById(R.id.doneItem);
                if (doneMenuView != null) {
                    doneMenuView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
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
        // False is returned for other items and for failed validation; true only when the done
        // item's save goes through.
        boolean retValue = true;
        int id = item.getItemId();
        if (id == R.id.doneItem) {
            edtRemoteName.setError(null);
            boolean cancel = false;
            View focusView = null;
            String remoteName = edtRemoteName.getText().toString();
            // The name is trimmed first, so "  " fails as empty.
            if (!isInputValueLengthValid(remoteName.trim())) {
                edtRemoteName.setError(getString(R.string.remoteName_empty));
                focusView = edtRemoteName;
                cancel = true;
            }
            // Runs even after the empty check fails, so its error text replaces the empty-name
            // message.
            if (!isRemoteNameUnique(RemoteId, remoteName.trim())) {
                edtRemoteName.setError(getString(R.string.remoteName_valid));
                focusView = edtRemoteName;
                cancel = true;
            }
            // Stops at the first failing key. Key names are not trimmed, so " " passes the length
            // check. Each key must be non-empty, unique within the form, and unique among this
            // remote's stored keys.
            for (int i = 0; i < keysListRemote.size(); i++) {
                if (!isInputValueLengthValid(keyList.get(i).getKeyName())) {
                    focusView = recyclerViewKeys.getLayoutManager().findViewByPosition(i);
                    adapterKeysList.setError(focusView, getString(R.string.key_empty));
                    cancel = true;
                    break;
                } else if (!isInputStringRepetitious(i, keyList.get(i).getKeyName())) {
                    focusView = recyclerViewKeys.getLayoutManager().findViewByPosition(i);
                    adapterKeysList.setError(focusView, getString(R.string.key_validInput));
                    cancel = true;
                    break;
                } else if (!isKeyNameUniqueInDB(keysListRemote.get(i).getId().intValue(), keyList.get(i).getKeyName())) {
                    focusView = recyclerViewKeys.getLayoutManager().findViewByPosition(i);
                    adapterKeysList.setError(focusView, getString(R.string.key_validDb));
                    cancel = true;
                    break;
                }
            }
            if (cancel) {
                focusView.requestFocus();
                retValue = false;
            } else {
                // remote holds the single row loaded in prepareInfo; id and server id are written
                // back unchanged, and the name is saved untrimmed even though validation trimmed
                // it.
                for (Remotes remotes : remote) {
                    remotes.setId(remote.get(0).getId());
                    remotes.setName(edtRemoteName.getText().toString());
                    remotes.setServerID(remote.get(0).getServerID());
                    RemotesDao.setRemotes(getApplicationContext()).update(remotes);
                }
                // j walks keysListRemote and keyList together, so row j receives the name edited
                // at position j.
                int j = 0;
                for (Keys keys : keysListRemote) {
                    keys.setId(keysListRemote.get(j).getId());
                    keys.setName(keyList.get(j).getKeyName());
                    keys.setStatus(keysListRemote.get(j).getStatus());
                    keys.setRemoteID(keysListRemote.get(j).getRemoteID());
                    j++;
                    KeysDao.setKeys(getApplicationContext()).update(keys);
                }
                Bundle bundle = new Bundle();
                bundle.putString("SecondPass", SecondPass);
                bundle.putLong("ServerID", Long.parseLong(ServerID));
                bundle.putString("serverName", ServerName);
                if (result != null)
                    unregisterReceiver(result);
                Utility.getInstance().goToNewClass(MyApplication.mContext, RemoteListActivity.class, bundle, false, true);
                finish();
            }
        } else retValue = false;

        return retValue;
    }

    /**
     * True when no other remote of the same server has this name. Stored names are trimmed before
     * comparing, case-sensitively. Example: editing remote 5 to "TV" while remote 7 is stored as
     * "TV " gives false; remote 5's own row is skipped by Id.
     */
    private boolean isRemoteNameUnique(int Id, String RemoteName) {
        boolean flag = true;
        List<Remotes> remotes = RemotesDao.searchRemotes(getApplicationContext()).queryBuilder()
                .where(RemotesDao.Properties.ServerID.eq(ServerID))
                .list();
        for (int i = 0; i < remotes.size(); i++) {
            String name = remotes.get(i).getName().trim().toString();
            if (RemoteName.equals(name) && Id != remotes.get(i).getId()) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * True when no other key of this remote has this name in the database. Id excludes the key
     * being edited; a key in this form counts with the name it is given here, so two keys may swap
     * names. Names are compared untrimmed.
     */
    private boolean isKeyNameUniqueInDB(int Id, String KeyName) {
        boolean flag = true;
        List<Keys> keys = KeysDao.searchKeys(getApplicationContext()).queryBuilder()
                .where(KeysDao.Properties.RemoteID.eq(RemoteId))
                .list();
        for (int i = 0; i < keys.size(); i++) {
            String inputKey = keys.get(i).getName();
            // Replaces a stored name with its current form value. Example: rows 1 "Up" and 2
            // "Down" swapped in the form; checking id 1 with "Down" sees row 2 as "Up", so the
            // result is true.
            for (int j = 0; j < keysListRemote.size(); j++)
                if (keysListRemote.get(j).getId().equals(keys.get(i).getId()))
                    inputKey = keyList.get(j).getKeyName();
            if (KeyName.equals(inputKey) && Id != keys.get(i).getId()) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Only emptiness is tested; the remote name is trimmed by its caller, key names are not.
     */
    private boolean isInputValueLengthValid(String value) {
        return value.length() > 0;
    }

    /**
     * Returns false when any other position j in the form already holds exactly this name.
     * Example: names ["Up","Up"] with j=0 give false, while ["Up","up"] give true.
     */
    private boolean isInputStringRepetitious(int j, String KeyName) {
        boolean flag = true;
        for (int i = 0; i < keysListRemote.size(); i++) {
            String value = keyList.get(i).getKeyName();
            if (KeyName.equals(value) && j != i) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Keys are deleted before the remote row. These are greenDAO bulk deletes, and already-loaded
     * entity objects stay in the session cache.
     */
    private void deleteRemoteFromDb() {
        KeysDao.searchKeys(getApplicationContext()).queryBuilder()
                .where(KeysDao.Properties.RemoteID.eq(RemoteId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        RemotesDao.searchRemotes(getApplicationContext()).queryBuilder()
                .where(RemotesDao.Properties.Id.eq(RemoteId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        Bundle bundle = new Bundle();
        bundle.putString("SecondPass", SecondPass);
        bundle.putLong("ServerID", Long.valueOf(ServerID));
        bundle.putString("serverName", ServerName);
        if (result != null)
            unregisterReceiver(result);
        Utility.getInstance().goToNewClass(MyApplication.mContext, RemoteListActivity.class, bundle, false, true);
        finish();
    }

    /**
     * Sends the delete request with the remote's server-side RemoteID, not the local row id. Local
     * rows are deleted whatever the response text is.
     */
    private void deleteRemoteFromServer() {
        new SocketConnection(MyApplication.mContext, this, linearMain, SocketMethod.getInstance().deleteRemote(remote.get(0).getRemoteID().intValue()), new SocketConnection.SocketResponse() {
            @Override
            public void processFinish(String output) {
                if (output.equals(PhonixString.OK_Respone))
                    deleteRemoteFromDb();
                else
                    deleteRemoteFromDb();
            }
        }).execute();
    }

    /**
     * Every exit that finishes this screen unregisters the receiver first; a screen destroyed
     * otherwise (rotation, the system) releases it here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reached without finishing when the screen is destroyed by rotation or by the system, the
        // case none of the exit paths covered.
        if (result != null && !isFinishing())
            unregisterReceiver(result);
    }

    /**
     * super is not called; finish() ends the screen after the same hand-off to RemoteListActivity
     * used by every other exit.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putString("SecondPass", SecondPass);
        bundle.putLong("ServerID", Long.valueOf(ServerID));
        bundle.putString("serverName", ServerName);
        if (result != null)
            unregisterReceiver(result);
        Utility.getInstance().goToNewClass(MyApplication.mContext, RemoteListActivity.class, bundle, false, true);
        finish();
    }

    /**
     * Decrypts SecondPass. If decryption throws, code stays empty, so a decryption failure takes
     * the local-only branch.
     */
    public void deleteAction() {
        ProgressDialog.getInstance().showDialog(this, linearMain);
        String code = "";
        try {
            code = AESCrypt.decrypt(message, SecondPass);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        if (!code.isEmpty()) {
            deleteRemoteFromServer();
            // The dialog is dismissed as soon as deleteRemoteFromServer returns, not when the
            // server's response arrives.
            ProgressDialog.getInstance().dismissDialog();
        } else {
            deleteRemoteFromDb();
            ProgressDialog.getInstance().dismissDialog();
        }
    }
}
