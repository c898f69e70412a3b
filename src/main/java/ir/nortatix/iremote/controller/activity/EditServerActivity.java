/*
 * Lets the user rename one saved server record, change its stored passwords, delete it, or clear
 * its remotes. The record is picked by the "ServerName" intent extra. onCreate binds the views and
 * shows a progress dialog. prepareInfo then loads the matching Servers row, decrypts its two
 * passwords into fields, and sets ServerResponseTestPass by whether a second password exists. That
 * flag decides, in the save handler and in the delete/format dialog, whether the device is
 * contacted through SocketConnection before the local database changes. Every completed action
 * opens MainActivity and finishes this activity.
 */
package ir.nortatix.iremote.controller.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.scottyab.aescrypt.AESCrypt;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.SocketConnection;
import ir.nortatix.iremote.base_object.Server;
import ir.nortatix.iremote.controller.components.ProgressDialog;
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

public class EditServerActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ActionBar actionBar;
    private TextView toolbarTitle;
    private TextView txtSave;
    private EditText edtServerName;
    private EditText edtFirstPassword;
    private EditText edtFirstPasswordConfirm;
    private EditText edtSecondPassword;
    private EditText edtSecondPasswordConfirm;
    private TextInputLayout inputLayoutServerName;
    private TextInputLayout inputLayoutFirstPassword;
    private TextInputLayout inputLayoutFirstPasswordConfirm;
    private TextInputLayout inputLayoutSecondPassword;
    private TextInputLayout inputLayoutSecondPasswordConfirm;
    private LinearLayout linearMain;
    private LinearLayout linearSave;
    private LinearLayout linearPasswordChange;
    /**
     * Extras of the launching intent; read in onCreate and read again in prepareInfo, which
     * expects a "ServerName" entry.
     */
    public Bundle getBundle = null;
    /**
     * Every Servers row in the database, scanned by prepareInfo for the one whose name matches the
     * extra.
     */
    public List<Servers> serversInfo;
    /**
     * Built from the matched row with its passwords still encrypted; the save handler looks the
     * row up again by this object's name, which is the name loaded at start, not the text being
     * edited.
     */
    public Server server;
    public List<Server> serverList = new ArrayList<Server>();
    /**
     * Id of the matched row; delete and format filter remotes, keys and the server row by it.
     */
    private Long serverID;
    /**
     * SSID stored for the server; on delete, saved Wi-Fi networks with this SSID are removed from
     * the phone.
     */
    private String wifiName;
    /**
     * Current first password in plain text as loaded; typed "current" passwords are checked
     * against it and it is re-encrypted on name-only saves.
     */
    String ServerFirstPas;
    /**
     * Current second password in plain text, set to the empty string when the row has none;
     * prepareInfo uses that emptiness to pick the mode.
     */
    String ServerSecondPass = null;
    boolean ServerResponseCondition = false;
    /**
     * True when the server has a second password; then the save handler allows password changes
     * and delete/format send a clear request to the device first.
     */
    boolean ServerResponseTestPass = false;
    /**
     * elapsedRealtime of the last accepted tap, shared by save, delete and format so a quick
     * second tap on any of them is dropped.
     */
    private long myLastClickTime = 0;
    public static String EditAction = "edit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: init binds the views that prepareInfo fills and hides, and the progress
        // dialog shown here is dismissed inside prepareInfo on both of its branches.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_server);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The toolbar's up arrow returns to MainActivity and finishes this activity, the same
            // as onBackPressed, instead of relying on default up navigation.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
                    finish();
                }
            });
        }
        init();
        ProgressDialog.getInstance().showDialog(EditServerActivity.this, linearMain);
        getBundle = this.getIntent().getExtras();
        prepareInfo();
        objectActions();
    }

    /**
     * Looks up every view first; setTexts and setTypeFaces run last because they dereference the
     * fields bound here.
     */
    private void init() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        txtSave = findViewById(R.id.txtSave);
        edtServerName = findViewById(R.id.edtServerName);
        edtFirstPassword = findViewById(R.id.edtFirstPassword);
        edtFirstPasswordConfirm = findViewById(R.id.edtFirstPasswordConfirm);
        edtSecondPassword = findViewById(R.id.edtSecondPassword);
        edtSecondPasswordConfirm = findViewById(R.id.edtSecondPasswordConfirm);
        inputLayoutServerName = findViewById(R.id.inputLayoutServerName);
        inputLayoutFirstPassword = findViewById(R.id.inputLayoutFirstPassword);
        inputLayoutFirstPasswordConfirm = findViewById(R.id.inputLayoutFirstPasswordConfirm);
        inputLayoutSecondPassword = findViewById(R.id.inputLayoutSecondPassword);
        inputLayoutSecondPasswordConfirm = findViewById(R.id.inputLayoutSecondPasswordConfirm);
        linearSave = findViewById(R.id.linearSave);
        linearPasswordChange = findViewById(R.id.linearPasswordChange);
        linearMain = findViewById(R.id.linearMain);
        setTexts();
        setTypeFaces();
    }

    private void setTexts() {
        toolbarTitle.setText(getString(R.string.edit_server));
    }

    private void setTypeFaces() {
        // Applies the same Vazir typeface to the toolbar title, the save label, all five inputs
        // and their TextInputLayouts, so the floating labels match the typed text.
        toolbarTitle.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtSave.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        edtServerName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        edtFirstPassword.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        edtFirstPasswordConfirm.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        edtSecondPassword.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        edtSecondPasswordConfirm.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        inputLayoutServerName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        inputLayoutFirstPassword.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        inputLayoutFirstPasswordConfirm.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        inputLayoutSecondPassword.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        inputLayoutSecondPasswordConfirm.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
    }

    /**
     * Matching is done in Java over all rows rather than by query; if several rows share the name,
     * the last one wins for server, serverID and wifiName, and every match is added to serverList.
     */
    private void prepareInfo() {
        getBundle = this.getIntent().getExtras();
        // String.valueOf turns a missing extra into the text "null", so a missing name matches
        // only a row whose name is null (see the matching below).
        String ServerName = (String.valueOf(getBundle.getString("ServerName")));
        serversInfo = ServersDao.searchServers(getApplicationContext()).queryBuilder().list();
        for (int i = 0; i < serversInfo.size(); i++) {
            // String.valueOf on the stored name as well, so a row with a null name compares as the
            // text "null" instead of throwing.
            if (String.valueOf(serversInfo.get(i).getServerName()).equals(ServerName)) {
                Log.i("tebi", "1");
                serverID = serversInfo.get(i).getId();
                wifiName = serversInfo.get(i).getWifiName();
                server = new Server(serversInfo.get(i).getServerName(),
                        serversInfo.get(i).getWifiName(),
                        serversInfo.get(i).getFirstPassword(),
                        serversInfo.get(i).getSecondPassword(),
                        5);
                serverList.add(server);
            }
        }
        // Prefills the name field so the user edits the current name; password fields start empty.
        edtServerName.setText(server.getServerName());
        try {
            // The second password may be stored as null, which the name-only save in the
            // single-password branch writes; null is mapped to the empty string so the mode test
            // below works.
            String ServerSec_Pass_txt = server.getSecondPassword();
            if (ServerSec_Pass_txt != null) {
                ServerSecondPass = AESCrypt.decrypt("password", ServerSec_Pass_txt.toString());
            } else {
                ServerSecondPass = "";
            }
            // Decryption uses the same key string as every encrypt call in this activity; changing
            // it in one place would make stored rows unreadable in the others.
            ServerFirstPas = AESCrypt.decrypt("password", server.getFirstPassword().toString());
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // Only a server with a second password lets the password fields be changed
        if (ServerSecondPass.equals("")) {
            linearPasswordChange.setVisibility(View.GONE);
            ServerResponseTestPass = false;
            ProgressDialog.getInstance().dismissDialog();
        } else {
            ServerResponseTestPass = true;
            ProgressDialog.getInstance().dismissDialog();
            Log.i("rolo", "as manager ");

        }
    }

    private void objectActions() {
        linearSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When Utility reports the previous tap as too recent the tap is ignored;
                // otherwise its time is recorded before any work starts.
                if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime))
                    return;
                else
                    myLastClickTime = SystemClock.elapsedRealtime();
                // Two-password mode: the branch taken depends on which of the four password fields
                // are filled.
                if (ServerResponseTestPass) {
                    List<Servers> serverList;
                    // Queried by the name loaded in prepareInfo, so the row is found even after
                    // the user has typed a new name; get(0) below relies on at least one row
                    // matching.
                    serverList = ServersDao.searchServers(getApplicationContext()).queryBuilder().where(ServersDao.Properties.ServerName.eq(server.getServerName().toString())).list();
                    // Clears errors left from an earlier tap so only this pass's failures are
                    // shown.
                    edtServerName.setError(null);
                    edtFirstPassword.setError(null);
                    edtFirstPasswordConfirm.setError(null);
                    edtSecondPassword.setError(null);
                    edtSecondPasswordConfirm.setError(null);
                    // In each pair the first field is checked against the stored password, and the
                    // "Confirm" field carries the new value that is sent and saved.
                    String firstPass = edtFirstPassword.getText().toString();
                    String secondPass = edtSecondPassword.getText().toString();
                    String FirstPassConfirm = edtFirstPasswordConfirm.getText().toString();
                    String SecondPassConfirm = edtSecondPasswordConfirm.getText().toString();
                    String ServerNameInput = edtServerName.getText().toString();
                    String ServerNameDB = serverList.get(0).getServerName().toString();
                    String ServerFirstPas_DB = "";
                    String ServerSecondPass_DB = "";
                    try {
                        // Fresh plain-text copies of the stored passwords; when only one password
                        // changes, the other is taken from these and sent and saved unchanged.
                        ServerFirstPas_DB = AESCrypt.decrypt("password",
                                serverList.get(0).getFirstPassword().toString());
                        ServerSecondPass_DB = AESCrypt.decrypt("password",
                                serverList.get(0).getSecondPassword().toString());
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
                    // Id of the row being edited, passed to isServerNameValid so the row's own
                    // name is not reported as taken.
                    int ServerID = serverList.get(0).getId().intValue();

                    // Case one: name filled and all four password fields empty means a rename
                    // only, with no device contact. For example, changing "Hall" to "Lobby" with
                    // blank password fields lands here.
                    if (edtServerName.getText().length() != 0 &&
                            edtFirstPassword.getText().length() == 0 &&
                            edtFirstPasswordConfirm.getText().length() == 0 &&
                            edtSecondPassword.getText().length() == 0 &&
                            edtSecondPasswordConfirm.getText().length() == 0) {
                        if (isServerNameValid(ServerID, ServerNameInput)) {
                            // Each row from the name query gets the first row's id, the new name
                            // and its current passwords re-encrypted, so only the name changes in
                            // content.
                            for (Servers serverRow : serverList) {
                                serverRow.setId(serverList.get(0).getId());
                                serverRow.setServerName(ServerNameInput);
                                try {
                                    serverRow.setFirstPassword(AESCrypt.encrypt("password", ServerFirstPas));
                                    serverRow.setSecondPassword(AESCrypt.encrypt("password", ServerSecondPass));
                                } catch (GeneralSecurityException e) {
                                    e.printStackTrace();
                                }
                                // update writes the entity and refresh reloads it from the
                                // database so the in-memory object matches the stored row.
                                ServersDao.setServers(getApplicationContext()).update(serverRow);
                                ServersDao.setServers(getApplicationContext()).refresh(serverRow);
                                Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
                                EditServerActivity.this.finish();
                            }
                        } else {
                            edtServerName.setError(getString(R.string.serverName_valid));
                            edtServerName.requestFocus();
                        }
                    } else if (edtServerName.getText().length() != 0 &&
                            edtFirstPassword.getText().length() != 0 &&
                            edtFirstPasswordConfirm.getText().length() != 0 &&
                            edtSecondPassword.getText().length() == 0 &&
                            edtSecondPasswordConfirm.getText().length() == 0) {
                        // Case two (first password and its new value filled, second pair empty):
                        // the name is checked only when it actually changed, since the row's own
                        // name always passes isServerNameValid anyway.
                        if (!ServerNameDB.equals(ServerNameInput)) {
                            if (!isServerNameValid(ServerID, ServerNameInput)) {
                                edtServerName.setError(getString(R.string.serverName_valid));
                                edtServerName.requestFocus();
                                return;
                            }
                        }
                        // Old first password must be 8 to 12 characters and equal the stored one,
                        // and the new value must also be 8 to 12 characters, before anything is
                        // sent.
                        if (isInputValueLengthValid(firstPass)) {
                            if (isPassValid(ServerFirstPas, firstPass)) {
                                if (isInputValueLengthValid(FirstPassConfirm)) {
                                    // changePassword takes both passwords, so the unchanged second
                                    // password from the database goes along with the new first
                                    // one.
                                    final String secondPassDB = ServerSecondPass_DB;
                                    // The database is rewritten only inside processFinish and only
                                    // when the device answers with PhonixString.OK_Respone; any
                                    // other answer leaves the row unchanged.
                                    new SocketConnection(MyApplication.mContext, EditServerActivity.this, linearMain
                                            , SocketMethod.getInstance().changePassword(FirstPassConfirm, secondPassDB)
                                            , new SocketConnection.SocketResponse() {
                                        @Override
                                        public void processFinish(final String response) {
                                            if (response.equals(PhonixString.OK_Respone)) {
                                                // On success every matched row gets the new name,
                                                // the new first password and the unchanged second
                                                // password, each encrypted with the shared key
                                                // string.
                                                for (Servers serverRow : serverList) {
                                                    serverRow.setId(serverList.get(0).getId());
                                                    serverRow.setServerName(ServerNameInput);
                                                    try {
                                                        serverRow.setFirstPassword(AESCrypt.encrypt("password", FirstPassConfirm));
                                                    } catch (GeneralSecurityException e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        serverRow.setSecondPassword(AESCrypt.encrypt("password", secondPassDB));
                                                    } catch (GeneralSecurityException e) {
                                                        e.printStackTrace();
                                                    }
                                                    Log.i("rolo", "Update DB success");
                                                    ServersDao.setServers(getApplicationContext()).update(serverRow);
                                                    ServersDao.setServers(getApplicationContext()).refresh(serverRow);
                                                }
                                                Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
                                                EditServerActivity.this.finish();
                                                Log.i("rolo", "response from async : " + response);
                                            } else {
                                                // On failure a snackbar is shown on linearMain and
                                                // the activity stays open so the user can retry.
                                                Utility.getInstance().showSnack(R.string.change_password_Failed, linearMain);
                                                Log.i("rolo", "Update DB failed");
                                                Log.i("rolo", "response from async in null ! ");
                                            }
                                        }
                                    }).execute();
                                } else {
                                    edtFirstPasswordConfirm.setError(getString(R.string.check_firstPassConfirm));
                                    edtFirstPasswordConfirm.requestFocus();
                                }
                            } else {
                                edtFirstPassword.setError(getString(R.string.check_firstPass_isValid));
                                edtFirstPassword.requestFocus();
                            }
                        } else {
                            edtFirstPassword.setError(getString(R.string.check_firstPass_isEmpty));
                            edtFirstPassword.requestFocus();
                        }
                    } else if (edtServerName.getText().length() != 0 &&
                            edtFirstPassword.getText().length() == 0 &&
                            edtFirstPasswordConfirm.getText().length() == 0 &&
                            edtSecondPassword.getText().length() != 0 &&
                            edtSecondPasswordConfirm.getText().length() != 0) {
                        // Case three mirrors case two for the second password: second pair filled,
                        // first pair empty, with the first password sent and saved unchanged.
                        if (!ServerNameDB.equals(ServerNameInput)) {
                            if (!isServerNameValid(ServerID, ServerNameInput)) {
                                edtServerName.setError(getString(R.string.serverName_valid));
                                edtServerName.requestFocus();
                                return;
                            }
                        }
                        if (isInputValueLengthValid(secondPass)) {
                            if (isPassValid(ServerSecondPass, secondPass)) {
                                if (isInputValueLengthValid(SecondPassConfirm)) {
                                    // Old first password from the database, paired with the new
                                    // second value in the change request.
                                    final String firstPassDB = ServerFirstPas_DB;
                                    new SocketConnection(MyApplication.mContext, EditServerActivity.this, linearMain
                                            , SocketMethod.getInstance().changePassword(firstPassDB, SecondPassConfirm)
                                            , new SocketConnection.SocketResponse() {
                                        @Override
                                        public void processFinish(final String response) {
                                            if (response.equals(PhonixString.OK_Respone)) {
                                                for (Servers serverRow : serverList) {
                                                    serverRow.setId(serverList.get(0).getId());
                                                    serverRow.setServerName(ServerNameInput);
                                                    try {
                                                        serverRow.setFirstPassword(AESCrypt.encrypt("password", firstPassDB));
                                                    } catch (GeneralSecurityException e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        serverRow.setSecondPassword(AESCrypt.encrypt("password", SecondPassConfirm));
                                                    } catch (GeneralSecurityException e) {
                                                        e.printStackTrace();
                                                    }
                                                    Log.i("rolo", "Update DB success");
                                                    ServersDao.setServers(getApplicationContext()).update(serverRow);
                                                    ServersDao.setServers(getApplicationContext()).refresh(serverRow);
                                                }
                                                Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
                                                EditServerActivity.this.finish();
                                                Log.i("rolo", "response from async : " + response);
                                            } else {
                                                Utility.getInstance().showSnack(R.string.change_password_Failed, linearMain);
                                                Log.i("rolo", "Update DB failed");
                                                Log.i("rolo", "response from async in null ! ");
                                            }
                                        }
                                    }).execute();

                                } else {
                                    edtSecondPasswordConfirm.setError(getString(R.string.check_secondPassConfirm));
                                    edtSecondPasswordConfirm.requestFocus();
                                }
                            } else {
                                edtSecondPassword.setError(getString(R.string.check_secondPass_isValid));
                                edtSecondPassword.requestFocus();
                            }
                        } else {
                            edtSecondPassword.setError(getString(R.string.check_secondPass__isEmpty));
                            edtSecondPassword.requestFocus();
                        }
                    } else {
                        // Case four catches every other mix: all four fields filled, an empty
                        // name, or a half-filled pair. Checks run in order and stop at the first
                        // failure. For example, with name, old first password and old second
                        // password filled but the new first empty, it stops at the new first
                        // field. With an empty name it stops at the name.
                        View focusView = null;
                        boolean cancel = false;
                        if (!isInputServerNameLengthValid(ServerNameInput)) {
                            edtServerName.setError(getString(R.string.serverName_empty));
                            focusView = edtServerName;
                            cancel = true;
                        } else if (!isServerNameValid(ServerID, ServerNameInput)) {
                            edtServerName.setError(getString(R.string.serverName_valid));
                            focusView = edtServerName;
                            cancel = true;
                        } else if (!isInputValueLengthValid(firstPass)) {
                            edtFirstPassword.setError(getString(R.string.check_firstPass_isEmpty));
                            focusView = edtFirstPassword;
                            cancel = true;
                        } else if (!isPassValid(ServerFirstPas, firstPass)) {
                            edtFirstPassword.setError(getString(R.string.check_firstPass_isValid));
                            focusView = edtFirstPassword;
                            cancel = true;
                        } else if (!isInputValueLengthValid(FirstPassConfirm)) {
                            edtFirstPasswordConfirm.setError(getString(R.string.check_firstPassConfirm));
                            focusView = edtFirstPasswordConfirm;
                            cancel = true;
                        } else if (!isInputValueLengthValid(secondPass)) {
                            edtSecondPassword.setError(getString(R.string.check_secondPass__isEmpty));
                            focusView = edtSecondPassword;
                            cancel = true;
                        } else if (!isPassValid(ServerSecondPass, secondPass)) {
                            edtSecondPassword.setError(getString(R.string.check_secondPass_isValid));
                            focusView = edtSecondPassword;
                            cancel = true;
                        } else if (!isInputValueLengthValid(SecondPassConfirm)) {
                            edtSecondPasswordConfirm.setError(getString(R.string.check_secondPassConfirm));
                            focusView = edtSecondPasswordConfirm;
                            cancel = true;
                        }
                        // cancel is set only together with focusView, so focusView is non-null
                        // here.
                        if (cancel) {
                            focusView.requestFocus();

                        } else {
                            // All checks passed: both new passwords go to the device, and both are
                            // saved together only on an OK response.
                            new SocketConnection(MyApplication.mContext, EditServerActivity.this, linearMain
                                    , SocketMethod.getInstance().changePassword(FirstPassConfirm, SecondPassConfirm)
                                    , new SocketConnection.SocketResponse() {
                                @Override
                                public void processFinish(final String response) {
                                    if (response.equals(PhonixString.OK_Respone)) {
                                        for (Servers serverRow : serverList) {
                                            serverRow.setId(serverList.get(0).getId());
                                            serverRow.setServerName(ServerNameInput);
                                            try {
                                                serverRow.setFirstPassword(AESCrypt.encrypt("password", FirstPassConfirm));
                                            } catch (GeneralSecurityException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                serverRow.setSecondPassword(AESCrypt.encrypt("password", SecondPassConfirm));
                                            } catch (GeneralSecurityException e) {
                                                e.printStackTrace();
                                            }
                                            Log.i("rolo", "Update DB success");
                                            ServersDao.setServers(getApplicationContext()).update(serverRow);
                                            ServersDao.setServers(getApplicationContext()).refresh(serverRow);
                                        }
                                        Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
                                        EditServerActivity.this.finish();
                                        Log.i("rolo", "response from async : " + response);
                                    } else {
                                        Utility.getInstance().showSnack(R.string.change_password_Failed, linearMain);
                                        Log.i("rolo", "Update DB failed");
                                        Log.i("rolo", "response from async in null ! ");
                                    }
                                }
                            }).execute();

                        }
                    }
                } else {
                    // Single-password mode: the password section is hidden, so only the name can
                    // be saved.
                    List<Servers> serverList;
                    serverList = ServersDao.searchServers(getApplicationContext())
                            .queryBuilder().where(ServersDao.Properties.ServerName.eq(server.getServerName().toString())).list();
                    edtServerName.setError(null);
                    String ServerNameInput = edtServerName.getText().toString();
                    String ServerNameDB = serverList.get(0).getServerName().toString();
                    int ServerID = serverList.get(0).getId().intValue();
                    if (isInputServerNameLengthValid(ServerNameInput)) {
                        // An unchanged name writes nothing; no navigation happens and the activity
                        // stays open.
                        if (!ServerNameDB.equals(ServerNameInput)) {
                            if (isServerNameValid(ServerID, ServerNameInput)) {
                                for (Servers serverRow : serverList) {
                                    serverRow.setId(serverList.get(0).getId());
                                    serverRow.setServerName(ServerNameInput);
                                    try {
                                        // Keeps the first password as loaded and stores null as
                                        // the second password, which prepareInfo reads back as the
                                        // single-password state.
                                        serverRow.setFirstPassword(AESCrypt.encrypt("password", ServerFirstPas));
                                    } catch (GeneralSecurityException e) {
                                        e.printStackTrace();
                                    }
                                    serverRow.setSecondPassword(null);
                                    ServersDao.setServers(getApplicationContext()).update(serverRow);
                                    ServersDao.setServers(getApplicationContext()).refresh(serverRow);
                                    Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
                                    EditServerActivity.this.finish();
                                }
                            } else {
                                edtServerName.setError(getString(R.string.serverName_valid));
                                edtServerName.requestFocus();
                            }
                        }
                    } else {
                        edtServerName.setError(getString(R.string.serverName_empty));
                        edtServerName.requestFocus();
                    }
                }
            }
        });
    }

    // A name is valid when no server uses it, or only the server with the given id does
    private boolean isServerNameValid(int ServerID, String ServerName) {
        // Only the first row with the requested name is compared. For example, renaming row 3 to
        // "Lobby" returns false if row 5 already uses "Lobby", and true if no row or only row 3
        // does.
        List<Servers> servers = ServersDao.searchServers(getApplicationContext()).queryBuilder()
                .where(ServersDao.Properties.ServerName.eq(ServerName))
                .list();
        if (servers.size() == 0) {
            return true;
        } else {
            if (ServerID == servers.get(0).getId().intValue()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Length must be 8 to 12 characters inclusive: "abcd1234" (8) passes, while 7 or 13 characters
     * fail.
     */
    private boolean isInputValueLengthValid(String value) {
        if (value.length() > 7 && value.length() < 13) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any non-empty text passes, including text made only of spaces.
     */
    private boolean isInputServerNameLengthValid(String value) {
        if (value.length() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Exact, case-sensitive comparison; the typed value is the receiver, so a null stored password
     * yields false rather than an exception.
     */
    private boolean isPassValid(String DBPass, String InputPass) {
        if (InputPass.equals(DBPass)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes, rather than returning to whatever screen
        // started this one.
        Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
        finish();
    }

    /**
     * Inflates delete_menu, which the handler below expects to hold deleteItem and formatItem.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.delete_menu, menu);
        // Posting defers the lookup to a later pass of the main looper, after the action bar has
        // placed the menu views. The null check covers the case where no view is found. The
        // long-click listener returns false, so a long press is not consumed.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                View deleteMenuItem = EditServerActivity.this.findViewById(R.id.deleteItem);
                if (deleteMenuItem != null) {
                    deleteMenuItem.setOnLongClickListener(new View.OnLongClickListener() {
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
        // Delete and format share one confirmation dialog and the same tap-time guard; true marks
        // the item handled, false leaves other items to the default handling.
        int id = item.getItemId();
        if (id == R.id.deleteItem) {
            if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime))
                return true;
            else
                myLastClickTime = SystemClock.elapsedRealtime();
            showDeleteDialog(true);
            return true;
        } else if (id == R.id.formatItem) {
            if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime))
                return true;
            else
                myLastClickTime = SystemClock.elapsedRealtime();
            showDeleteDialog(false);
            return true;
        }
        return false;
    }

    private void deleteServerFromDb() {
        // Deletes children before parents: keys of each remote first, then the remotes, then the
        // server row. All are filtered by serverID from prepareInfo.
        List<Remotes> serverRemotes = RemotesDao.searchRemotes(getApplicationContext()).queryBuilder().where(RemotesDao.Properties.ServerID.eq(serverID)).list();
        for (int i = 0; i < serverRemotes.size(); i++) {
            // greenDAO's executeDeleteWithoutDetachingEntities deletes straight in SQL and leaves
            // any cached entity objects in the session untouched.
            KeysDao.searchKeys(getApplicationContext()).queryBuilder()
                    .where(KeysDao.Properties.RemoteID.eq(serverRemotes.get(i).getId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
        RemotesDao.searchRemotes(getApplicationContext()).queryBuilder().where(RemotesDao.Properties.ServerID.eq(serverID)).buildDelete().executeDeleteWithoutDetachingEntities();
        ServersDao.searchServers(getApplicationContext()).queryBuilder().where(ServersDao.Properties.Id.eq(serverID)).buildDelete().executeDeleteWithoutDetachingEntities();
        // Closes the progress dialog opened by the confirmation's OK button before leaving the
        // screen.
        ProgressDialog.getInstance().dismissDialog();
        Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
        EditServerActivity.this.finish();
    }

    private void deleteServerFromServer() {
        // Asks the device to clear its data, then deletes locally on both branches, so the local
        // record is removed whatever the device answers.
        new SocketConnection(MyApplication.mContext, EditServerActivity.this, linearMain
                , SocketMethod.getInstance().clearDataBase()
                , new SocketConnection.SocketResponse() {
            @Override
            public void processFinish(String response) {
                if (response.equals(PhonixString.OK_Respone)) {
                    deleteServerFromDb();
                    Log.i("rolo", "response from async : " + response);
                } else {
                    deleteServerFromDb();
                    Log.i("rolo", "response from async for delete remote in null ! ");
                }
            }
        }).execute();
    }

    private void formatServerFromDb() {
        // Same cascade as deleteServerFromDb minus the server row, so the server stays listed with
        // no remotes or keys.
        List<Remotes> serverRemotes = RemotesDao.searchRemotes(getApplicationContext()).queryBuilder().where(RemotesDao.Properties.ServerID.eq(serverID)).list();
        for (int i = 0; i < serverRemotes.size(); i++) {
            KeysDao.searchKeys(getApplicationContext()).queryBuilder()
                    .where(KeysDao.Properties.RemoteID.eq(serverRemotes.get(i).getId())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
        RemotesDao.searchRemotes(getApplicationContext()).queryBuilder().where(RemotesDao.Properties.ServerID.eq(serverID)).buildDelete().executeDeleteWithoutDetachingEntities();
        ProgressDialog.getInstance().dismissDialog();
        Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
        EditServerActivity.this.finish();
    }

    private void formatServerFromServer() {
        // Sends the same clear request as delete; the local format runs on both branches, whatever
        // the response.
        new SocketConnection(MyApplication.mContext, EditServerActivity.this, linearMain
                , SocketMethod.getInstance().clearDataBase()
                , new SocketConnection.SocketResponse() {
            @Override
            public void processFinish(String response) {
                if (response.equals(PhonixString.OK_Respone)) {
                    formatServerFromDb();
                    Log.i("rolo", "response from async : " + response);
                } else {
                    formatServerFromDb();
                    Log.i("rolo", "response from async for delete remote in null ! ");
                }
            }
        }).execute();
    }

    /**
     * One dialog serves both actions: delete true picks the delete text, icon and full removal,
     * while false picks the format text, icon and remote-only removal.
     */
    private void showDeleteDialog(final boolean delete) {
        final Dialog deleteDialog = new Dialog(this, android.R.style.Theme_Dialog);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deleteDialog.setContentView(R.layout.dialog_delete);
        // Only the OK and Cancel buttons close the dialog; a tap outside it does nothing.
        deleteDialog.setCanceledOnTouchOutside(false);
        final TextView txtMessage = deleteDialog.findViewById(R.id.txtMessage);
        final TextView txtOk = deleteDialog.findViewById(R.id.txtOk);
        final TextView txtCancel = deleteDialog.findViewById(R.id.txtCancel);
        final MaterialRippleLayout rippleOk = deleteDialog.findViewById(R.id.rippleOk);
        final MaterialRippleLayout rippleCancel = deleteDialog.findViewById(R.id.rippleCancel);
        final LinearLayout linearContent = deleteDialog.findViewById(R.id.linearContent);
        final ImageView imgHead = deleteDialog.findViewById(R.id.imgHead);
        txtMessage.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtOk.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtCancel.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ViewGroup.LayoutParams params = linearContent.getLayoutParams();
        // Dialog content is sized to 80% of screen width, e.g. 1080 px wide gives 864 px.
        params.width = (int) (displaymetrics.widthPixels * 0.8);
        if (delete) {
            txtMessage.setText(getString(R.string.are_you_sure_from_delete));
            // setBackgroundDrawable is used below API 16 because setBackground only exists from
            // that level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                imgHead.setBackgroundDrawable(ContextCompat.getDrawable(MyApplication.mContext, R.mipmap.ic_delete));
            } else {
                imgHead.setBackground(ContextCompat.getDrawable(MyApplication.mContext, R.mipmap.ic_delete));
            }
            rippleOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    ProgressDialog.getInstance().showDialog(EditServerActivity.this, linearMain);
                    // The saved Wi-Fi network is removed first, then the device is contacted only
                    // in two-password mode; otherwise the record is deleted locally right away.
                    deleteSSID(wifiName);
                    if (ServerResponseTestPass)
                        deleteServerFromServer();
                    else
                        deleteServerFromDb();
                }
            });
        } else {
            txtMessage.setText(getString(R.string.are_you_sure_from_format));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                imgHead.setBackgroundDrawable(ContextCompat.getDrawable(MyApplication.mContext, R.mipmap.ic_format));
            } else {
                imgHead.setBackground(ContextCompat.getDrawable(MyApplication.mContext, R.mipmap.ic_format));
            }

            rippleOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    ProgressDialog.getInstance().showDialog(EditServerActivity.this, linearMain);
                    // Format follows the same mode rule as delete but leaves the saved Wi-Fi
                    // network in place.
                    if (ServerResponseTestPass)
                        formatServerFromServer();
                    else
                        formatServerFromDb();
                }
            });
        }
        rippleCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    // Saved networks keep their SSID in quotes
    private void deleteSSID(final String SSID) {
        // Networks are scanned only while Wi-Fi is enabled; every configured entry whose SSID
        // equals the name in quotes, e.g. "Hall" matching "\"Hall\"", is removed and the
        // configuration saved after each removal.
        WifiManager wifiManager = (WifiManager) MyApplication.mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration wifiConfig : wifiConfigList) {
                if (wifiConfig.SSID != null && (wifiConfig.SSID.equals("\"" + SSID + "\""))) {
                    int netId = wifiConfig.networkId;
                    wifiManager.removeNetwork(netId);
                    wifiManager.saveConfiguration();
                }
            }
        }
    }
}
