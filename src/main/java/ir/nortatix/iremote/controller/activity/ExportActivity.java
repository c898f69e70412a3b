/*
 * Lets the user pick a server that has a second password, choose some of its remotes as chips, and
 * export them with their keys to one AES-encrypted file that is then shared. Choosing a server in
 * the spinner loads its remotes into the grid, and setTag adds or removes Tag chips in the static
 * mTagList. The export button checks storage permission and a click throttle, then ShowDialog
 * records the file type and opens CodeDialog. The public selectedRemoteList builds the JSON from
 * mTagList and the server shown in the spinner, encrypts it with the given password, caches it and
 * shares it.
 */
package ir.nortatix.iremote.controller.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.plumillonforge.android.chipview.Chip;
import com.plumillonforge.android.chipview.ChipView;
import com.plumillonforge.android.chipview.OnChipClickListener;
import com.scottyab.aescrypt.AESCrypt;

import fr.ganfra.materialspinner.MaterialSpinner;

import ir.nortatix.iremote.ExpandableHeightGridView;
import ir.nortatix.iremote.R;
import ir.nortatix.iremote.base_object.Remote;
import ir.nortatix.iremote.base_object.Tag;
import ir.nortatix.iremote.controller.adapter.AdapterMainChipView;
import ir.nortatix.iremote.controller.adapter.AdapterRemoteGrid;
import ir.nortatix.iremote.controller.components.CodeDialog;
import ir.nortatix.iremote.model.db.Keys;
import ir.nortatix.iremote.model.db.KeysDao;
import ir.nortatix.iremote.model.db.Remotes;
import ir.nortatix.iremote.model.db.RemotesDao;
import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.model.db.ServersDao;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.Permissions.Permission;
import ir.nortatix.iremote.utility.TypeFaceItems;
import ir.nortatix.iremote.utility.Utility;
import ir.nortatix.iremote.utility.constants.JsonString;
import ir.nortatix.iremote.utility.constants.PermissionsRequest;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for picking one server and some of its remotes, then writing them and their keys to one
 * password-encrypted file that is shared. The picked remotes are the chips in mTagList. The grid
 * shows the remotes of the server chosen in the spinner.
 */
public class ExportActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ActionBar actionBar;
    Context context;
    private ChipView mTextChipLayout;
    private ScrollView scrollViewChipList;
    /**
     * Static, so it outlives any single instance; onCreate replaces it with a new list and every
     * spinner selection clears it. Each entry is a Tag of type 1 whose getID is the remote's
     * database row id and whose getRemoteID is its remote id.
     */
    static ArrayList<Chip> mTagList = new ArrayList<>();
    /**
     * Set in onCreate and onStart. onDestroy clears it only if it still points at this instance,
     * so an older instance finishing cannot unset a newer one.
     */
    private static ExportActivity exportActivity;
    MaterialSpinner spinner;
    private List<Remote> remoteList = new ArrayList<>();
    private Remote remote;
    /**
     * Server name to row id, filled by prepareList; two servers with the same name keep only the
     * id put last.
     */
    HashMap<String, Long> spinnerMap = new HashMap<String, Long>();
    ExpandableHeightGridView gridView;
    AdapterRemoteGrid adapterRemoteGrid;
    public AdapterMainChipView adapterMainChipView;
    private RecyclerView recyclerViewKeys;
    private MaterialRippleLayout rippleExport;
    private TextView txtExport;
    LinearLayout linearMain;
    /**
     * False until the first onPause, and onResume calls clear only while it is false; the back
     * paths reset it before finishing.
     */
    private Boolean openChooser = false;
    File file;
    private String FileName;
    /**
     * Overwritten by the single/group choice in ShowDialog; the default applies only until the
     * first choice.
     */
    private String TypeFile = JsonString.MultiFile;
    /**
     * Elapsed-realtime stamp of the last accepted export click, passed to checkLastClickTimeStatus
     * so quick repeat taps are dropped.
     */
    private long myLastClickTime = 0;

    /**
     * Returns the most recently created or started instance, or null once that one is destroyed.
     * The chip click listener calls setTag through it.
     */
    public static ExportActivity instance() {
        return exportActivity;
    }

    /**
     * Takes the static slot back on every return to the foreground, since another instance may
     * have claimed it in the meantime.
     */
    @Override
    protected void onStart() {
        super.onStart();
        exportActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        // A fresh list on every create, so chips picked on an earlier visit do not carry over
        // through the static field.
        mTagList = new ArrayList<>();
        exportActivity = this;
        // The application context is what the grid adapter, the chip adapter and the chip colour
        // lookups receive.
        context = getApplicationContext();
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
                    // Opens FileActionActivity explicitly, the same as onBackPressed.
                    Utility.getInstance().goToNewClass(MyApplication.mContext, FileActionActivity.class, null, false, true);
                    openChooser = false;
                    finish();
                }
            });
        }
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        init();
    }

    private void init() {
        spinner = findViewById(R.id.spinner);
        scrollViewChipList = findViewById(R.id.scrollViewChipList);
        mTextChipLayout = findViewById(R.id.text_chip_layout);
        recyclerViewKeys = findViewById(R.id.recyclerViewKeys);
        linearMain = findViewById(R.id.linearMain);
        gridView = findViewById(R.id.grid_view);
        gridView.setExpanded(true);
        rippleExport = findViewById(R.id.rippleExport);
        txtExport = findViewById(R.id.txtExport);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        setTexts();
        setTypeFaces();
        prepareList();
    }

    private void prepareList() {
        // Only servers with a non-null second password are offered. Their names fill the spinner
        // in query order, and spinnerMap remembers each name's id for onItemSelected.
        List<Servers> listServers = ServersDao.searchServers(getApplicationContext()).queryBuilder().where(ServersDao.Properties.SecondPassword.isNotNull()).list();
        String[] spinnerList = new String[listServers.size()];

        for (int i = 0; i < listServers.size(); i++) {
            spinnerMap.put(listServers.get(i).getServerName(), listServers.get(i).getId());
            spinnerList[i] = listServers.get(i).getServerName();
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(ExportActivity.this, android.R.layout.simple_spinner_item, spinnerList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);

        // Listeners are attached only after the adapter is set, because they read spinner items
        // and spinnerMap.
        objectActions();
    }

    private void objectActions() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Changing server drops every picked chip and its views, since chips must belong
                // to the chosen server's remotes.
                mTagList.clear();
                mTextChipLayout.removeAllViews();
                // MaterialSpinner 2.0.0's getSelectedItem() reads the item before the selected one
                // (it expects a hint), so the item is read at the selected position itself.
                String selectedValue = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                // A name missing from spinnerMap yields null, and the grid is then rebuilt empty.
                Long id = spinnerMap.get(selectedValue);

                if (id == null) {
                    remoteList.clear();
                    setupRemoteListAdapter();
                } else {
                    remoteList.clear();
                    // Each remote of this server becomes a Remote built from its row id, remote id
                    // and name, with both ids turned into strings.
                    List<Remotes> remotesList = RemotesDao.searchRemotes(getApplicationContext()).queryBuilder().where(RemotesDao.Properties.ServerID.eq(id)).list();
                    for (int j = 0; j < remotesList.size(); j++) {
                        remote = new Remote(String.valueOf(remotesList.get(j).getId()), String.valueOf(remotesList.get(j).getRemoteID()), remotesList.get(j).getName());
                        remoteList.add(remote);
                    }

                    setupRemoteListAdapter();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Clears both lists without rebuilding the grid or the chip views.
                remoteList.clear();
                mTagList.clear();
            }
        });
        rippleExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without write-storage permission the click only requests it and returns, so the
                // user must tap again after granting.
                if (!Permission.getInstance().hasPermission(ExportActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    try {
                        Permission.getInstance().checkPermission(ExportActivity.this, PermissionsRequest.MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                    } catch (Exception e) {
                        Log.e("checkPermission", e.getMessage());
                    }
                    return;
                }
                // The throttle is checked after the permission step, so a click that only
                // triggered the permission request does not stamp myLastClickTime.
                if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime)) {
                    return;
                }
                myLastClickTime = SystemClock.elapsedRealtime();
                if (mTagList.size() == 0) {
                    Utility.getInstance().showSnack(R.string.empty_export, linearMain);
                } else {
                    ShowDialog();
                }
            }
        });
    }

    private void setTexts() {
        toolbarTitle.setText(getString(R.string.export_server));
    }

    private void setTypeFaces() {
        txtExport.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        toolbarTitle.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
    }

    /**
     * Adds a chip for keyModel when addTag is true; otherwise removes the matching chip through
     * deleteChip. Either way it rebinds the whole list with a new chip adapter and click listener.
     * Clicking a type-1 chip asks the grid adapter to remove that remote by remote id, then calls
     * back here with the returned Remote and addTag false.
     */
    public void setTag(Remote keyModel, Boolean addTag) {
        AdapterMainChipView chipAdapter = new AdapterMainChipView(context);
        mTextChipLayout.setAdapter(chipAdapter);
        mTextChipLayout.setChipBackgroundColor(ContextCompat.getColor(context, R.color.background_special_gray));

        if (addTag) {
            // Long.valueOf throws NumberFormatException if either string id of keyModel is not
            // numeric.
            mTagList.add(new Tag(keyModel.getRemoteName(), Long.valueOf(keyModel.getId()), Long.valueOf(keyModel.getRemoteID()), 1));
        } else {
            deleteChip(keyModel);
        }

        mTextChipLayout.setChipList(mTagList);
        mTextChipLayout.setOnChipClickListener(new OnChipClickListener() {
            @Override
            public void onChipClick(Chip chip) {
                // The cast holds because every chip in mTagList is a Tag created in setTag.
                Tag tag = (Tag) chip;
                if (tag.getType() == 1) {
                    Long key = tag.getRemoteID();
                    // The grid looks the remote up by remote id, but deleteChip then matches the
                    // chip by the row id of the Remote it returns.
                    Remote keyModel = adapterRemoteGrid.removeFromList(key);
                    ExportActivity.instance().setTag(keyModel, false);
                }
            }
        });

        // Limit the chip list height once its content grows beyond the visible area
        scrollViewChipList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The difference is negative only when the chip content is taller than the scroll
                // view. The view is then given a 0.25 weight with zero height in its LinearLayout
                // parent, and that listener removes itself. Each setTag call adds another
                // listener, and each one stays until it has applied the cap.
                if (scrollViewChipList.getMeasuredHeight() - scrollViewChipList.getChildAt(0).getHeight() < 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.25f);
                    scrollViewChipList.setLayoutParams(layoutParams);
                    scrollViewChipList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }

        });
    }

    /**
     * Removes only the first type-1 chip whose row id equals keyModel's id and stops there. With
     * no match, mTagList stays unchanged.
     */
    private void deleteChip(Remote keyModel) {
        for (int i = 0; i < mTagList.size(); i++) {
            long chipId = ((Tag) mTagList.get(i)).getID();
            long remoteRowId = Long.valueOf(keyModel.getId());
            int type = ((Tag) mTagList.get(i)).getType();

            if (chipId == remoteRowId && type == 1) {
                mTagList.remove(i);
                break;
            }
        }
    }

    /**
     * A new grid adapter is bound over remoteList on every server change.
     */
    private void setupRemoteListAdapter() {
        adapterRemoteGrid = new AdapterRemoteGrid(context, remoteList);
        gridView.setAdapter(adapterRemoteGrid);
    }

    /**
     * Produces {JSON: {Remote: [...], Server: {...}, FileType}} using the JsonString key names.
     * One chip with two stored keys gives one Remote entry holding RemoteId, RemoteName and a Key
     * array of two objects, each with KeyId, KeyName, RemoteId and Status. JSON and encryption
     * errors are thrown before the file is written or shared.
     */
    public void selectedRemoteList(String password) throws JSONException, GeneralSecurityException, IOException {
        JSONArray remoteArray = new JSONArray();
        for (int i = 0; i < mTagList.size(); i++) {
            JSONObject remoteJson = new JSONObject();
            JSONArray keyArray = new JSONArray();
            JSONObject keyJson;
            long remoteID = ((Tag) mTagList.get(i)).getRemoteID();
            remoteJson.put(JsonString.RemoteId, remoteID);
            remoteJson.put(JsonString.RemoteName, mTagList.get(i).getText().toString());

            Long id = ((Tag) mTagList.get(i)).getID();
            // Keys are looked up by the chip's row id, while the exported RemoteId is the chip's
            // remote id.
            List<Keys> keyList = KeysDao.searchKeys(getApplicationContext()).queryBuilder().where(KeysDao.Properties.RemoteID.eq(id)).list();
            for (int j = 0; j < keyList.size(); j++) {
                keyJson = new JSONObject();
                keyJson.put(JsonString.KeyId, keyList.get(j).getKeyID());
                keyJson.put(JsonString.KeyName, keyList.get(j).getName());
                keyJson.put(JsonString.RemoteId, remoteID);
                keyJson.put(JsonString.Status, keyList.get(j).getStatus());
                keyArray.put(keyJson);
            }
            remoteJson.put(JsonString.Key, keyArray);
            remoteArray.put(remoteJson);
        }
        // The server is found again by the name shown in the spinner rather than through
        // spinnerMap. If several servers share the name, the first row is used; if none matches,
        // get(0) throws IndexOutOfBoundsException.
        String serverName = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
        List<Servers> serversList = ServersDao.searchServers(getApplicationContext()).queryBuilder().where(ServersDao.Properties.ServerName.eq(serverName)).list();
        JSONObject serverJson = new JSONObject();
        serverJson.put(JsonString.ServerName, serverName);
        serverJson.put(JsonString.WifiName, serversList.get(0).getWifiName());
        serverJson.put(JsonString.ServerFirstPass, serversList.get(0).getFirstPassword());

        JSONObject remoteDataJson = new JSONObject();
        remoteDataJson.put(JsonString.Remote, remoteArray);
        remoteDataJson.put(JsonString.Server, serverJson);
        remoteDataJson.put(JsonString.FileType, TypeFile.trim());

        JSONObject jsonObject = new JSONObject();
        jsonObject.put(JsonString.JSON, remoteDataJson);

        //convert to jsonString
        String json = jsonObject.toString();
        // The JSON text is trimmed before encryption, and the returned string is what the file
        // stores.
        String encrypt = AESCrypt.encrypt(password, json.trim());
        Log.i("meyti1", "encrypt:" + encrypt);

        // The name is the localized prefix plus the locale's date-time format of now plus ".txt".
        // Two exports in the same formatted instant get the same name.
        FileName = getString(R.string.file_name_start_with) + DateFormat.getDateTimeInstance().format(new Date()) + ".txt";
        file = Utility.getInstance().FileCache(getApplicationContext(), FileName, encrypt);
        // Shared with the wildcard MIME type so that any receiving app can be offered.
        Utility.getInstance().shareFile(this, file, "*/*", "Share iRemote");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume empties the grid's list and selects the first spinner item; coming
        // back from the permission prompt or the share chooser (openChooser, set by onPause) keeps
        // the grid and the picked chips.
        if (!openChooser)
            clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause counts, so after the first pause onResume never calls clear again for this
        // instance.
        openChooser = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exportActivity == this)
            exportActivity = null;
    }

    /**
     * Opens FileActionActivity explicitly instead of plain back, because FileActionActivity
     * finished itself when it started this screen.
     */
    @Override
    public void onBackPressed() {
        Utility.getInstance().goToNewClass(MyApplication.mContext, FileActionActivity.class, null, false, true);
        openChooser = false;
        finish();
    }

    /**
     * Asks whether to export a single file or a group file. Each choice sets TypeFile, opens
     * CodeDialog titled export_file and dismisses this dialog; cancelling leaves TypeFile
     * unchanged. The content gets a tenth of the screen width as its left and right margins, for
     * example 108 px each on a screen 1080 px wide.
     */
    public void ShowDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_file_type);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        TextView txtSingleFileDialog = dialog.findViewById(R.id.txtSingleFile);
        TextView txtGroupFileDialog = dialog.findViewById(R.id.txtGroupFile);
        LinearLayout linearContent = dialog.findViewById(R.id.linearContent);
        MaterialRippleLayout rippleSingleFile = dialog.findViewById(R.id.rippleSingleFile);
        MaterialRippleLayout rippleGroupFile = dialog.findViewById(R.id.rippleGroupFile);

        txtMessage.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtSingleFileDialog.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtGroupFileDialog.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        // The cast needs linearContent's parent in dialog_file_type to be a RelativeLayout;
        // otherwise it throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearContent.getLayoutParams();
        double width = displayMetrics.widthPixels;
        params.rightMargin = (int) (width * 0.1);
        params.leftMargin = (int) (width * 0.1);
        linearContent.setLayoutParams(params);

        // Padding values are raw pixels, not dp.
        txtMessage.setPadding(5, 30, 5, 20);

        dialog.show();
        rippleSingleFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TypeFile = JsonString.SingleFile;
                CodeDialog.getInstance().showDialog(ExportActivity.this, getString(R.string.export_file), null);
                dialog.dismiss();
            }
        });
        rippleGroupFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TypeFile = JsonString.MultiFile;
                CodeDialog.getInstance().showDialog(ExportActivity.this, getString(R.string.export_file), null);
                dialog.dismiss();
            }
        });
    }

    /**
     * Empties remoteList by removing index 0 once per element counted at the start, then asks the
     * spinner for position 0. Any reload of the grid happens through onItemSelected, not here.
     */
    public void clear() {

        int items = remoteList.size();
        if (items > 0)
            for (int i = 0; i < items; i++)
                remoteList.remove(0);

        spinner.setSelection(0);
    }
}
