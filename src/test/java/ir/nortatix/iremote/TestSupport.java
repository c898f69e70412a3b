package ir.nortatix.iremote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.scottyab.aescrypt.AESCrypt;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ir.nortatix.iremote.model.db.Servers;
import ir.nortatix.iremote.model.db.ServersDao;
import ir.nortatix.iremote.utility.constants.PhonixString;
import standin.IRDeviceStandIn;

/** What the tests share: the device stand-in, saved servers, and following the app's own intents. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts a device stand-in on a free loopback port and points the app at it. */
    public static IRDeviceStandIn startDevice(String firstPassword, String secondPassword) throws Exception {
        IRDeviceStandIn device = new IRDeviceStandIn(firstPassword, secondPassword, 0);
        PhonixString.SERVER_IP = "127.0.0.1";
        PhonixString.SERVER_PORT = device.getPort();
        return device;
    }

    /** Saves a server as AddServerActivity does (passwords AES-encrypted; a null second password stays null). */
    public static Servers saveServer(String wifiName, String serverName, String firstPassword, String secondPassword) throws Exception {
        Servers servers = new Servers(null, wifiName, serverName, AESCrypt.encrypt("password", firstPassword),
                secondPassword == null ? null : AESCrypt.encrypt("password", secondPassword));
        ServersDao.setServers(RuntimeEnvironment.getApplication()).insert(servers);
        return servers;
    }

    /** Builds and sets up the activity the app started last, asserting its class. */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A phone ready to scan and join Wi-Fi: location granted and on, up for a while (a first tap is not "too soon"). */
    public static void phoneReady() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        org.robolectric.shadows.ShadowLocationManager location = shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
        location.setLocationEnabled(true);
        location.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
    }

    /** Idles the main looper until the condition holds (a device reply arrives on a background thread), at most 5 s. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }

    /** The text of the snackbar the activity shows, or null. */
    public static String snackText(Activity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The phone joins a network that this app did not configure, so its SSID is not found among the configured ones. */
    public static void joinOtherNetwork() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(org.robolectric.shadows.ShadowWifiInfo.newInstance());
        android.net.NetworkInfo connected = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, connected));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
