/*
 * Imports remote-control definitions from a .txt file and saves them to the local database. The
 * file can come from the launching Intent's data URI, from the bundled file browser, or from an
 * automatic scan of several download folders. importFile copies the file into the external cache
 * and checks its extension and size. read then either AES-decrypts the text here (the singleFile
 * choice) or passes it to CodeDialog. decryptFile fills the remote, key and Import lists shown in
 * a two-column grid, and tapping Import runs writeServerToDb, which finds or creates a Servers
 * row, inserts Remotes and Keys rows, deletes the files and opens MainActivity.
 */
package ir.nortatix.iremote.controller.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.scottyab.aescrypt.AESCrypt;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.base_object.Import;
import ir.nortatix.iremote.base_object.Key;
import ir.nortatix.iremote.base_object.PhoenixFiles;
import ir.nortatix.iremote.base_object.Remote;
import ir.nortatix.iremote.controller.adapter.AdapterImportGrid;
import ir.nortatix.iremote.controller.components.CodeDialog;
import ir.nortatix.iremote.model.db.Keys;
import ir.nortatix.iremote.model.db.KeysDao;
import ir.nortatix.iremote.model.db.Remotes;
import ir.nortatix.iremote.model.db.RemotesDao;
import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.model.db.ServersDao;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.Permissions.Permission;
import ir.nortatix.iremote.utility.PhoenixComparator;
import ir.nortatix.iremote.utility.TypeFaceItems;
import ir.nortatix.iremote.utility.Utility;
import ir.nortatix.iremote.utility.constants.JsonString;
import ir.nortatix.iremote.utility.constants.PermissionsRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.com.vassiliev.androidfilebrowser.FileBrowserActivity;

/**
 * Keeps the parsed import in fields so that the dialog callbacks, decryption and database steps,
 * which run at different times, can share it.
 */
public class ImportActivity extends AppCompatActivity {
    /**
     * Collects matching files from all five scanned folders; it is sorted with PhoenixComparator
     * and reversed, then entry 0 is imported.
     */
    List<PhoenixFiles> phoenixFilesList = new ArrayList<>();
    /**
     * Per-folder scan results; each becomes an empty list when scanning its folder throws, so the
     * addAll calls below never receive null.
     */
    List<PhoenixFiles> downloadPhoenixFiles;
    List<PhoenixFiles> zapyaPhoenixFiles;
    List<PhoenixFiles> bluetoothPhoenixFiles;
    List<PhoenixFiles> secondBluetoothPhoenixFiles;
    List<PhoenixFiles> shareItPhoenixFiles;
    /**
     * Holds this activity so listeners inside anonymous classes can use it as the Context of the
     * file-browser Intent.
     */
    Activity activityForButton = null;

    /**
     * Set in onCreate and cleared in onDestroy only when it still points at the instance being
     * destroyed, so instance() can return null.
     */
    private static ImportActivity importActivity;

    public static ImportActivity instance() {
        return importActivity;
    }

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private Uri intentUri;
    private AdapterImportGrid adapterImportGrid;
    private MaterialRippleLayout rippleImport;
    private TextView txtImport, txtServerName;
    private Button btnImport;
    private Import anImport;
    private LinearLayout linearMain;
    private RecyclerView recyclerViewImport;
    private ViewStub viewStub;
    /**
     * Matched in onActivityResult to recognise the file browser's reply.
     */
    private final int REQUEST_CODE_PICK_FILE = 2;

    /**
     * Limit in kilobytes, compared with length / 1024: a 20480-byte file gives 20.0 and passes,
     * while 20481 bytes gives about 20.001 and is rejected.
     */
    private int FILE_SIZE = 20;
    /**
     * One Import per parsed remote, holding its name and key count; this is the grid's data and is
     * empty until ImportingFile runs.
     */
    private List<Import> importArrayList = new ArrayList<>();
    private List<Remote> remoteArrayList = new ArrayList<>();
    /**
     * Each Key carries the RemoteId string of its parent remote, which is how the database step
     * links keys to the remotes inserted for them.
     */
    private List<Key> keyArrayList = new ArrayList<>();
    private Remote remote;
    private Key key;
    private KeysDao keysDao;
    /**
     * Row id of the target Servers record, assigned in writeServerToDb before any remote or key is
     * inserted.
     */
    private Long ServerId;
    private Long RemoteId;
    private String RemoteName;
    /**
     * Server fields are read from the decrypted JSON in decryptFile and used by writeServerToDb;
     * WifiName is the first lookup key for an existing server.
     */
    private String WifiName;
    public String ServerName;
    private String ServerFirstPass;
    /**
     * Set by the dialog before a file is imported and read by read(); it stays false for a file
     * opened through the launch Intent, so that content goes to CodeDialog.
     */
    private Boolean singleFile = false;
    /**
     * Mirrors the dialog switch and is reset to false after each choice, so the switch opens
     * unchecked next time.
     */
    private Boolean autoSelect = false;

    private ActionBar actionBar;

    /**
     * Plain text of the last decryption, or null when AESCrypt threw.
     */
    String decrypt;
    /**
     * file is the path taken from the source URI and tempSelectedFile is its copy in the cache;
     * writeServerToDb deletes both.
     */
    File file, tempSelectedFile = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        activityForButton = this;
        // Assigned before init and any import so instance() is usable from here until onDestroy.
        importActivity = this;

        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {

            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The Up arrow goes explicitly to FileActionActivity and closes this screen, the same
            // as onBackPressed.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.getInstance().goToNewClass(MyApplication.mContext, FileActionActivity.class, null, false, true);
                    ImportActivity.this.finish();
                }
            });
        }


        // Must run before importFile, because the import steps write to views that init looks up,
        // such as linearMain for snackbars and txtServerName.
        init();
        Intent intent = getIntent();
        intentUri = intent.getData();
        // When the activity is started with a data URI, that file is imported at once; singleFile
        // is still false at this point.
        if (intentUri != null) {

            try {
                importFile(intentUri);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //Result Activity Request Code from File Browser
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result with no Intent carries no path, so nothing is imported.
        if (data == null)
            return;

        if (requestCode == REQUEST_CODE_PICK_FILE) {

            if (resultCode == RESULT_OK) {


                // The browser returns an absolute path under this extra; wrapping it as a file URI
                // lets importFile treat it like the other sources.
                String newFile = data.getStringExtra("ua.com.vassiliev.androidfilebrowser.filePathRet");
                Uri uri = Uri.fromFile(new File(newFile));
                try {
                    importFile(uri);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }
    }

    /**
     * Views are looked up first because setTexts, setTypeFaces and objectActions all use them.
     */
    private void init() {
        linearMain = findViewById(R.id.linearMain);
        rippleImport = findViewById(R.id.rippleImport);
        txtImport = findViewById(R.id.txtImport);
        txtServerName = findViewById(R.id.txtServerName);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        recyclerViewImport = findViewById(R.id.recyclerViewImport);
        viewStub = findViewById(R.id.viewStub);
        setTexts();
        setTypeFaces();
        objectActions();
    }

    private void setTypeFaces() {
        txtImport.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        toolbarTitle.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtServerName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
    }

    private void setTexts() {
        toolbarTitle.setText(getString(R.string.import_file));
    }

    private void objectActions() {

        // The Import button: without write-storage permission it only requests it, so the user
        // must tap again after granting.
        rippleImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Permission.getInstance().hasPermission(ImportActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    try {
                        Permission.getInstance().checkPermission(ImportActivity.this, PermissionsRequest.MY_PERMISSIONS_REQUEST_WRITE_STORAGE);


                    } catch (Exception e) {
                        Log.e("checkPermission", e.getMessage());
                        return;
                    }

                } else {

                    // importArrayList is filled only by ImportingFile, so an empty list means no
                    // file has been parsed yet.
                    if (importArrayList.size() == 0) {
                        Utility.getInstance().showSnack(R.string.import_is_empty, linearMain);
                    } else {
                        // Saving is allowed only after a successful parse, so the server fields
                        // and lists that writeServerToDb reads are already set.
                        writeServerToDb();
                    }
                }
            }
        });


    }

    /**
     * Builds a new adapter over importArrayList on each call and swaps the grid for viewStub when
     * there is nothing to show.
     */
    private void prepareList() {
        adapterImportGrid = new AdapterImportGrid(importArrayList);
        // Two columns per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(MyApplication.mContext, 2);
        recyclerViewImport.setHasFixedSize(true);
        recyclerViewImport.setLayoutManager(mLayoutManager);
        recyclerViewImport.setAdapter(adapterImportGrid);
        if (adapterImportGrid.getItemCount() == 0) {
            viewStub.setVisibility(View.VISIBLE);
            recyclerViewImport.setVisibility(View.GONE);
        } else {
            viewStub.setVisibility(View.GONE);
            recyclerViewImport.setVisibility(View.VISIBLE);
        }

    }

    //add Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.attach_menu, menu);

        // Posting defers the lookup until after the current message, when the inflated menu item's
        // view may exist; the null check covers the case where it still does not.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final View menuItemView = findViewById(R.id.attachImportFile);
                if (menuItemView != null)
                    menuItemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Returning false leaves the long click unconsumed, so default
                            // handling still runs.
                            return false;
                        }
                    });
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The attach item: without read-storage permission it only requests it; otherwise it shows
        // the single/group dialog.
        if (item.getItemId() == R.id.attachImportFile) {

            if (!Permission.getInstance().hasPermission(ImportActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                try {
                    Permission.getInstance().checkPermission(ImportActivity.this, PermissionsRequest.MY_PERMISSIONS_REQUEST_READ_STORAGE);

                } catch (Exception e) {
                    Log.e("checkPermission", e.getMessage());
                }
            } else {

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_file_type);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final TextView txtMessage = dialog.findViewById(R.id.txtMessage);
                final TextView txtSingleFile = dialog.findViewById(R.id.txtSingleFile);
                final TextView txtGroupFile = dialog.findViewById(R.id.txtGroupFile);

                final TextView txtManualSelect = dialog.findViewById(R.id.txtManualSelect);
                final TextView txtAutoSelect = dialog.findViewById(R.id.txtAutoSelect);
                final LinearLayout linearContent = dialog.findViewById(R.id.linearContent);
                final LinearLayout linearSelectType = dialog.findViewById(R.id.linearSelectType);
                final MaterialRippleLayout rippleSingleFile = dialog.findViewById(R.id.rippleSingleFile);
                final MaterialRippleLayout rippleGroupFile = dialog.findViewById(R.id.rippleGroupFile);
                final SwitchCompat switchCompat = dialog.findViewById(R.id.switchSelectType);

                txtMessage.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
                txtSingleFile.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
                txtGroupFile.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
                txtManualSelect.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
                txtAutoSelect.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());

                linearSelectType.setVisibility(View.VISIBLE);


                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearContent.getLayoutParams();
                // Each side margin is 10% of the screen width, for example 108 px on a 1080 px
                // screen, leaving 864 px for the content.
                layoutParams.rightMargin = (int) (dm.widthPixels * 0.10);
                layoutParams.leftMargin = (int) (dm.widthPixels * 0.10);
                linearContent.setLayoutParams(layoutParams);
                txtMessage.setPadding(5, 30, 5, 20);
                dialog.show();

                // The switch shows the current autoSelect value, which is false after every
                // earlier choice.
                switchCompat.setChecked(autoSelect);
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked)
                            autoSelect = true;
                        else autoSelect = false;
                    }
                });

                // Single file: marks the import as one to decrypt here with the user ID, then
                // takes the file either from the folder scan or from the file browser.
                rippleSingleFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        singleFile = true;
                        if (autoSelect) {
                            try {
                                // Scans the public Downloads folder and four fixed folders in
                                // turn; each scan is wrapped separately so an unreadable or
                                // missing folder only empties its own list.
                                File current = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                downloadPhoenixFiles = getListFiles(current);
                            } catch (Exception e) {
                                downloadPhoenixFiles = new ArrayList<>();
                            }

                            try {
                                File current = new File("/storage/emulated/0/zapya/misc/");
                                zapyaPhoenixFiles = getListFiles(current);
                            } catch (Exception e) {
                                zapyaPhoenixFiles = new ArrayList<>();
                            }

                            try {
                                File current = new File("/storage/emulated/0/Download/Bluetooth/");
                                bluetoothPhoenixFiles = getListFiles(current);
                            } catch (Exception e) {
                                bluetoothPhoenixFiles = new ArrayList<>();
                            }

                            try {
                                File current = new File("/storage/emulated/0/Bluetooth/");
                                secondBluetoothPhoenixFiles = getListFiles(current);
                            } catch (Exception e) {
                                secondBluetoothPhoenixFiles = new ArrayList<>();
                            }


                            try {
                                File current = new File("/storage/emulated/0/SHAREit/files/");
                                shareItPhoenixFiles = getListFiles(current);
                            } catch (Exception e) {
                                shareItPhoenixFiles = new ArrayList<>();
                            }

                            phoenixFilesList.addAll(downloadPhoenixFiles);
                            phoenixFilesList.addAll(zapyaPhoenixFiles);
                            phoenixFilesList.addAll(bluetoothPhoenixFiles);
                            phoenixFilesList.addAll(secondBluetoothPhoenixFiles);
                            phoenixFilesList.addAll(shareItPhoenixFiles);


                            // Sorted with PhoenixComparator and then reversed, so the file
                            // imported is the one that comparator orders last.
                            Collections.sort(phoenixFilesList, new PhoenixComparator());

                            Collections.reverse(phoenixFilesList);
                            // No matching file in any folder gives a snackbar instead of an
                            // import.
                            if (phoenixFilesList.size() == 0) {

                                Utility.getInstance().showSnack(R.string.not_exict_last_file, linearMain);

                            } else {

                                Uri uri = Uri.fromFile(new File(phoenixFilesList.get(0).getFilePath()));


                                try {
                                    importFile(uri);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Explicit Intent to the bundled FileBrowserActivity; the chosen path
                            // arrives in onActivityResult under REQUEST_CODE_PICK_FILE.
                            Intent i = new Intent("ua.com.vassiliev.androidfilebrowser.SELECT_FILE_ACTION", null, activityForButton, FileBrowserActivity.class);
                            try {
                                startActivityForResult(i, REQUEST_CODE_PICK_FILE);
                            } catch (ActivityNotFoundException e) {
                                Log.e("tag", "No activity can handle picking a file. Showing alternatives.");
                            }

                        }
                        // Runs after either branch, so the auto-select choice applies only to this
                        // one tap.
                        autoSelect = false;
                        dialog.dismiss();
                    }
                });
                // Group file: the same flow as single file, but singleFile is false, so read hands
                // the text to CodeDialog instead of decrypting it here.
                rippleGroupFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        singleFile = false;
                        if (autoSelect) {
                            try {
                                File current = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                downloadPhoenixFiles = getListFiles(current);
                            } catch (Exception e) {
                                downloadPhoenixFiles = new ArrayList<>();
                            }

                            try {
                                File current = new File("/storage/emulated/0/zapya/misc/");
                                zapyaPhoenixFiles = getListFiles(current);
                            } catch (Exception e) {
                                zapyaPhoenixFiles = new ArrayList<>();
                            }

                            try {
                                File current = new File("/storage/emulated/0/Download/Bluetooth/");
                                bluetoothPhoenixFiles = getListFiles(current);
                            } catch (Exception e) {
                                bluetoothPhoenixFiles = new ArrayList<>();
                            }

                            try {
                                File current = new File("/storage/emulated/0/Bluetooth/");
                                secondBluetoothPhoenixFiles = getListFiles(current);
                            } catch (Exception e) {
                                secondBluetoothPhoenixFiles = new ArrayList<>();
                            }


                            try {
                                File current = new File("/storage/emulated/0/SHAREit/files/");
                                shareItPhoenixFiles = getListFiles(current);
                            } catch (Exception e) {
                                shareItPhoenixFiles = new ArrayList<>();
                            }

                            phoenixFilesList.addAll(downloadPhoenixFiles);
                            phoenixFilesList.addAll(zapyaPhoenixFiles);
                            phoenixFilesList.addAll(bluetoothPhoenixFiles);
                            phoenixFilesList.addAll(secondBluetoothPhoenixFiles);
                            phoenixFilesList.addAll(shareItPhoenixFiles);


                            Collections.sort(phoenixFilesList, new PhoenixComparator());

                            Collections.reverse(phoenixFilesList);
                            if (phoenixFilesList.size() == 0) {

                                Utility.getInstance().showSnack(R.string.not_exict_last_file, linearMain);

                            } else {
                                Uri uri = Uri.fromFile(new File(phoenixFilesList.get(0).getFilePath()));


                                try {
                                    importFile(uri);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Intent i = new Intent("ua.com.vassiliev.androidfilebrowser.SELECT_FILE_ACTION", null, activityForButton, FileBrowserActivity.class);
                            try {
                                startActivityForResult(i, REQUEST_CODE_PICK_FILE);
                            } catch (ActivityNotFoundException e) {
                                Log.e("tag", "No activity can handle picking a file. Showing alternatives.");
                            }
                        }
                        autoSelect = false;
                        dialog.dismiss();
                    }
                });


            }

        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Copies the URI's content into the external cache under the same file name, then accepts only
     * a .txt copy of at most FILE_SIZE KB before passing it to read.
     */
    private void importFile(Uri uri) throws JSONException {

        try {
            //opens a stream into the file you picked
            InputStream is = getContentResolver().openInputStream(uri);
            // The file name of the URI path names the cache copy; writeServerToDb later deletes
            // this path as well.
            file = new File(uri.getPath());
            //copies the picked file into the app's cache directory
            String filename = getFilename(file.getName());
            FileOutputStream fos = new FileOutputStream(filename);
            byte[] buffer = new byte[1024];
            int byteCount;

            // read returns -1 at end of stream, and only byteCount bytes are written, so a
            // 2500-byte file is copied as 1024, 1024 and 452 bytes.
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            is.close();
            fos.close();
            // Set only after a successful copy; on either exception the method returns before the
            // checks below.
            tempSelectedFile = new File(filename);
        } catch (FileNotFoundException e) {
            Log.e("exceptionFile", e.getMessage());
            Utility.getInstance().showSnack(R.string.not_exict_last_file, linearMain);
            return;
        } catch (IOException e) {
            Log.e("exceptionIO", e.getMessage());
            Utility.getInstance().showSnack(R.string.import_file_invalid, linearMain);
            return;
        }


        // The copy keeps the source name, so this tests the picked file's extension.
        if (tempSelectedFile.getName().endsWith(".txt")) {
            double fileSizeInBytes = tempSelectedFile.length();
            // Kilobytes as a double, for example 10240 bytes gives 10.0.
            double fileSizeInKB = fileSizeInBytes / 1024;


            Log.i("importLog3", "fileSize  : " + tempSelectedFile.length());
            Log.i("importLog3", "fileSize2 : " + fileSizeInKB);

            if (fileSizeInKB <= FILE_SIZE) {
                read(tempSelectedFile);
                Log.i("importLog3", "Ok");
            } else {
                Utility.getInstance().showSnack(R.string.file_size_error, linearMain);
                Log.i("importLog3", "Failed file size");

            }
        } else {
            Utility.getInstance().showSnack(R.string.file_type_error, linearMain);
            Log.i("importLog3", "Failed file type");
            return;
        }
    }

    // builds the path of a file in the external cache directory
    private String getFilename(String name) {
        File directory = new File(getExternalCacheDir().getPath());
        //create the directory if not already created
        if (!directory.exists()) {
            directory.mkdirs();
        }
        //full path of the file inside the directory
        String filepath = directory.getAbsolutePath() + "/" + name;

        Log.i("importLog3", "File Name : " + filepath);

        return filepath;
    }


    /**
     * Joins the file's lines with no separator, so line breaks are dropped; an IOException is
     * swallowed and leaves content empty or partial.
     */
    public void read(File fileName) throws JSONException {
        String content = "";
        try {
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            String line;
            while ((line = br.readLine()) != null) {
                content += line;
            }
            br.close();
            Log.i("importLog1", "json:" + content);
        } catch (IOException e) {
        }
        if (singleFile) {
            // Single files are decrypted with MyApplication.userID as the AES password.
            String passWord = MyApplication.userID;

            try {
                decryptFile(passWord, content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Other files go to CodeDialog with the raw text.
            CodeDialog.getInstance().showDialog(this, getString(R.string.import_file), content);
        }

    }

    /**
     * Clears all three lists first, so a new import replaces an earlier one. It then decrypts the
     * text, parses the JSON and, depending on FileType, fills the lists and shows the server name.
     */
    public void decryptFile(String pass, String content) throws JSONException {

        importArrayList.clear();
        remoteArrayList.clear();
        keyArrayList.clear();

        try {
            // Trimming removes surrounding whitespace before decryption; a
            // GeneralSecurityException sets decrypt to null, which leads to the invalid-file
            // snackbar.
            decrypt = AESCrypt.decrypt(pass, content.trim());
            Log.i("importLog6", "decrypt ok");
        } catch (GeneralSecurityException e) {
            Log.i("importLog6", "decrypt = " + e);
            decrypt = null;
            e.printStackTrace();
        }

        if (decrypt != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(decrypt);
            } catch (JSONException e) {
                e.printStackTrace();
                Utility.getInstance().showSnack(R.string.import_file_invalid, linearMain);
                return;
            }
            // Missing keys from here on throw JSONException out of this method, because only the
            // first parse is caught.
            JSONObject jsonRoot = json.getJSONObject(JsonString.JSON);

            String fileType = jsonRoot.getString(JsonString.FileType);

            JSONObject jsonServer = jsonRoot.getJSONObject(JsonString.Server);
            // The server fields are assigned before the file-type check, so they change even when
            // a single file is then rejected.
            ServerName = jsonServer.getString(JsonString.ServerName);
            ServerFirstPass = jsonServer.getString(JsonString.ServerFirstPass);
            WifiName = jsonServer.getString(JsonString.WifiName);

            Log.i("importLog2", "ServerName: " + ServerName);

            JSONArray jsonArrayRemote = jsonRoot.getJSONArray(JsonString.Remote);


            if (fileType.equals(JsonString.SingleFile)) {
                // read passes userID unchanged, so this matches only when userID is already
                // lowercase: "abc" imports, while "Abc" shows the invalid-single-file snackbar.
                if (pass.equals(MyApplication.userID.toLowerCase())) {
                    ImportingFile(jsonArrayRemote);
                    txtServerName.setText(ServerName);
                } else
                    Utility.getInstance().showSnack(R.string.import_file_invalid_singalFile, linearMain);
            } else if (fileType.equals(JsonString.MultiFile)) {
                ImportingFile(jsonArrayRemote);
                txtServerName.setText(ServerName);
            }
        } else {
            Utility.getInstance().showSnack(R.string.import_file_invalid, linearMain);
        }
    }

    /**
     * Reuses a server with the same WifiName when one exists. Otherwise it inserts a new one,
     * adding " (1)" to the name when that name is taken, and reads the row back to get its id. It
     * then inserts the remotes, deletes the files and opens MainActivity.
     */
    public void writeServerToDb() {
        List<Servers> serversList = ServersDao.searchServers(getApplicationContext()).queryBuilder()
                .where(ServersDao.Properties.WifiName.eq(WifiName)).list();

        // Only the first server with this WifiName is used.
        if (serversList.size() != 0) {

            ServerId = serversList.get(0).getId();
            addDuplicateRemote(ServerId);
        } else {
            List<Servers> sameNameServers = ServersDao.searchServers(getApplicationContext())
                    .queryBuilder().where(ServersDao.Properties.ServerName.eq(ServerName)).list();
            if (sameNameServers.size() != 0) {
                // For example, importing "Home" while another Wi-Fi network's server is already
                // called "Home" creates "Home (1)".
                Servers servers = new Servers(null, WifiName, ServerName + " (1)",
                        ServerFirstPass, null);
                ServersDao.searchServers(getApplicationContext()).insert(servers);

                // The insert takes a null id, so the row is read back by name to get the id the
                // database assigned.
                Servers savedServer = ServersDao.searchServers(getApplicationContext()).queryBuilder()
                        .where(ServersDao.Properties.ServerName.eq(ServerName + " (1)")).list().get(0);
                ServerId = savedServer.getId();
                addNewRemote(ServerId);
            } else {

                Servers servers = new Servers(null, WifiName, ServerName,
                        ServerFirstPass, null);
                ServersDao.searchServers(getApplicationContext()).insert(servers);


                Servers savedServer = ServersDao.searchServers(getApplicationContext()).queryBuilder()
                        .where(ServersDao.Properties.ServerName.eq(ServerName)).list().get(0);
                ServerId = savedServer.getId();
                addNewRemote(ServerId);
            }
        }
        // Deletes both the cache copy and the file at the original path.
        tempSelectedFile.delete();
        file.delete();
        finish();
        // finish() is called first, so this screen is not left behind MainActivity.
        Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance being destroyed late from clearing a newer
        // one.
        if (importActivity == this)
            importActivity = null;
    }

    @Override
    public void onBackPressed() {
        Utility.getInstance().goToNewClass(MyApplication.mContext, FileActionActivity.class, null, false, true);
        finish();
    }

    /**
     * For each remote object, records a Remote and its Keys and adds an Import tile with that
     * remote's key count, then rebuilds the grid.
     */
    public void ImportingFile(JSONArray jsonArrayRemote) throws JSONException {
        // Reset for each remote, so every Import gets only its own count, for example Import("TV",
        // 3) for a remote with three keys.
        int keyCount = 0;
        for (int i = 0; i < jsonArrayRemote.length(); i++) {
            // These locals hide the RemoteId and RemoteName fields inside the loop.
            String RemoteId = jsonArrayRemote.getJSONObject(i).getString(JsonString.RemoteId);
            String RemoteName = jsonArrayRemote.getJSONObject(i).getString(JsonString.RemoteName);

            remote = new Remote(null, RemoteId, RemoteName);
            remoteArrayList.add(remote);

            // The Key value is read with getString and parsed again, so it works whether it is
            // stored as array text or as a nested array coerced to text.
            JSONArray jsonArrayKeys = new JSONArray(jsonArrayRemote.getJSONObject(i).getString(JsonString.Key));

            keyCount = 0;

            for (int j = 0; j < jsonArrayKeys.length(); j++) {

                String KeyId = jsonArrayKeys.getJSONObject(j).getString(JsonString.KeyId);
                String KeyName = jsonArrayKeys.getJSONObject(j).getString(JsonString.KeyName);
                String KeyRemoteId = jsonArrayKeys.getJSONObject(j).getString(JsonString.RemoteId);
                String status = jsonArrayKeys.getJSONObject(j).getString(JsonString.Status);

                keyCount++;

                // KeyId must be numeric text, because Long.valueOf throws on anything else; the
                // remote link comes from the key's own RemoteId field.
                key = new Key(KeyName, status, Long.valueOf(KeyId), KeyRemoteId);
                keyArrayList.add(key);


                Log.i("importLog2", "RemoteId: " + KeyRemoteId
                        + " RemoteName: " + RemoteName + " KeyId: " + KeyId + " KeyName: " + KeyName + " RemoteId: " + KeyRemoteId + " Status: " + status);
            }
            anImport = new Import(RemoteName, keyCount);
            importArrayList.add(anImport);
        }
        prepareList();
    }

    /**
     * Adds imported remotes to an existing server. It skips any whose RemoteID the server already
     * has, along with their keys, and renames a remote when its name is taken. A server with no
     * remotes takes the plain addNewRemote path.
     */
    public void addDuplicateRemote(Long ServerId) {
        List<Remotes> serverRemotes = RemotesDao.searchRemotes(getApplicationContext()).queryBuilder().where(RemotesDao.Properties.ServerID.eq(ServerId)).list();

        if (serverRemotes.size() != 0) {
            for (int i = 0; i < remoteArrayList.size(); i++) {
                List<Remotes> sameIdRemotes = RemotesDao.searchRemotes(getApplicationContext()).queryBuilder()
                        .where(RemotesDao.Properties.ServerID.eq(ServerId),
                                RemotesDao.Properties.RemoteID.eq(remoteArrayList.get(i).getRemoteID())).list();
                // Only remotes whose RemoteID is new on this server are inserted.
                if (sameIdRemotes.size() == 0) {
                    List<Remotes> sameNameRemotes = RemotesDao.searchRemotes(getApplicationContext())
                            .queryBuilder().where(RemotesDao.Properties.ServerID.eq(ServerId),
                                    RemotesDao.Properties.Name.eq(remoteArrayList.get(i).getRemoteName())).list();

                    if (sameNameRemotes.size() == 0) {
                        insertNewRemote(Long.valueOf(remoteArrayList.get(i).getRemoteID()),
                                remoteArrayList.get(i).getRemoteName(), ServerId.toString());
                    } else {
                        // A name clash gets " (1) " appended, trailing space included.
                        insertNewRemote(Long.valueOf(remoteArrayList.get(i).getRemoteID()),
                                remoteArrayList.get(i).getRemoteName() + " (1) ", ServerId.toString());
                    }


                    // Keys are matched to their remote by the RemoteId string and inserted only
                    // after their remote, so the lookup below finds the new row.
                    for (int j = 0; j < keyArrayList.size(); j++) {
                        if (keyArrayList.get(j).getRemoteID().equals(remoteArrayList.get(i).getRemoteID())) {

                            List<Remotes> keyRemotes = RemotesDao.searchRemotes(getApplicationContext()).queryBuilder()
                                    .where(RemotesDao.Properties.ServerID.eq(ServerId),
                                            RemotesDao.Properties.RemoteID.eq(keyArrayList.get(j).getRemoteID())).list();

                            // The key stores the Remotes row id as its reference, not the imported
                            // RemoteID.
                            insertNewKey(keyArrayList.get(j).getKeyID(), keyArrayList.get(j).getKeyName(),
                                    keyArrayList.get(j).getStatus(), keyRemotes.get(0).getId().toString());
                        }
                    }
                }
            }
        } else {
            addNewRemote(ServerId);
        }
    }

    /**
     * Inserts every remote first, then every key, so each key's lookup by server and RemoteID
     * finds its remote's row; RemoteIDs must parse as long.
     */
    public void addNewRemote(Long ServerId) {
        for (int i = 0; i < remoteArrayList.size(); i++) {
            insertNewRemote(Long.valueOf(remoteArrayList.get(i).getRemoteID()),
                    remoteArrayList.get(i).getRemoteName(), ServerId.toString());
        }
        for (int j = 0; j < keyArrayList.size(); j++) {

            List<Remotes> keyRemotes = RemotesDao.searchRemotes(getApplicationContext()).queryBuilder()
                    .where(RemotesDao.Properties.ServerID.eq(ServerId),
                            RemotesDao.Properties.RemoteID.eq(keyArrayList.get(j).getRemoteID())).list();
            // The key's reference is the database row id of the first matching remote.
            insertNewKey(keyArrayList.get(j).getKeyID(), keyArrayList.get(j).getKeyName(),
                    keyArrayList.get(j).getStatus(), keyRemotes.get(0).getId().toString());

        }
    }

    /**
     * The null id lets the database assign one; the server id is stored as text.
     */
    public void insertNewRemote(Long RemoteId, String RemoteName, String ServerId) {
        Remotes aRemote = new Remotes(null, RemoteId, RemoteName, ServerId);
        RemotesDao.setRemotes(getApplicationContext()).insert(aRemote);
    }

    /**
     * RemoteId here is the Remotes row id passed in by callers, as text.
     */
    public void insertNewKey(Long KeyId, String KeyName, String Status, String RemoteId) {
        Keys aKeys = new Keys(null, KeyId, KeyName, Status, RemoteId);
        KeysDao.setKeys(getApplicationContext()).insert(aKeys);
    }

    /**
     * Walks the folder tree breadth-first with a queue, collecting .txt files whose names start
     * with the file_name_start_with string, with their path and last-modified time.
     */
    private List<PhoenixFiles> getListFiles(File parentDir) {
        List<PhoenixFiles> foundFiles = new ArrayList<>();
        Queue<File> files = new LinkedList<>();
        // listFiles on a missing or unreadable folder gives null, and Arrays.asList then throws;
        // every caller catches this and uses an empty list.
        files.addAll(Arrays.asList(parentDir.listFiles()));
        while (!files.isEmpty()) {
            File file = files.remove();
            if (file.isDirectory()) {
                // Subfolders that cannot be listed are skipped instead of stopping the walk.
                if (file.listFiles() != null)
                    files.addAll(Arrays.asList(file.listFiles()));
            } else if (file.getName().endsWith(".txt") && file.getName().startsWith(getString(R.string.file_name_start_with))) {

                foundFiles.add(new PhoenixFiles(file.getName(), file.getAbsolutePath(), file.lastModified()));

            }
        }
        return foundFiles;
    }

}
