/*
 * Tests the drawer features of MainActivity under Robolectric: the notification switch and the
 * alarm-driven receiver that posts server-in-range notifications, the help and about screens, the
 * guided tour across Main, RemoteList and Keys, and the runtime permission requests in Main,
 * Import and Export. The helpers set up shadow state before an activity is built, such as granted
 * permissions, the GPS provider and Wi-Fi scan results. Afterwards they read shadow state back:
 * posted notifications, scheduled alarms, the saved preference flag, started intents and showing
 * dialogs. Time is moved forward by idling the main looper for set durations, so delayed posts and
 * the double-tap guard run out. TestSupport stores servers, follows started activities and reads
 * snackbars.
 */
package ir.nortatix.iremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ir.nortatix.iremote.controller.activity.AboutUsActivity;
import ir.nortatix.iremote.controller.activity.ExportActivity;
import ir.nortatix.iremote.controller.activity.HelpActivity;
import ir.nortatix.iremote.controller.activity.ImportActivity;
import ir.nortatix.iremote.controller.activity.KeysActivity;
import ir.nortatix.iremote.controller.activity.MainActivity;
import ir.nortatix.iremote.controller.activity.RemoteListActivity;
import ir.nortatix.iremote.controller.activity.SplashActivity;
import ir.nortatix.iremote.controller.broadcast_receiver.AlarmManagerBroadcastReceiver;
import ir.nortatix.iremote.controller.components.ProgressDialog;

/** Notifications, help page, about, guided tour, runtime permissions. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Both SSIDs are saved as servers in the notification tests. A scan that lists one of them
     * counts as that server being in range, while other SSIDs such as HomeNet add nothing to the
     * notification text.
     */
    private static final String DEVICE_A = "iRemoteA1B2C3D";
    private static final String DEVICE_B = "iRemoteE4F5G6H";

    /**
     * Every shadow helper below reads system services through this one application, so grants,
     * scan results and alarms set by one helper are seen by the code under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Main as Splash starts it, with the clock past the app's one-second double-tap guard. */
    private MainActivity main(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 2000 ms clears the one-second guard with room to spare, so the first tap a test makes on
        // this Main is not swallowed as a double tap.
        idleFor(2000);
        return main;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Grants only coarse location and sets the GPS provider. Passing false lets a test reach the
     * path where the switch shows the GPS dialog instead of scheduling anything.
     */
    private void locationReady(boolean gps) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
    }

    /**
     * The entries share BSSID, security, level -50 and 2412 MHz, and only the SSID differs, so the
     * SSID is the one thing these tests vary.
     */
    private void scan(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids)
            results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412));
        // Replaces the whole scan list instead of adding to it, so each call fully defines which
        // servers are in range.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    private List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        // Collects the text extra of every posted notification. Tests compare the whole list, so
        // both an extra notification and a missing one fail the check.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return texts;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private boolean savedState() {
        // Reads the "status" flag from the "notifications" preferences and defaults to false, so a
        // state that was never saved reads as switched off.
        return app.getSharedPreferences("notifications", Context.MODE_PRIVATE).getBoolean("status", false);
    }

    private static SwitchCompat notificationSwitch(Activity main) {
        return main.findViewById(R.id.switchNotifications);
    }

    @Test
    public void notificationSwitchSetsAlarmWhoseReceiverNamesTheServerInRange() throws Exception {
        // Two servers are saved, but the scan below lists only DEVICE_A, so the notification names
        // just Salon.
        TestSupport.saveServer(DEVICE_A, "Salon", "12345678", null);
        TestSupport.saveServer(DEVICE_B, "Office", "12345678", null);
        locationReady(true);
        MainActivity main = main(null);
        // This first click turns the switch from off to on, which schedules the repeating alarm
        // and saves the flag.
        notificationSwitch(main).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(5000, alarm.interval);
        // The alarm's PendingIntent carries an explicit intent for the receiver class, so firing
        // it runs the receiver directly.
        assertEquals(AlarmManagerBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(savedState());
        // A second Main built from scratch shows the switch checked, which proves the state is
        // restored from preferences and not kept in the first view.
        assertTrue(notificationSwitch(main(null)).isChecked());

        scan(DEVICE_A, "HomeNet");
        // fireAlarm delivers the saved broadcast. The idle that follows lets the receiver run on
        // the main looper before the notifications are read.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Salon در دسترس می باشد ."), notificationTexts());

        // The second click turns the switch off: the alarm is cancelled, the flag is cleared and a
        // fresh Main shows it unchecked.
        notificationSwitch(main).performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(savedState());
        assertFalse(notificationSwitch(main(null)).isChecked());
    }

    @Test
    public void notificationTextCountsServersInRangeAndNoneGivesNoNotification() throws Exception {
        TestSupport.saveServer(DEVICE_A, "Salon", "12345678", null);
        TestSupport.saveServer(DEVICE_B, "Office", "12345678", null);
        scan("HomeNet");
        // Sends the receiver's explicit broadcast directly, without the switch or an alarm, so
        // only the text it builds is tested.
        app.sendBroadcast(new Intent(app, AlarmManagerBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // No saved SSID is in the scan, so nothing is posted at all rather than a notification
        // with a zero count.
        assertTrue(notificationTexts().isEmpty());

        // Two saved servers appear in a different order from how they were stored, with another
        // network between them. The text switches to the count form, "2" followed by the fixed
        // text and a trailing space.
        scan(DEVICE_B, "HomeNet", DEVICE_A);
        app.sendBroadcast(new Intent(app, AlarmManagerBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("2 دستگاه در دسترس می باشد . "), notificationTexts());
    }

    @Test
    public void notificationSwitchWithGpsOffShowsTheDialogInstead() {
        // Permission is granted but GPS is off.
        locationReady(false);
        MainActivity main = main(null);
        notificationSwitch(main).performClick();
        // The click shows the PermissionGPS dialog and leaves no alarm and no saved flag.
        assertEquals(main.getString(R.string.PermissionGPS), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(savedState());
    }

    @Test
    public void helpItemLoadsTheHelpUrlWithProgressDialogWhileLoading() {
        // Tapping the help row starts HelpActivity, which loads its fixed help address into the
        // WebView.
        main(null).findViewById(R.id.linearHelp).performClick();
        HelpActivity help = TestSupport.follow(HelpActivity.class);
        WebView webView = help.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://docs.example/help", shadow.getLastLoadedUrl());
        // Any progress below 100 shows the shared ProgressDialog singleton, and progress 100 hides
        // it again.
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertTrue(ProgressDialog.getInstance().isShowing());
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(ProgressDialog.getInstance().isShowing());
    }

    @Test
    public void aboutItemOpensAboutUsWithTextsAndLogo() {
        // The about screen must fill its toolbar title, all seven info texts and the logo. An
        // empty string in any field fails the check.
        main(null).findViewById(R.id.linearAboutUs).performClick();
        AboutUsActivity about = TestSupport.follow(AboutUsActivity.class);
        assertEquals(about.getString(R.string.about_us), ((TextView) about.findViewById(R.id.toolbarTitle)).getText().toString());
        for (int id : new int[]{R.id.txtAppName, R.id.txtAppInfo, R.id.txtVersion, R.id.txtEmail, R.id.txtWeb, R.id.txtPhone, R.id.txtDesign})
            assertFalse(((TextView) about.findViewById(id)).getText().toString().isEmpty());
        assertNotNull(((android.widget.ImageView) about.findViewById(R.id.imgLogo)).getDrawable());
    }

    /** The hint now showing on the activity's screen. */
    private static ShowcaseView hint(Activity activity) {
        // Walks the content children from the last one added, so the topmost showing hint wins
        // when older ShowcaseViews stay attached. Returns null when none is showing.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof ShowcaseView && ((ShowcaseView) child).isShowing())
                return (ShowcaseView) child;
        }
        return null;
    }

    /** Checks that the hint showing now points at the target view, then taps its end button and returns it. */
    private static Button next(Activity activity, int targetId) {
        // The 200 ms idle lets delayed posts that put the hint on screen run before it is looked
        // up.
        idleFor(200);
        ShowcaseView hint = hint(activity);
        View target = activity.findViewById(targetId);
        int[] at = new int[2], from = new int[2];
        target.getLocationInWindow(at);
        hint.getLocationInWindow(from);
        // Showcase coordinates are relative to the hint, so the expected centre is the target's
        // window position plus half its size minus the hint's own window offset. For example, a
        // target at x=100 with width 40 and a hint at x=0 gives 120.
        assertEquals(at[0] + target.getWidth() / 2 - from[0], hint.getShowcaseX());
        assertEquals(at[1] + target.getHeight() / 2 - from[1], hint.getShowcaseY());
        // The first Button child is taken as the end button. After the click, the idle lets the
        // next hint or the started activity appear.
        for (int i = 0; i < hint.getChildCount(); i++) {
            if (hint.getChildAt(i) instanceof Button) {
                Button button = (Button) hint.getChildAt(i);
                button.performClick();
                idleFor(200);
                return button;
            }
        }
        throw new AssertionError("no end button");
    }

    /** A fresh install's first Main, from the launcher: the drawer opens on the switch hint, whose end button starts Main in help mode. */
    private MainActivity tourFromFirstStart() throws Exception {
        // Grants the three permissions Main requests at start, so the tour runs without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits on the real clock rather than the looper for Splash to hand off to Main. follow
        // then picks up the Main that Splash started.
        Thread.sleep(2500);
        MainActivity first = TestSupport.follow(MainActivity.class);
        // The drawer sits on the END edge, and a first start opens it straight onto the switch
        // hint.
        assertTrue(((DrawerLayout) first.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
        Button button = next(first, R.id.switchNotifications);
        // The end button of the switch hint uses the primary colour. Tapping it starts a new Main
        // in help mode, which is followed next and also has its drawer open.
        assertEquals(first.getResources().getColor(R.color.colorPrimary), button.getCurrentTextColor());
        MainActivity main = TestSupport.follow(MainActivity.class);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
        return main;
    }

    @Test
    public void guidedTourFromTheFirstStartStepsMainRemoteListKeysAndBackToMain() throws Exception {
        // Each next call checks that the hint points at the named view, then moves the tour on.
        MainActivity main = tourFromFirstStart();
        next(main, R.id.linearExportAndImport);
        next(main, R.id.fabAddServer);
        next(main, R.id.imgEditServer);
        // The hint on the edit icon leaves the screen in place and starts no edit activity.
        assertNull(shadowOf(app).peekNextStartedActivity());
        next(main, R.id.linearServers);
        // The hint on the servers row ends Main's part of the tour: Main finishes and
        // RemoteListActivity is started.
        assertTrue(main.isFinishing());

        RemoteListActivity remotes = TestSupport.follow(RemoteListActivity.class);
        next(remotes, R.id.fabAddRemote);
        next(remotes, R.id.imgEditRemote);
        next(remotes, R.id.linearRemote);
        assertTrue(remotes.isFinishing());

        KeysActivity keys = TestSupport.follow(KeysActivity.class);
        next(keys, R.id.linearKey);
        // The last hint on Keys carries the closing label checked here. Tapping it finishes Keys
        // and returns to Main.
        assertEquals("اتمام", next(keys, R.id.txtNotRecorded).getText().toString());
        assertTrue(keys.isFinishing());
        MainActivity back = TestSupport.follow(MainActivity.class);
        idleFor(200);
        // On the returning Main no hint is showing, so the tour does not start over.
        assertNull(hint(back));
    }

    @Test
    public void tourShowsOneSampleServerRowThatTapsScansAndEditsLeaveAlone() throws Exception {
        // Two real servers are saved and both are in the scan, yet the tour list must not show
        // them.
        TestSupport.saveServer(DEVICE_A, "Salon", "12345678", "87654321");
        TestSupport.saveServer(DEVICE_B, "Hall", "12345678", null);
        MainActivity main = tourFromFirstStart();
        scan(DEVICE_A, DEVICE_B);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idleFor(2000);
        RecyclerView servers = main.findViewById(R.id.recyclerViewServers);
        // In help mode the list holds exactly one sample row named ServerName instead of the saved
        // servers.
        assertEquals(1, servers.getAdapter().getItemCount());
        assertEquals("ServerName", ((TextView) servers.getChildAt(0).findViewById(R.id.txtServerName)).getText().toString());
        // Tapping the sample row and its edit icon starts no activity and adds no Wi-Fi
        // configuration.
        servers.getChildAt(0).performClick();
        servers.getChildAt(0).findViewById(R.id.imgEditServer).performClick();
        idleFor(200);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().isEmpty());
    }

    @Test
    public void mainAsksAtStartAndDeniedLocationDialogOpensAppSettings() {
        MainActivity main = main(null);
        // With nothing granted, Main asks for location and both storage permissions in one request
        // as soon as it opens.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // The notification switch, still without location, asks for coarse location alone.
        notificationSwitch(main).performClick();
        request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        // An interrupted request answers with empty arrays.
        main.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        // An explicit denial shows the PermissionLocation dialog. Its negative button opens this
        // package's app-details settings screen and finishes Main.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.PermissionLocation), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:ir.nortatix.iremote", settings.getDataString());
        assertTrue(main.isFinishing());
    }

    /** A MaterialRippleLayout hands its click listener to its child. */
    private static void tap(Activity activity, int rippleId) {
        ((ViewGroup) activity.findViewById(rippleId)).getChildAt(0).performClick();
    }

    @Test
    public void importAndExportAskForStorageBeforeGoingOn() {
        // Import is set up without storage permissions, so each action first has to ask for one.
        ImportActivity imp = Robolectric.buildActivity(ImportActivity.class).setup().get();
        idleFor(2000);
        // The attach menu item asks only for READ and opens no dialog.
        shadowOf(imp).clickMenuItem(R.id.attachImportFile);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, shadowOf(imp).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
        // The import button asks only for WRITE and shows no snackbar, so nothing is imported.
        tap(imp, R.id.rippleImport);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(imp).getLastRequestedPermission().requestedPermissions);
        idleFor(100);
        assertNull(TestSupport.snackText(imp));

        // Once both are granted, the menu opens the file dialog, and importing with nothing chosen
        // shows import_is_empty.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(imp).clickMenuItem(R.id.attachImportFile);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(imp, R.id.rippleImport);
        idleFor(100);
        assertEquals(imp.getString(R.string.import_is_empty), TestSupport.snackText(imp));

        // WRITE is denied again and Export is only created, not resumed. Tapping export still asks
        // for WRITE first.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class).create().get();
        tap(export, R.id.rippleExport);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(export).getLastRequestedPermission().requestedPermissions);
    }
}
