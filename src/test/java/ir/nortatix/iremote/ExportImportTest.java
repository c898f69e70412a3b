/*
 * Robolectric tests drive the export and import screens end to end against a real local database.
 * setUp seeds two Wi-Fi servers, with two remotes and three keys under Hall only. The helpers tap
 * through Main's drawer, FileActionActivity, the export grid and the password dialog, then recover
 * the shared file from the chooser intent. Import tests copy that file into the shadowed Downloads
 * folder or open it with the app, clear or alter the database, and compare rows() text before and
 * after. Each tap idles the main looper so that posted work finishes before any assertion reads
 * the screen or the tables.
 */
package ir.nortatix.iremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.plumillonforge.android.chipview.ChipView;
import com.scottyab.aescrypt.AESCrypt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;

import fr.ganfra.materialspinner.MaterialSpinner;
import ir.nortatix.iremote.controller.activity.ExportActivity;
import ir.nortatix.iremote.controller.activity.FileActionActivity;
import ir.nortatix.iremote.controller.activity.ImportActivity;
import ir.nortatix.iremote.controller.activity.MainActivity;
import ir.nortatix.iremote.model.db.Keys;
import ir.nortatix.iremote.model.db.KeysDao;
import ir.nortatix.iremote.model.db.Remotes;
import ir.nortatix.iremote.model.db.RemotesDao;
import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.model.db.ServersDao;
import ir.nortatix.iremote.utility.sharedPreferences.SharedPreference;
import ua.com.vassiliev.androidfilebrowser.FileBrowserActivity;

/** Export remotes to an encrypted file, and import such a file, from the drawer's files item. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    /**
     * Wi-Fi name of the Hall server; rows() and the import checks find Hall by it, so it must stay
     * unique among saved servers.
     */
    private static final String WIFI = "iRemoteAb12Cd3";
    /** This phone's user id, kept as Main keeps it; a single file for this user is encrypted with it. */
    private static final String ME = "1234";

    /**
     * Set again in each setUp; every DAO call and the shared-file lookups use it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps each authority's roots in a static map; drop those of an earlier test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Set before any activity is built, so Main and the single-file export and import all see
        // user 1234.
        SharedPreference.getInstance().setupSharedPreferencesUserId(ME);
        // Granted up front so the export and import flows below run without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Guest is on another Wi-Fi and has no remotes; the export test shows it is not offered in
        // the spinner.
        Servers hall = TestSupport.saveServer(WIFI, "Hall", "11111111", "22222222");
        TestSupport.saveServer("iRemoteZz99Yy8", "Guest", "33333333", null);
        // TV gets two keys with statuses "1" and "0", and Fan gets one with "1". That makes two
        // remotes and three keys, the counts the refused-files test expects to remain.
        saveRemote(hall, 1L, "TV", "1", "0");
        saveRemote(hall, 2L, "Fan", "1");
    }

    /** Stores a remote and one key per status, as AddRemoteActivity and KeysActivity do. */
    private void saveRemote(Servers server, long remoteId, String name, String... statuses) {
        // The row id is null here; after insert, getId() returns the generated id, which the keys
        // below store as text.
        Remotes remote = new Remotes(null, remoteId, name, String.valueOf(server.getId()));
        RemotesDao.setRemotes(app).insert(remote);
        // Key ids are remoteId*10+i and names are name-i. For TV this gives 10 "TV-0" status 1 and
        // 11 "TV-1" status 0, which rows() writes as 10TV-01 and 11TV-10.
        for (int i = 0; i < statuses.length; i++)
            KeysDao.setKeys(app).insert(new Keys(null, remoteId * 10 + i, name + "-" + i, statuses[i], String.valueOf(remote.getId())));
    }

    /** Lets the one-second double-tap guard pass, taps, and runs what the tap posted. */
    private static void tap(View view) {
        // Advancing two seconds, more than the guard, puts the clock past the guard's window even
        // when taps come back to back. It also runs any delayed tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        // Runs the work the click posted without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the password into the CodeDialog on screen and confirms. */
    private static void enterPassword(String password) {
        // The latest dialog must be the password dialog; call this only right after the step that
        // opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(password);
        tap(dialog.findViewById(android.R.id.button1));
    }

    /** Main's drawer files item, then the given option of FileActionActivity. */
    private <T extends Activity> T openFromDrawer(int option, Class<T> screen) {
        // A fresh Main is built on each call, through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.linearExportAndImport));
        // Order matters: each follow comes right after the tap that starts that screen.
        FileActionActivity files = TestSupport.follow(FileActionActivity.class);
        tap(files.findViewById(option));
        return TestSupport.follow(screen);
    }

    /** Ticks the remote at this grid position. */
    private static void tick(ExportActivity export, int position) {
        GridView grid = export.findViewById(R.id.grid_view);
        // Grid children exist once the grid is laid out. With only two remotes, both are on
        // screen, so a child index equals the adapter position.
        tap(grid.getChildAt(position).findViewById(R.id.chkGroupSelect));
    }

    /** Exports both remotes of Hall as a file of this type with this password; returns the shared file. */
    private File export(boolean single, String password) throws Exception {
        ExportActivity export = openFromDrawer(R.id.linearExport, ExportActivity.class);
        tick(export, 0);
        tick(export, 1);
        tap(export.findViewById(R.id.txtExport));
        // The group choice writes a file whose JSON FileType is "MultiFile", as the export test
        // checks.
        tap(ShadowDialog.getLatestDialog().findViewById(single ? R.id.txtSingleFile : R.id.txtGroupFile));
        enterPassword(password);
        return shared();
    }

    /** The file whose content uri the share chooser that the app started last carries. */
    private File shared() {
        // Consumes the started intent, so the next call returns a later one. Call this only after
        // an export has reached its chooser.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent under EXTRA_INTENT. That intent carries the content
        // uri under EXTRA_STREAM.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ir.nortatix.iremote.provider", uri.getAuthority());
        // The uri's last segment is taken as the file name and looked for in the external cache
        // first, then the internal one.
        for (File dir : new File[]{app.getExternalCacheDir(), app.getCacheDir()}) {
            File file = new File(dir, uri.getLastPathSegment());
            if (file.exists())
                return file;
        }
        throw new AssertionError("no shared file " + uri);
    }

    /** A copy of the file in the shadowed Downloads folder, where the automatic choice looks. */
    private static File toDownloads(File file) throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File copy = new File(downloads, file.getName());
        // REPLACE_EXISTING lets a file of the same name be copied again without a
        // FileAlreadyExistsException.
        Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }

    /** Servers, remotes and keys of the server on this Wi-Fi as one text, for comparing. */
    private String rows(String wifiName) {
        // Expects at most one server with this Wi-Fi name. unique() fails if there are several and
        // returns null if there is none.
        Servers server = ServersDao.searchServers(app).queryBuilder().where(ServersDao.Properties.WifiName.eq(wifiName)).unique();
        StringBuilder text = new StringBuilder(server.getServerName() + "|" + server.getFirstPassword());
        // Remotes are ordered by RemoteID and keys by KeyID, and row ids are left out. This keeps
        // the text the same after re-imported rows get new ids. With setUp's data the text is
        // Hall|<stored first password>;1TV,10TV-01,11TV-10;2Fan,20Fan-01.
        for (Remotes remote : RemotesDao.searchRemotes(app).queryBuilder().where(RemotesDao.Properties.ServerID.eq(String.valueOf(server.getId()))).orderAsc(RemotesDao.Properties.RemoteID).list()) {
            text.append(";").append(remote.getRemoteID()).append(remote.getName());
            for (Keys key : KeysDao.searchKeys(app).queryBuilder().where(KeysDao.Properties.RemoteID.eq(String.valueOf(remote.getId()))).orderAsc(KeysDao.Properties.KeyID).list())
                text.append(",").append(key.getKeyID()).append(key.getName()).append(key.getStatus());
        }
        return text.toString();
    }

    /**
     * Empties all three tables so that an import has to recreate every row itself.
     */
    private void clearDatabase() {
        ServersDao.setServers(app).deleteAll();
        RemotesDao.setRemotes(app).deleteAll();
        KeysDao.setKeys(app).deleteAll();
    }

    /** The attach menu's dialog on ImportActivity, with the automatic switch set as given. */
    private static Dialog attach(ImportActivity activity, boolean automatic) {
        // Opens the attach dialog through the options menu item.
        shadowOf(activity).clickMenuItem(R.id.attachImportFile);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CompoundButton) dialog.findViewById(R.id.switchSelectType)).setChecked(automatic);
        return dialog;
    }

    private static int listed(ImportActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewImport);
        // A missing adapter means nothing has been loaded yet, so it counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void exportWritesEncryptedFileOfTickedRemotesAndSharesIt() throws Exception {
        ExportActivity export = openFromDrawer(R.id.linearExport, ExportActivity.class);
        MaterialSpinner spinner = export.findViewById(R.id.spinner);
        // Only Hall is offered; Guest, which has no remotes, is not listed.
        assertEquals(1, spinner.getAdapter().getCount());
        assertEquals("Hall", spinner.getItemAtPosition(spinner.getSelectedItemPosition()));
        GridView grid = export.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        // Laying the rows out again changes no data, so it starts no further layout.
        int[] changes = {0};
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        grid.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The observer counted every change while the relaid grid ran for a second, and there were
        // none.
        assertEquals(0, changes[0]);

        tap(export.findViewById(R.id.txtExport));
        // Exporting with nothing ticked only shows the empty_export snackbar.
        assertEquals(export.getString(R.string.empty_export), TestSupport.snackText(export));

        ChipView chips = export.findViewById(R.id.text_chip_layout);
        tick(export, 0);
        tick(export, 1);
        assertEquals(2, chips.getChildCount());
        // Tapping Fan's chip removes it and also unticks Fan's box in the grid.
        tap(chips.getChildAt(1));
        assertEquals(1, chips.getChildCount());
        assertEquals("TV", ((TextView) chips.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertFalse(((CheckBox) grid.getChildAt(1).findViewById(R.id.chkGroupSelect)).isChecked());
        // Back from a permission prompt or the share chooser, the grid and the pick stay as they were.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The pause and resume stand in for leaving the screen and returning to it.
        instrumentation.callActivityOnPause(export);
        instrumentation.callActivityOnResume(export);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(1, chips.getChildCount());

        tap(export.findViewById(R.id.txtExport));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtGroupFile));
        enterPassword("secret");
        File file = shared();
        assertTrue(file.getName().startsWith("iRemote_") && file.getName().endsWith(".txt"));

        // The whole file is AES text under the chosen password. It decrypts to an object whose
        // data sits under "JSON".
        JSONObject json = new JSONObject(AESCrypt.decrypt("secret", new String(Files.readAllBytes(file.toPath())))).getJSONObject("JSON");
        assertEquals("MultiFile", json.getString("FileType"));
        JSONObject server = json.getJSONObject("Server");
        assertEquals("Hall", server.getString("ServerName"));
        assertEquals(WIFI, server.getString("WifiName"));
        // Inside the file, the first server password is encrypted again, with the fixed string
        // "password".
        assertEquals("11111111", AESCrypt.decrypt("password", server.getString("ServerFirstPass")));
        JSONArray remotes = json.getJSONArray("Remote");
        // Only TV is exported, because Fan's chip was removed.
        assertEquals(1, remotes.length());
        assertEquals("TV", remotes.getJSONObject(0).getString("RemoteName"));
        assertEquals(1, remotes.getJSONObject(0).getLong("RemoteId"));
        JSONArray keys = remotes.getJSONObject(0).getJSONArray("Key");
        assertEquals(2, keys.length());
        // Keys keep their order: index 1 is TV-1, with status "0".
        assertEquals("TV-1", keys.getJSONObject(1).getString("KeyName"));
        assertEquals("0", keys.getJSONObject(1).getString("Status"));
    }

    @Test
    public void importOfExportedGroupFileWritesSameServerRemotesAndKeys() throws Exception {
        // Snapshot taken before the export, to compare with after the import.
        String exported = rows(WIFI);
        File file = toDownloads(export(false, "secret"));
        // The export leaves its file behind, so clearing here makes the import the only source of
        // rows.
        clearDatabase();

        ImportActivity activity = openFromDrawer(R.id.linearImport, ImportActivity.class);
        tap(attach(activity, true).findViewById(R.id.txtGroupFile));
        enterPassword("secret");
        // Two list rows mean both remotes from the file were loaded.
        assertEquals(2, listed(activity));
        assertEquals("Hall", ((TextView) activity.findViewById(R.id.txtServerName)).getText().toString());

        tap(activity.findViewById(R.id.txtImport));
        MainActivity main = TestSupport.follow(MainActivity.class);
        // Main lists one server, Hall, because Guest was cleared and is not in the file.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recyclerViewServers)).getAdapter().getItemCount());
        assertEquals(exported, rows(WIFI));
        // The imported file is deleted from Downloads.
        assertFalse(file.exists());
    }

    @Test
    public void secondFileLoadedOnTheSameScreenIsAllThatIsImported() throws Exception {
        // Both files hold the same two remotes. If the first load were imported as well, remotes
        // would appear twice, and rows() would differ.
        String exported = rows(WIFI);
        File group = toDownloads(export(false, "secret"));
        // A single file uses the user id as its password.
        File single = export(true, ME);
        clearDatabase();
        ImportActivity activity = openWithApp(group);
        enterPassword("secret");
        // After this deletion, the single file is the only one in Downloads, so the automatic pick
        // finds it.
        group.delete();
        toDownloads(single);
        tap(attach(activity, true).findViewById(R.id.txtSingleFile));
        // The screen now lists the second file's remotes; a single file for this user needs no
        // password.
        assertEquals(2, listed(activity));
        tap(activity.findViewById(R.id.txtImport));
        assertEquals(exported, rows(WIFI));
    }

    /** ImportActivity as Android starts it for a file opened with the app. */
    private static ImportActivity openWithApp(File file) {
        // Opens the file as a view intent with a file uri, as Android does for a file opened with
        // the app.
        return Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
    }

    /** Taps the browser's entry with this name. */
    private static void choose(FileBrowserActivity browser, String name) {
        // The browser's list is the first child of its content view, and each entry is matched by
        // name.
        ListView list = (ListView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).equals(name)) {
                // No row view is passed in; the position and id are both i.
                list.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no " + name + " in " + browser.getTitle());
    }

    @Test
    public void singleFileForThisUserPickedManuallyIsListedWithoutPassword() throws Exception {
        // Placed at the storage root under an unrelated name, so only the browser can reach it.
        File file = new File(Environment.getExternalStorageDirectory(), "received.txt");
        Files.copy(export(true, ME).toPath(), file.toPath());
        ImportActivity activity = openFromDrawer(R.id.linearImport, ImportActivity.class);
        Dialog typeDialog = attach(activity, false);
        tap(typeDialog.findViewById(R.id.txtSingleFile));
        // The manual choice starts the browser for a result; its intent is reused to build the
        // browser.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, pick).setup().get();
        choose(browser, file.getName());
        assertTrue(browser.isFinishing());
        // Hands the browser's result back to the import screen, as Android would on return.
        shadowOf(activity).receiveResult(pick, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // No password dialog followed the type dialog, because this single file is for user 1234.
        assertEquals(typeDialog, ShadowDialog.getLatestDialog());
        assertEquals(2, listed(activity));
        assertEquals("Hall", ((TextView) activity.findViewById(R.id.txtServerName)).getText().toString());
    }

    @Test
    public void fileOpenedWithAppReusesServerOfSameWifiElseRenamesNameClash() throws Exception {
        File file = export(false, "secret");
        Servers hall = ServersDao.searchServers(app).queryBuilder().where(ServersDao.Properties.WifiName.eq(WIFI)).unique();
        // Deletes Fan (RemoteID 2) in bulk, without detaching entities. rows() finds keys through
        // the remote's row id, so Fan's old key no longer shows up in it.
        RemotesDao.setRemotes(app).queryBuilder().where(RemotesDao.Properties.RemoteID.eq(2L)).buildDelete().executeDeleteWithoutDetachingEntities();
        // The new remote is named Fan but has id 3, so the file's Fan (id 2) now clashes by name
        // only.
        saveRemote(hall, 3L, "Fan", "1");

        openWithApp(toDownloads(file));
        enterPassword("secret");
        tap(ImportActivity.instance().findViewById(R.id.txtImport));
        TestSupport.follow(MainActivity.class);
        // Still two servers: the file's server is the saved Hall, found by the same Wi-Fi name.
        assertEquals(2, ServersDao.searchServers(app).count());
        // Read back from the stored row, so the comparison uses whatever form the password is
        // stored in.
        String password = hall.getFirstPassword();
        // TV already matches and is not added twice. The file's Fan comes in as "Fan (1) ", with a
        // trailing space, next to the existing Fan with id 3.
        assertEquals("Hall|" + password + ";1TV,10TV-01,11TV-10;2Fan (1) ,20Fan-01;3Fan,30Fan-01", rows(WIFI));

        // With Hall moved to another Wi-Fi, the next import finds no server for WIFI and creates
        // one.
        hall.setWifiName("iRemoteQq77Ww6");
        ServersDao.setServers(app).update(hall);
        openWithApp(toDownloads(file));
        enterPassword("secret");
        tap(ImportActivity.instance().findViewById(R.id.txtImport));
        assertEquals(3, ServersDao.searchServers(app).count());
        // The new server takes the name "Hall (1)" because Hall is taken. It gets both remotes
        // from the file, with no name clash.
        assertEquals("Hall (1)|" + password + ";1TV,10TV-01,11TV-10;2Fan,20Fan-01", rows(WIFI));
    }

    @Test
    public void badFilesAreRefusedWithTheirSnackbarAndWriteNothing() throws Exception {
        // The three arrays are parallel: file i is opened with password i, where null means no
        // password dialog, and must show snackbar i.
        File group = toDownloads(export(false, "secret"));
        // The file is encrypted for user 5678, not this phone's 1234, so it is refused with the
        // single-file message even though the password is right.
        File forOther = export(true, "5678");
        // The right content with a .json name is refused for its type.
        File notText = new File(group.getParentFile(), "iRemote_remotes.json");
        Files.copy(group.toPath(), notText.toPath());
        File large = new File(group.getParentFile(), "iRemote_large.txt");
        // A file of zero bytes, 21*1048+1 = 22009 long, is refused for its size before any
        // password.
        Files.write(large.toPath(), new byte[21 * 1048 + 1]);
        File notJson = new File(group.getParentFile(), "iRemote_text.txt");
        // The file decrypts under the right password, but the text is not JSON.
        Files.write(notJson.toPath(), AESCrypt.encrypt("secret", "remotes").getBytes());
        // This file is never created, so opening it reports that no file exists.
        File missing = new File(group.getParentFile(), "iRemote_missing.txt");
        File[] files = {group, toDownloads(forOther), notText, large, notJson, missing};
        String[] passwords = {"wrong", "5678", null, null, "secret", null};
        int[] snacks = {R.string.import_file_invalid, R.string.import_file_invalid_singalFile, R.string.file_type_error, R.string.file_size_error,
                R.string.import_file_invalid, R.string.not_exict_last_file};
        for (int i = 0; i < files.length; i++) {
            ImportActivity activity = openWithApp(files[i]);
            if (passwords[i] != null)
                enterPassword(passwords[i]);
            assertEquals(app.getString(snacks[i]), TestSupport.snackText(activity));
            assertEquals(0, listed(activity));
            // Tapping import after a refusal writes nothing; the counts at the end check this.
            tap(activity.findViewById(R.id.txtImport));
        }
        // Empties Downloads so that each automatic pick below sees only what is added next.
        for (File file : files)
            file.delete();
        File newest = toDownloads(forOther);
        ImportActivity activity = openFromDrawer(R.id.linearImport, ImportActivity.class);
        tap(attach(activity, true).findViewById(R.id.txtSingleFile));
        // The automatic single pick of another user's file is refused with import_file_invalid.
        assertEquals(app.getString(R.string.import_file_invalid), TestSupport.snackText(activity));
        newest.delete();
        // A fresh screen, because Downloads is now empty and the automatic pick finds no file.
        activity = Robolectric.buildActivity(ImportActivity.class).setup().get();
        tap(attach(activity, true).findViewById(R.id.txtGroupFile));
        assertEquals(app.getString(R.string.not_exict_last_file), TestSupport.snackText(activity));
        // The seeded counts are unchanged: two servers, two remotes and three keys.
        assertEquals(2, ServersDao.searchServers(app).count());
        assertEquals(2, RemotesDao.searchRemotes(app).count());
        assertEquals(3, KeysDao.searchKeys(app).count());
    }
}
