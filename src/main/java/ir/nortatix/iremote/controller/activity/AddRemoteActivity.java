/*
 * Adds a remote to a server. The screen reads the server's id, name and second password from the
 * launching Intent. It counts the remotes and keys already stored for that server and shows both
 * counts. On save it checks the name and key count in a fixed order and stops at the first
 * failure. If every check passes, it inserts one Remotes row and one Keys row per requested key,
 * then opens KeysActivity with the new remote's ids. The toolbar up arrow and the back button both
 * return to RemoteListActivity with the same three extras this screen received.
 */
package ir.nortatix.iremote.controller.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.model.db.Keys;
import ir.nortatix.iremote.model.db.KeysDao;
import ir.nortatix.iremote.model.db.Remotes;
import ir.nortatix.iremote.model.db.RemotesDao;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.TypeFaceItems;
import ir.nortatix.iremote.utility.Utility;

import java.util.List;

public class AddRemoteActivity extends AppCompatActivity {

    // -:Parameters:-
    private String secondPass;
    private String serverName;
    private Long serverId;
    /**
     * Filled once in prepareInfo with every remote whose ServerID matches serverId.
     */
    private List<Remotes> remotesList;
    /**
     * Reassigned on each pass of the counting loop, so afterwards it holds only the keys of the
     * last remote in remotesList.
     */
    private List<Keys> keysList;
    /**
     * Set once when the screen opens and never refreshed, because a successful save finishes this
     * activity.
     */
    private int usedRemoteCount = 0;
    /**
     * Sum of the key counts over all of this server's remotes; for example, remotes with 8 and 3
     * keys give 11.
     */
    private int usedKeyCount = 0;
    /**
     * SystemClock.elapsedRealtime of the last save tap that passed the double-click guard.
     */
    private long myLastClickTime = 0; // For prevent double click


    // -:Views:-
    private Toolbar toolbar;
    private ActionBar actionBar;

    private TextView toolbarTitle;
    private TextView txtAddRemoteText;
    private TextView txtSave;
    private TextInputLayout inputLayoutRemoteName;
    private TextInputLayout inputLayoutKeyCount;
    private EditText edtRemoteName;
    private EditText edtKeyCount;
    private LinearLayout linearSave;
    private LinearLayout linearMain;
    private TextView txtRemoteCountTitle;
    private TextView txtRemoteCount;
    private TextView txtRemoteCountFrom;
    private TextView txtRemoteTotalCount;
    private TextView txtKeyCountTitle;
    private TextView txtKeyCount;
    private TextView txtKeyCountFrom;
    private TextView txtKeyTotalCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remote);

        // Must run before init, because setTexts displays usedRemoteCount and usedKeyCount, which
        // prepareInfo computes.
        prepareInfo();
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            // The system title is blanked because toolbarTitle shows the title in the custom
            // typeface.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("SecondPass", secondPass);
                    // serverId comes from Bundle.getLong, which yields 0 rather than null when the
                    // extra is absent, so unboxing it here cannot fail.
                    bundle.putLong("ServerID", serverId);
                    bundle.putString("serverName", serverName);
                    Utility.getInstance().goToNewClass(MyApplication.mContext, RemoteListActivity.class, bundle, false, true);
                    finish();
                }
            });
        }

        init();
        objectActions();
    }

    /*
     * 1_fill info from bundle 2_set info to counter
     * */
    private void prepareInfo() {
        Bundle bundle = this.getIntent().getExtras();
        // Expects the ServerID, SecondPass and serverName extras that are forwarded again on every
        // navigation away from this screen.
        serverId = bundle.getLong("ServerID");
        secondPass = bundle.getString("SecondPass");
        serverName = bundle.getString("serverName");

        remotesList = RemotesDao.searchRemotes(getApplicationContext()).queryBuilder().where(RemotesDao.Properties.ServerID.eq(serverId)).list();
        usedRemoteCount = remotesList.size();

        // Runs one Keys query per remote and adds its row count to usedKeyCount.
        for (int i = 0; i < usedRemoteCount; i++) {
            keysList = KeysDao.searchKeys(getApplicationContext()).queryBuilder().where(KeysDao.Properties.RemoteID.eq(remotesList.get(i).getId())).list();
            usedKeyCount += keysList.size();
        }

    }

    private void init() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        txtAddRemoteText = findViewById(R.id.txtAddRemoteText);
        txtSave = findViewById(R.id.txtSave);
        txtRemoteCountTitle = findViewById(R.id.txtRemoteCountTitle);
        txtRemoteCount = findViewById(R.id.txtRemoteCount);
        txtRemoteCountFrom = findViewById(R.id.txtRemoteCountFrom);
        txtRemoteTotalCount = findViewById(R.id.txtRemoteTotalCount);
        txtKeyCountTitle = findViewById(R.id.txtKeyCountTitle);
        txtKeyCount = findViewById(R.id.txtKeyCount);
        txtKeyCountFrom = findViewById(R.id.txtKeyCountFrom);
        txtKeyTotalCount = findViewById(R.id.txtKeyTotalCount);
        inputLayoutRemoteName = findViewById(R.id.inputLayoutRemoteName);
        inputLayoutKeyCount = findViewById(R.id.inputLayoutKeyCount);
        edtRemoteName = findViewById(R.id.edtRemoteName);
        edtKeyCount = findViewById(R.id.edtKeyCount);
        linearSave = findViewById(R.id.linearSave);
        linearMain = findViewById(R.id.linearMain);
        // Both helpers dereference the view fields, so they must follow the findViewById calls
        // above.
        setTexts();
        setTypeFaces();
    }


    private void setTexts() {
        toolbarTitle.setText(getString(R.string.add_remote));
        // The spaces pad the number so it sits apart from the neighbouring label texts.
        txtRemoteCount.setText(" " + String.valueOf(usedRemoteCount) + " ");
        txtKeyCount.setText(" " + String.valueOf(usedKeyCount) + " ");
    }


    private void setTypeFaces() {
        // The same Vazir typeface from TypeFaceItems is applied to every text view, edit text and
        // input layout on the screen.
        toolbarTitle.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtAddRemoteText.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtSave.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        edtRemoteName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        edtKeyCount.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        inputLayoutRemoteName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        inputLayoutKeyCount.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtRemoteCountTitle.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtRemoteCount.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtRemoteCountFrom.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtRemoteTotalCount.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtKeyCountTitle.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtKeyCount.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtKeyCountFrom.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtKeyTotalCount.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
    }


    private void objectActions() {
        linearSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Prevent double click!
                if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime)) {
                    return;
                }
                // Prevent double click!
                myLastClickTime = SystemClock.elapsedRealtime();

                // The checks form one else-if chain: empty name, duplicate name, empty key count,
                // key count range, remote limit, key limit. Only the first failing check sets
                // cancel, and it always sets focusView with it, so focusView is non-null whenever
                // cancel is true.
                boolean cancel = false;
                View focusView = null;
                // Clears errors left by an earlier attempt so that only the current failure is
                // shown.
                edtRemoteName.setError(null);
                edtKeyCount.setError(null);

                    /*
                    Avoid empty inputs
                    * */
                if (0 == edtRemoteName.getText().length()) {
                    // Above ICE_CREAM_SANDWICH the message appears inline on the field; on older
                    // versions a snackbar shows on linearMain instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        edtRemoteName.setError(getString(R.string.remoteName_empty));
                    } else {
                        Utility.getInstance().showSnack(R.string.check_input, linearMain);
                    }
                    cancel = true;
                    focusView = edtRemoteName;

                     /*
                    Avoid Unique inputs
                    * */
                } else if (!isRemoteNameUnique(edtRemoteName.getText().toString())) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        edtRemoteName.setError(getString(R.string.remoteName_valid));
                    } else {
                        Utility.getInstance().showSnack(R.string.check_input, linearMain);
                    }
                    cancel = true;
                    focusView = edtRemoteName;

                    /*
                    Avoid empty inputs
                    * */
                } else if (0 == edtKeyCount.getText().length()) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        edtKeyCount.setError(getString(R.string.key_size));
                    } else {
                        Utility.getInstance().showSnack(R.string.key_size, linearMain);
                    }
                    cancel = true;
                    focusView = edtKeyCount;

                    /*
                    between 1 to 8 is valid
                    * */
                } else if (!isInputValueLenghtValid(edtKeyCount.getText().toString())) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        edtKeyCount.setError(getString(R.string.key_size));
                    } else {
                        Utility.getInstance().showSnack(R.string.key_size, linearMain);
                    }
                    cancel = true;
                    focusView = edtKeyCount;

                    /*
                    Maximum 31 Remote!
                    * */
                } else if (usedRemoteCount == 31) {
                    // Compares against the count taken when the screen opened. Reaching 31
                    // existing remotes blocks any further addition.
                    cancel = true;
                    focusView = edtRemoteName;
                    Utility.getInstance().showSnack(R.string.remote_count_limit, linearMain);

                    /*
                    Check Maximum => 84 Key
                    * */
                } else if (usedKeyCount == 84 || usedKeyCount + Integer.parseInt(edtKeyCount.getText().toString()) > 84) {
                    // Integer.parseInt is safe here because the range check already parsed this
                    // text. For example, with 80 keys in use, an input of 5 gives 85 > 84 and is
                    // rejected, while an input of 4 reaches exactly 84 and is allowed.
                    cancel = true;
                    focusView = edtKeyCount;
                    Utility.getInstance().showSnack(R.string.key_count_limit, linearMain);
                }


                if (cancel) {
                    focusView.requestFocus();
                } else {
                    // Already validated as an integer from 1 to 8.
                    int keyCount = Integer.parseInt(edtKeyCount.getText().toString());
                    /*
                    * 1_find last remoteId and add 1 to it
                    * 2_add remote info to database
                    * 3_find remote got just created
                    * 4_add keys info to database with last key id
                    *  and finally send remote id and remote Table id to KeyActivity via Bundle
                    * */
                    List<Remotes> tempRemotesList = RemotesDao.searchRemotes(getApplicationContext()).queryBuilder().where(RemotesDao.Properties.ServerID.eq(serverId)).list();
                    // The remotes are re-read at save time rather than reusing remotesList.
                    int tempRemotesListSize = tempRemotesList.size();

                    Long remoteIdForRemotesTable;
                    // The new per-server RemoteID is 1 when the server has no remotes. Otherwise
                    // it is one more than the RemoteID of the last row returned; a last RemoteID
                    // of 4 gives 5.
                    if (tempRemotesListSize == 0) {
                        remoteIdForRemotesTable = 1L;
                    } else {
                        remoteIdForRemotesTable = (long) (tempRemotesList.get(tempRemotesListSize - 1).getRemoteID().intValue() + 1);
                    }

                    // The null id lets the database assign the primary key. The server id is
                    // stored as a string.
                    Remotes remotes = new Remotes(null, remoteIdForRemotesTable, edtRemoteName.getText().toString(), String.valueOf(serverId));
                    Log.i("remotelog", "remote added: RemoteId: " + remoteIdForRemotesTable + " RemoteName " + edtRemoteName.getText().toString() + " ServerId " + String.valueOf(serverId));
                    RemotesDao.setRemotes(getApplicationContext()).insert(remotes);

                    // Re-queries by the new RemoteID and serverId to learn the primary key the
                    // insert assigned. The first match is used.
                    tempRemotesList = RemotesDao.searchRemotes(getApplicationContext()).queryBuilder().
                            where(RemotesDao.Properties.RemoteID.eq(remoteIdForRemotesTable),
                                    RemotesDao.Properties.ServerID.eq(serverId)).list();

                    Long lastRemoteId = tempRemotesList.get(0).getId();

                    // Key ids restart at 1 for each remote. With keyCount 3, three rows get ids 1,
                    // 2 and 3 and names made of the R.string.key text followed by 1, 2 and 3. Each
                    // row stores "0" and the remote's primary key as a string.
                    for (int i = 0; i < keyCount; i++) {
                        long keyIdForKeysTable = i + 1;
                        Keys keys = new Keys(null, keyIdForKeysTable, getString(R.string.key) + String.valueOf(i + 1), "0", String.valueOf(lastRemoteId));
                        KeysDao.setKeys(getApplicationContext()).insert(keys);
                        Log.i("remotelog", "keys added: KeyId " + keyIdForKeysTable + " RemoteId " + lastRemoteId);
                    }
                    // KeysActivity receives both the database primary key (RemoteID) and the
                    // per-server number (RemoteIds), plus the server extras it needs to navigate
                    // back.
                    Bundle bundle = new Bundle();
                    bundle.putLong("RemoteID", lastRemoteId);
                    bundle.putLong("RemoteIds", remoteIdForRemotesTable);
                    bundle.putString("SecondPass", secondPass);
                    bundle.putLong("ServerID", serverId);
                    bundle.putString("serverName", serverName);
                    Utility.getInstance().goToNewClass(MyApplication.mContext, KeysActivity.class, bundle, false, true);
                    // Finishing removes this screen, so usedRemoteCount and usedKeyCount never
                    // need updating after an insert.
                    finish();

                }


            }
        });
    }


    @Override
    public void onBackPressed() {
        // Rebuilds the same extras as the toolbar handler so that RemoteListActivity reopens for
        // the same server.
        Bundle bundle = new Bundle();
        bundle.putString("SecondPass", secondPass);
        bundle.putLong("ServerID", serverId);
        bundle.putString("serverName", serverName);
        Utility.getInstance().goToNewClass(MyApplication.mContext, RemoteListActivity.class, bundle, false, true);
        finish();
    }


    private boolean isRemoteNameUnique(String remoteName) {
        boolean isUnique = true;
        // Scans every remote of this server. The comparison uses String.equals, so it is exact and
        // case-sensitive, and any one match makes the name non-unique.
        List<Remotes> list = RemotesDao.searchRemotes(getApplicationContext()).queryBuilder().where(RemotesDao.Properties.ServerID.eq(serverId)).list();
        for (int i = 0; i < list.size(); i++) {
            if (remoteName.equals(list.get(i).getName())) {
                isUnique = false;
            }
        }
        return isUnique;
    }

    private boolean isInputValueLenghtValid(String s) {
        // -: between 1 to 8 is valid :-
        int inputIrs;
        try {
            // Text that is not an integer, or that lies outside int range such as "99999999999",
            // throws NumberFormatException and is reported as invalid.
            inputIrs = Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return false;
        }
        // Only 1 to 8 passes. "0", "9" and "-2" all parse but fail this range check.
        if (inputIrs > 0 && inputIrs < 9) {
            return true;
        } else {
            return false;
        }
    }


}
