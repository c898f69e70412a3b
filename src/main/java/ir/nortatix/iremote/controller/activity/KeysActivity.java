/*
 * Shows the keys stored for one remote as a two-column grid, and sends play or record commands
 * over a socket when a key is tapped. onCreate picks one of two paths from the "help" extra. The
 * tutorial path shows a single placeholder key and a chain of showcase overlays. The normal path
 * has prepareInfo read the intent extras and load database rows, then init and prepareGrid build
 * the views. The decrypted second password sets the admin flag, which decides whether tapping an
 * unrecorded key records it or is refused. Leaving by back press or the toolbar re-encrypts that
 * password and reopens the remote list with the server extras.
 */
package ir.nortatix.iremote.controller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.scottyab.aescrypt.AESCrypt;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.SocketConnection;
import ir.nortatix.iremote.base_object.Key;
import ir.nortatix.iremote.controller.adapter.AdapterKeysGrid;
import ir.nortatix.iremote.controller.components.ProgressDialog;
import ir.nortatix.iremote.model.db.Keys;
import ir.nortatix.iremote.model.db.KeysDao;
import ir.nortatix.iremote.utility.HelpShowCases;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.SocketMethod;
import ir.nortatix.iremote.utility.TypeFaceItems;
import ir.nortatix.iremote.utility.Utility;
import ir.nortatix.iremote.utility.constants.HelpShowCasesString;
import ir.nortatix.iremote.utility.constants.PhonixString;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Activity state lives in fields set in onCreate; the click callbacks and back navigation read
 * them later.
 */
public class KeysActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private ActionBar actionBar;

    private TextView toolbarTitle;

    private RecyclerView recyclerViewKeys;

    private AdapterKeysGrid adapterKeysGrid;

    /**
     * Remote id from the "RemoteIds" extra; cut to int, it goes into the socket play and record
     * messages.
     */
    private Long remoteIds;

    private List<Keys> keysList;

    /**
     * Grid items, filled by prepareInfo from database rows or by the help path with one
     * placeholder. The list is handed to the adapter, so status changes show after
     * notifyDataSetChanged.
     */
    private List<Key> keyList = new ArrayList<>();

    private Key key;

    /**
     * Plain second password once prepareInfo decrypts it; null when the extra is absent, which
     * makes the user a non-admin.
     */
    private String secondPass = null;

    /**
     * Passed as the password argument of AESCrypt both when decrypting the incoming second
     * password and when re-encrypting it on the way out, so both sides must use this same value.
     */
    private String message = "password";

    /**
     * Remote id from the "RemoteID" extra; it filters database rows and is stored in each Key and
     * in each rewritten row.
     */
    private Long remoteID;

    private String serverName;
    private Long serverId;
    private LinearLayout linearMain;
    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime, checked before each tap is
     * handled.
     */
    private long myLastClickTime = 0;
    /**
     * True only when a second password arrived; it picks the branch taken in the grid click
     * handler.
     */
    private Boolean admin = false;
    /**
     * Set on the help path so onBackPressed returns to MainActivity instead of the remote list.
     */
    private Boolean isHelp = false;
    /**
     * Tags passed to helpCaseListener saying which showcase just closed: KEY_STATUS for the first,
     * MAIN_ACTIVITY for the last.
     */
    static final int KEY_STATUS = 0;
    static final int MAIN_ACTIVITY = 1;

    /**
     * Button label for the last showcase in the help sequence.
     */
    private String FINAL_BUTTON_TEXT = "اتمام";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keys);

        // The intent must carry an extras bundle, or this call fails before either path starts.
        if (getIntent().getExtras().getBoolean("help")) {
            isHelp = true;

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
                        // In help mode the up arrow only closes the screen; no extras are rebuilt,
                        // since prepareInfo never ran.
                        KeysActivity.this.finish();
                    }
                });
            }
            // init must run before the adapter is set, because it looks up recyclerViewKeys.
            init();
            // A single placeholder key with status "0", so the grid shows one unrecorded key for
            // the tutorial to point at.
            Key key = new Key("KeyName", "0", 1L, "1");
            keyList.add(key);
            // Taps do nothing during the tutorial.
            adapterKeysGrid = new AdapterKeysGrid(keyList, new AdapterKeysGrid.OnItemClickListener() {
                @Override
                public void onItemClick(Key key) {
                }
            });
            GridLayoutManager gridLayoutManager = new GridLayoutManager(MyApplication.mContext, 2);
            recyclerViewKeys.setHasFixedSize(true);
            recyclerViewKeys.setLayoutManager(gridLayoutManager);
            recyclerViewKeys.setAdapter(adapterKeysGrid);

            // The first showcase is posted 100 ms later instead of run at once, so it starts after
            // onCreate has returned and the grid adapter is in place; it targets linearKey.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HelpShowCases.getInstance().helpCase(KeysActivity.this, R.id.linearKey, HelpShowCasesString.HOW_TO_USE_KEY_TITLE, HelpShowCasesString.HOW_TO_USE_KEY_TEXT).setOnShowcaseEventListener(new helpCaseListener(KEY_STATUS));

                }
            }, 100);

        } else {
            // prepareInfo runs first because the toolbar handler and the admin check below read
            // the fields it sets.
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
                        Bundle b = new Bundle();
                        try {
                            // The password goes back encrypted, the same form prepareInfo expects
                            // on the way in. If encryption throws, the extra is left unset and
                            // only the trace is printed.
                            b.putString("SecondPass", secondPass != null ? AESCrypt.encrypt(message, secondPass) : null);
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                        }
                        // Unboxed here; Bundle.getLong gave 0 if the extra was missing, so
                        // serverId is not null on this path.
                        b.putLong("ServerID", serverId);
                        b.putString("serverName", serverName);
                        Utility.getInstance().goToNewClass(MyApplication.mContext, RemoteListActivity.class, b, false, true);
                        KeysActivity.this.finish();
                    }
                });
            }

            // Admin rights follow only from whether a second password came in, not from its value.
            if (secondPass == null) {
                Log.i("meyti", "secondPass: " + secondPass);
                admin = false;
            } else {
                admin = true;
            }

            init();
            prepareGrid();
        }
    }

    /**
     * Looks up the views both paths share, then applies the title text and font; setTexts and
     * setTypeFaces need toolbarTitle found first.
     */
    private void init() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        recyclerViewKeys = findViewById(R.id.recyclerViewKeys);
        linearMain = findViewById(R.id.linearMain);
        setTexts();
        setTypeFaces();
    }

    private void setTexts() {
        toolbarTitle.setText(getString(R.string.keys));
    }

    private void setTypeFaces() {
        toolbarTitle.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
    }

    /**
     * Builds the real adapter, whose click handler chooses among three actions: refuse, record or
     * play.
     */
    private void prepareGrid() {
        adapterKeysGrid = new AdapterKeysGrid(keyList, new AdapterKeysGrid.OnItemClickListener() {
            @Override
            public void onItemClick(final Key item) {
                // throws if the key's remote id is not numeric
                // The socket messages use the "RemoteIds" extra, while the database queries use
                // remoteID. intValue keeps only the low 32 bits of the long.
                int rmtIds = remoteIds.intValue();
                int kyId = item.getKeyID().intValue();
                // Returns early when checkLastClickTimeStatus reports true for the last accepted
                // tap time. Otherwise the time is updated before any request starts, so repeated
                // taps are checked against this one.
                if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime)) {
                    return;
                }
                myLastClickTime = SystemClock.elapsedRealtime();
                // Non-admin users can only play keys that are already recorded; status "0" marks
                // an unrecorded key and gets the access-denied snack.
                if (!admin) {
                    if (item.getStatus().equals("0")) {
                        Utility.getInstance().showSnack(R.string.access_denied_record, linearMain);
                    } else {
                        // The dialog is dismissed in processFinish whatever the reply, so it stays
                        // up until the socket task answers.
                        ProgressDialog.getInstance().showDialog(KeysActivity.this, linearMain);
                        String body = SocketMethod.getInstance().playKey(rmtIds, item.getKeyID().intValue());
                        SocketConnection.SocketResponse socketResponses = new SocketConnection.SocketResponse() {
                            @Override
                            public void processFinish(String output) {

                                // Only a reply equal to the OK constant counts as success; any
                                // other text shows the failure message.
                                if (output.equals(PhonixString.OK_Respone)) {
                                    Log.i("mamali", " play key is ok");
                                    Utility.getInstance().showSnack(R.string.success_mission, linearMain);
                                } else {
                                    Log.i("mamali", " play key is not ok");
                                    Utility.getInstance().showSnack(R.string.change_password_Failed, linearMain);
                                }
                                ProgressDialog.getInstance().dismissDialog();
                            }
                        };
                        SocketConnection socketObject = new SocketConnection(MyApplication.mContext, KeysActivity.this, linearMain, body, socketResponses);
                        socketObject.execute();
                    }

                } else if (item.getStatus().equals("0")) {//admin password
                    ProgressDialog.getInstance().showDialog(KeysActivity.this, linearMain);
                    Log.i("mamali", "test password is ok and status is 0");

                    String body = SocketMethod.getInstance().recordKey(remoteIds.intValue(), item.getKeyID().intValue());

                    SocketConnection.SocketResponse socketResponses = new SocketConnection.SocketResponse() {
                        @Override
                        public void processFinish(String output) {

                            if (output.equals(PhonixString.OK_Respone)) {
                                Log.i("mamali", "Record RemoteId = " + remoteIds.intValue() + " KeyId = " + item.getKeyID().intValue());

                                QueryBuilder<Keys> queryBuilder = KeysDao.searchKeys(getApplicationContext()).queryBuilder();
                                // Rows are matched by key name and remoteID, since the tapped Key
                                // carries its name.
                                List<Keys> matchingKeys = queryBuilder.where(KeysDao.Properties.Name.eq(item.getKeyName()), KeysDao.Properties.RemoteID.eq(remoteID)).list();
                                // Each matching row gets status "1" and is written back with
                                // insertOrReplace, and the tapped item is also set to "1" so the
                                // grid redraws it as recorded. With no matching row, only the
                                // snack and dialog dismissal happen, and the grid keeps showing
                                // status "0".
                                for (Keys keyRow : matchingKeys) {
                                    keyRow.setId(matchingKeys.get(0).getId());
                                    keyRow.setKeyID(matchingKeys.get(0).getKeyID());
                                    keyRow.setName(matchingKeys.get(0).getName());
                                    keyRow.setStatus("1");
                                    keyRow.setRemoteID(String.valueOf(remoteID));
                                    Log.i("mamali", "Update DB success");
                                    KeysDao.setKeys(getApplicationContext()).insertOrReplace(keyRow);
                                    item.setStatus("1");
                                    adapterKeysGrid.notifyDataSetChanged();
                                }

                                Utility.getInstance().showSnack(R.string.success_mission, linearMain);
                                ProgressDialog.getInstance().dismissDialog();

                            } else {
                                Log.i("mamali", "test password is ok and status is 0 and record is not ok");
                                Utility.getInstance().showSnack(R.string.change_password_Failed, linearMain);
                                ProgressDialog.getInstance().dismissDialog();

                            }
                        }
                    };
                    SocketConnection socketObject = new SocketConnection(MyApplication.mContext, KeysActivity.this, linearMain, body, socketResponses);
                    socketObject.execute();
                } else {
                    ProgressDialog.getInstance().showDialog(KeysActivity.this, linearMain);
                    Log.i("mamali1", "rmtId: " + rmtIds + "kyId: " + kyId);
                    String body = SocketMethod.getInstance().playKey(remoteIds.intValue(), item.getKeyID().intValue());

                    SocketConnection.SocketResponse socketResponses = new SocketConnection.SocketResponse() {
                        @Override
                        public void processFinish(String output) {
                            if (output.equals(PhonixString.OK_Respone)) {
                                Log.i("mamali", "test password is ok and status is 1 and play is ok");
                                Utility.getInstance().showSnack(R.string.success_mission, linearMain);
                                ProgressDialog.getInstance().dismissDialog();
                            } else {
                                Log.i("mamali", "test password is ok and status is 1 and play is not ok");

                                Utility.getInstance().showSnack(R.string.change_password_Failed, linearMain);
                                ProgressDialog.getInstance().dismissDialog();
                            }
                        }
                    };

                    SocketConnection socketObject = new SocketConnection(MyApplication.mContext, KeysActivity.this, linearMain, body, socketResponses);
                    socketObject.execute();
                }
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MyApplication.mContext, 2);
        recyclerViewKeys.setHasFixedSize(true);
        recyclerViewKeys.setLayoutManager(gridLayoutManager);
        recyclerViewKeys.setAdapter(adapterKeysGrid);
    }

    /**
     * Reads every extra this activity needs and turns the database rows for remoteID into grid
     * items. Missing long extras become 0 through Bundle.getLong.
     */
    private void prepareInfo() {
        Bundle bundle = getIntent().getExtras();

        remoteID = bundle.getLong("RemoteID");

        remoteIds = bundle.getLong("RemoteIds");

        try {
            secondPass = bundle.getString("SecondPass");
            // The extra arrives AES-encrypted with message as the password; a null extra stays
            // null.
            secondPass = secondPass != null ? AESCrypt.decrypt(message, secondPass) : null;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        serverId = bundle.getLong("ServerID");

        serverName = bundle.getString("serverName");

        QueryBuilder<Keys> queryBuilder = KeysDao.searchKeys(getApplicationContext()).queryBuilder();

        // Each Keys row for this remote becomes one Key, in the order the query returns them; an
        // empty result gives an empty grid.
        keysList = queryBuilder.where(KeysDao.Properties.RemoteID.eq(remoteID)).list();

        for (int i = 0; i < keysList.size(); i++) {
            key = new Key(keysList.get(i).getName(), keysList.get(i).getStatus(), keysList.get(i).getKeyID(), remoteID.toString());
            keyList.add(key);
        }
    }


    /**
     * Mirrors the toolbar up arrow: in help mode it returns to MainActivity, otherwise it rebuilds
     * the remote-list extras with the re-encrypted password.
     */
    @Override
    public void onBackPressed() {
        if (isHelp) {
            Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
            this.finish();
        } else {
            Bundle b = new Bundle();
            try {
                b.putString("SecondPass", secondPass != null ? AESCrypt.encrypt(message, secondPass) : null);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            b.putLong("ServerID", serverId);
            b.putString("serverName", serverName);
            Utility.getInstance().goToNewClass(MyApplication.mContext, RemoteListActivity.class, b, false, true);
            KeysActivity.this.finish();
        }
    }

    /**
     * Chains the tutorial steps: each hide event starts the next step, chosen by caseType.
     */
    private class helpCaseListener implements OnShowcaseEventListener {
        int caseType;

        public helpCaseListener(int caseType) {
            this.caseType = caseType;
        }

        @Override
        public void onShowcaseViewHide(ShowcaseView showcaseView) {
            // KEY_STATUS opens the second showcase on txtNotRecorded with a listener tagged
            // MAIN_ACTIVITY. When that one hides, MainActivity is opened and this screen closes.
            // Other values do nothing.
            switch (caseType) {
                case KEY_STATUS: {
                    ShowcaseView sv = HelpShowCases.getInstance().helpCase(KeysActivity.this, R.id.txtNotRecorded, HelpShowCasesString.HOW_TO_SHOW_KEY_STATUS_TITLE, HelpShowCasesString.HOW_TO_SHOW_KEY_STATUS_TEXT);
                    sv.setOnShowcaseEventListener(new helpCaseListener(MAIN_ACTIVITY));
                    sv.setButtonText(FINAL_BUTTON_TEXT);
                }
                break;
                case MAIN_ACTIVITY: {
                    Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, true, false);
                    KeysActivity.this.finish();
                }
                break;
            }
        }

        /**
         * The other two showcase events need no action.
         */
        @Override
        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

        }

        @Override
        public void onShowcaseViewShow(ShowcaseView showcaseView) {

        }
    }

}
