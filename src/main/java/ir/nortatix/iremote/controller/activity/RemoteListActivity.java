/*
 * Lists the remotes saved for one server, read from the database by the ServerID extra, and on a
 * tap joins that server's Wi-Fi network before moving on to KeysActivity. onCreate takes one of
 * two paths: with the help extra it shows a single sample row and runs a chain of showcase hints;
 * otherwise prepareInfo loads the extras and rows, init binds views, prepareList fills the
 * RecyclerView and objectActions wires the add button. A tap calls connectToServer, which switches
 * networks if needed and registers one RemoteConnectivityResult receiver. The public goToNewClass
 * packs the chosen ids and server data for KeysActivity.
 */
package ir.nortatix.iremote.controller.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.scottyab.aescrypt.AESCrypt;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.base_object.Remote;
import ir.nortatix.iremote.controller.adapter.AdapterRemotesList;
import ir.nortatix.iremote.controller.broadcast_receiver.RemoteConnectivityResult;
import ir.nortatix.iremote.controller.components.ProgressDialog;
import ir.nortatix.iremote.model.db.Remotes;
import ir.nortatix.iremote.model.db.RemotesDao;
import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.model.db.ServersDao;
import ir.nortatix.iremote.utility.HelpShowCases;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.TypeFaceItems;
import ir.nortatix.iremote.utility.Utility;
import ir.nortatix.iremote.utility.constants.HelpShowCasesString;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class RemoteListActivity extends AppCompatActivity
{
    /**
     * Rows from ServersDao matching serverId, refilled on each tap; only the first row is read
     * here, and the list from the first tap is the one handed to the receiver.
     */
    public List<Servers> serversInfo;

    private RecyclerView recyclerViewRemotes;
    private FloatingActionButton fabAddRemote;
    private ViewStub viewStub;
    private TextView txtEmptyList;
    private TextView toolbarTitle;
    private LinearLayout linearMain;

    private ActionBar actionBar;
    private Toolbar toolbar;


    private AdapterRemotesList adapterRemotesList;

    /**
     * Scratch holder reused by prepareInfo while converting rows; the click handlers use their own
     * parameter instead.
     */
    private Remote remote;
    /**
     * Built and registered by the first tap that finds Wi-Fi on, so it stays null on the help path
     * and until such a tap, which is what the null checks before unregisterReceiver guard.
     */
    private RemoteConnectivityResult result;

    /**
     * Second password from the SecondPass extra; it decides whether the add button is shown and is
     * passed on to AddRemoteActivity and KeysActivity.
     */
    private String secondPass = null;
    /**
     * Passphrase given to AESCrypt.decrypt for both the SecondPass extra and the server's stored
     * first password.
     */
    private String message = "password";
    /**
     * Elapsed-realtime stamp of the last accepted tap, shared by list taps and the add button so
     * one throttle covers both.
     */
    private long myLastClickTime = 0;

    private String serverName;
    private Long serverId;
    /**
     * Set from the tapped row in onItemClick, remoteId from its database id and remoteIds from its
     * RemoteID; goToNewClass unboxes both, so it must run only after a tap.
     */
    private Long remoteId;
    private Long remoteIds;

    /**
     * View-model rows shown by the adapter, converted from remotesList, which holds the raw DAO
     * rows.
     */
    private List<Remote> remoteList = new ArrayList<>();
    private List<Remotes> remotesList;

    /**
     * Step tags for helpCaseListener, each naming the hint to show when the current one hides, in
     * the order EDIT_REMOTE, REMOTES, KEYS.
     */
    static final int KEYS = 2;
    static final int REMOTES = 1;
    static final int EDIT_REMOTE = 0;

    private String ssid;
    /**
     * networkId of the saved entry enabled in connectToServer, kept so the duplicate pass spares
     * it; it keeps its previous value, 0 at first, when no switch is made.
     */
    public int ssidID;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_list);
        Bundle extras = getIntent().getExtras();
        // getExtras is read without a null check, so every launch must carry extras; a missing
        // help key reads as false.
        boolean help = extras.getBoolean("help");
        if (help)
        {
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null)
            {
                setSupportActionBar(toolbar);
                actionBar = getSupportActionBar();
                actionBar.setTitle("");//Title is shown by toolbarTitle in setTexts function
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                toolbar.setNavigationOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
                        finish();
                    }
                });
            }
            init();
            fabAddRemote.setVisibility(View.VISIBLE);
            viewStub.setVisibility(View.GONE);
            // A placeholder row with id and RemoteID "1" gives the tour a real row for the edit
            // and select hints; its click does nothing.
            Remote remote = new Remote("1", "1", "RemoteName");
            remoteList.add(remote);
            adapterRemotesList = new AdapterRemotesList(this, remoteList, new AdapterRemotesList.OnItemClickListener()
            {
                @Override
                public void onItemClick(Remote remote)
                {

                }
            });
            adapterRemotesList.notifyDataSetChanged();
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerViewRemotes.setLayoutManager(mLayoutManager);
            recyclerViewRemotes.setItemAnimator(new DefaultItemAnimator());
            recyclerViewRemotes.setAdapter(adapterRemotesList);
            // Posted to run 100 ms later on the main thread, after onCreate returns and the views
            // are attached; hiding this first hint starts helpCaseListener(EDIT_REMOTE).
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    HelpShowCases.getInstance().helpCase(RemoteListActivity.this, R.id.fabAddRemote, HelpShowCasesString.HOW_TO_ADD_REMOTE_TITLE,
                            HelpShowCasesString.HOW_TO_ADD_REMOTE_TEXT).setOnShowcaseEventListener(new helpCaseListener(EDIT_REMOTE));
                }
            }, 100);
        } else
        {
            try
            {
                secondPass = extras.getString("SecondPass");
                // Decryption runs only when the extra exists; on a GeneralSecurityException the
                // raw string stays in secondPass.
                if (secondPass != null) secondPass = AESCrypt.decrypt(message, secondPass);
            } catch (GeneralSecurityException e)
            {
                e.printStackTrace();
            }
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null)
            {
                setSupportActionBar(toolbar);
                actionBar = getSupportActionBar();
                actionBar.setTitle("");//Title is shown by toolbarTitle in setTexts function
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                toolbar.setNavigationOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (result != null) unregisterReceiver(result);
                        Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
                        finish();
                    }
                });
            }
            // prepareInfo must run before init, because setTexts reads serverName for the title,
            // and before prepareList, because it fills remoteList.
            prepareInfo();
            init();
            // The add button is shown only when a SecondPass extra was passed in.
            if (secondPass == null) fabAddRemote.setVisibility(View.GONE);
            else fabAddRemote.setVisibility(View.VISIBLE);
            prepareList();
            objectActions();
        }
    }

    private void init()
    {
        recyclerViewRemotes = findViewById(R.id.recyclerViewRemotes);
        fabAddRemote = findViewById(R.id.fabAddRemote);
        linearMain = findViewById(R.id.linearMain);
        viewStub = findViewById(R.id.viewStub);
        // A ViewStub inflates only once, which holds since init runs once per onCreate; afterwards
        // setVisibility on viewStub is forwarded to the inflated empty-list view.
        View view = viewStub.inflate();
        txtEmptyList = view.findViewById(R.id.txtEmptyList);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        setTypeFaces();
        setTexts();
    }

    private void setTypeFaces()
    {
        toolbarTitle.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtEmptyList.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
    }

    private void setTexts()
    {
        toolbarTitle.setText(getString(R.string.remotes) + " " + serverName);
        txtEmptyList.setText(getString(R.string.empty_remote_text));
    }

    private void prepareList()
    {
        adapterRemotesList = new AdapterRemotesList(this, remoteList, new AdapterRemotesList.OnItemClickListener()
        {
            @Override
            public void onItemClick(Remote remote)
            {
                // Returns without acting when Utility's check on the last accepted tap time
                // reports true; otherwise the time is stamped before any work, so a second fast
                // tap is dropped.
                if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime))
                    return;
                myLastClickTime = SystemClock.elapsedRealtime();
                // The ids were built with String.valueOf in prepareInfo, so parsing them back
                // gives the stored numbers.
                remoteId = Long.valueOf(remote.getId());
                remoteIds = Long.valueOf(remote.getRemoteID());
                Log.d("Meyti", "RemoteIDs = " + String.valueOf(remoteIds) + " AutoIncrementIDs = " + String.valueOf(remoteId));
                connectToServer();
            }
        });
        adapterRemotesList.notifyDataSetChanged();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewRemotes.setLayoutManager(mLayoutManager);
        recyclerViewRemotes.setItemAnimator(new DefaultItemAnimator());
        recyclerViewRemotes.setAdapter(adapterRemotesList);
        // With no rows the empty-list text replaces the list; otherwise the list shows and the
        // text is hidden.
        if (adapterRemotesList.getItemCount() == 0)
        {
            viewStub.setVisibility(View.VISIBLE);
            recyclerViewRemotes.setVisibility(View.GONE);
        } else
        {
            viewStub.setVisibility(View.GONE);
            recyclerViewRemotes.setVisibility(View.VISIBLE);
        }

    }

    private void prepareInfo()
    {
        Bundle extras = getIntent().getExtras();
        secondPass = extras.getString("SecondPass");
        // getLong gives 0 when ServerID is absent, and the query then filters on 0.
        serverId = extras.getLong("ServerID");
        serverName = extras.getString("serverName");
        RemotesDao remotesDao = RemotesDao.searchRemotes(getApplicationContext());
        // Only remotes whose ServerID equals this server are listed, in the order the query
        // returns them.
        remotesList = remotesDao.queryBuilder().where(RemotesDao.Properties.ServerID.eq(serverId)).list();

        for (int i = 0; i < remotesList.size(); i++)
        {
            // Both ids become strings to fit Remote; an empty result leaves remoteList empty and
            // brings up the empty view in prepareList.
            this.remote = new Remote(String.valueOf(remotesList.get(i).getId()), String.valueOf(remotesList.get(i).getRemoteID()), remotesList.get(i).getName());
            remoteList.add(this.remote);
        }
    }

    private void objectActions()
    {

        fabAddRemote.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime))
                    return;
                myLastClickTime = SystemClock.elapsedRealtime();
                // The three values this screen received are handed on unchanged to
                // AddRemoteActivity.
                Bundle bundle = new Bundle();
                bundle.putString("SecondPass", secondPass);
                bundle.putLong("ServerID", serverId);
                bundle.putString("serverName", serverName);
                if (result != null)
                    unregisterReceiver(result);
                Utility.getInstance().goToNewClass(MyApplication.mContext, AddRemoteActivity.class, bundle, false, true);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back leads to MainActivity rather than to whatever screen opened this one.
        if (result != null)
            unregisterReceiver(result);
        Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
        finish();
    }

    /**
     * Every exit that finishes this screen unregisters the receiver first; a screen destroyed
     * otherwise (rotation, the system) releases it here.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (result != null && !isFinishing()) unregisterReceiver(result);
    }

    private void connectToServer()
    {
        // Re-reads the server on each tap; get(0) requires at least one matching row, and only
        // that row's Wi-Fi name and first password are used.
        serversInfo = ServersDao.searchServers(MyApplication.mContext).queryBuilder().where(ServersDao.Properties.Id.eq(serverId)).list();
        String matchSsid = serversInfo.get(0).getWifiName().toString().trim();
        WifiManager wifiManager = (WifiManager) MyApplication.mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssidPass = null;
        try
        {
            // The stored first password is decrypted with the same passphrase; if decryption fails
            // ssidPass stays null.
            ssidPass = AESCrypt.decrypt(message, serversInfo.get(0).getFirstPassword());
        } catch (GeneralSecurityException e)
        {
            e.printStackTrace();
        }
        // getSSID wraps a readable name in double quotes; dropping the first and last characters
        // turns a quoted Home into Home for comparison with matchSsid.
        ssid = wifiInfo.getSSID();
        ssid = ssid.substring(1, ssid.length() - 1);
        // The progress dialog and any network switch happen only with Wi-Fi enabled; otherwise a
        // snackbar asks the user to turn it on and no receiver is registered.
        if (wifiManager.isWifiEnabled())
        {
            ProgressDialog.getInstance().showDialog(RemoteListActivity.this, linearMain);
            // No switch is made when the device is already on the server's network; only the
            // receiver is set up.
            if (!matchSsid.equals(ssid.trim()))
            {
                WifiConfiguration wifiConfig = new WifiConfiguration();
                wifiConfig.SSID = "\"" + matchSsid + "\"";
                wifiConfig.preSharedKey = "\"" + ssidPass + "\"";
                wifiManager.addNetwork(wifiConfig);
                // The list, read after addNetwork, includes the new entry; the first entry whose
                // quoted SSID matches is enabled, with true disabling the others, then the device
                // disconnects and reconnects to it.
                List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                for (WifiConfiguration i : list)
                {
                    if (i.SSID != null && i.SSID.equals("\"" + matchSsid + "\""))
                    {
                        ssidID = i.networkId;
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(i.networkId, true);
                        wifiManager.reconnect();
                        break;
                    }
                }
                // Remove duplicate configurations of the same network
                for (WifiConfiguration i : list)
                {
                    if (i.SSID != null && i.SSID.equals("\"" + matchSsid + "\""))
                    {
                        // Every other matching entry is removed, leaving one saved configuration
                        // for this SSID.
                        if (i.networkId != ssidID)
                            wifiManager.removeNetwork(i.networkId);
                    }
                }

            }
            // The receiver is built and registered once, on the first tap.
            if (result == null)
            {
                // The receiver keeps the serversInfo list from this tap; later taps refill the
                // field but do not rebuild the receiver.
                result = new RemoteConnectivityResult(serversInfo, this);
                registerReceiver(result, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            }
        } else
        {
            Utility.getInstance().showSnack(R.string.turn_on_wifi, linearMain);
        }
    }

    /**
     * Opens KeysActivity with the tapped remote's two ids, the server id and name and the second
     * password, then dismisses the progress dialog shown by connectToServer.
     */
    public void goToNewClass()
    {
        Bundle bundle = new Bundle();
        bundle.putLong("RemoteID", remoteId);
        bundle.putString("SecondPass", secondPass);
        bundle.putLong("ServerID", serverId);
        bundle.putLong("RemoteIds", remoteIds);
        bundle.putString("serverName", serverName);
        if (result != null)
            unregisterReceiver(result);
        Utility.getInstance().goToNewClass(MyApplication.mContext, KeysActivity.class, bundle, false, true);
        ProgressDialog.getInstance().dismissDialog();
        finish();
    }


    /**
     * Chains the help tour: each hint, when hidden, shows the next one with a listener for the
     * step after, and the last step opens KeysActivity in help mode.
     */
    private class helpCaseListener implements OnShowcaseEventListener
    {
        int caseType;

        public helpCaseListener(int caseType)
        {
            this.caseType = caseType;
        }

        @Override
        public void onShowcaseViewHide(ShowcaseView showcaseView)
        {
            switch (caseType)
            {
                case EDIT_REMOTE:
                    HelpShowCases.getInstance().helpCase(RemoteListActivity.this, R.id.imgEditRemote, HelpShowCasesString.HOW_TO_EDIT_REMOTE_TITLE,
                            HelpShowCasesString.HOW_TO_EDIT_REMOTE_TEXT).setOnShowcaseEventListener(new helpCaseListener(REMOTES));
                    break;
                case REMOTES:
                    HelpShowCases.getInstance().helpCase(RemoteListActivity.this, R.id.linearRemote, HelpShowCasesString.HOW_TO_SELECT_REMOTE_TITLE,
                            HelpShowCasesString.HOW_TO_SELECT_REMOTE_TEXT).setOnShowcaseEventListener(new helpCaseListener(KEYS));
                    break;
                case KEYS:
                    // The tour continues in KeysActivity, signalled by the help flag, and this
                    // screen is finished after starting it.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("help", true);
                    Utility.getInstance().goToNewClass(MyApplication.mContext, KeysActivity.class, bundle, false, true);
                    finish();
                    break;
            }
        }

        /**
         * Only the hide event advances the tour; this callback and the show callback do nothing.
         */
        @Override
        public void onShowcaseViewDidHide(ShowcaseView showcaseView)
        {

        }

        @Override
        public void onShowcaseViewShow(ShowcaseView showcaseView)
        {

        }
    }
}
