/*
 * Groups unrelated Android helpers behind one shared instance: starting activities, Snackbars set
 * in the Vazir font, a one-second click guard, reading a stored user id, writing text to files and
 * sharing them, finding the current Wi-Fi SSID, and setting or reading mobile data through
 * reflection. The methods share no state. The Snackbar helpers resolve text and font through
 * MyApplication.mContext instead of the given view's context.
 */
package ir.nortatix.iremote.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.nortatix.iremote.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class Utility {
    private static Utility ourInstance = new Utility();

    public static Utility getInstance() {
        return ourInstance;
    }

    private Utility() {
    }

    public void goToNewClass(Context context, Class aClass, Bundle extra, boolean clearTask, boolean newTask) {
        Intent intent = new Intent(context, aClass);
        if (clearTask) {
            // clearTask wins over newTask; NEW_TASK with CLEAR_TASK makes the started activity the
            // only one in a fresh task. If both are false no flags are set, and Android then
            // requires the context to be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (extra != null) {
            intent.putExtras(extra);
        }
        context.startActivity(intent);
    }

    public void showSnack(int resString, LinearLayout linearLayout) {
        // The resource id is resolved with MyApplication.mContext, so it does not depend on the
        // layout's context.
        Snackbar snackbar = Snackbar.make(linearLayout, MyApplication.mContext.getString(resString),
                Snackbar.LENGTH_SHORT);
        snackbar.show();
        View sbView = snackbar.getView();
        // snackbar_text is the Snackbar's message view; it exists once make returns, so restyling
        // after show still takes effect. setTextSize with a bare float uses sp units.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextSize(12.0f);
        textView.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
    }

    public void showSnack(String resString, LinearLayout linearLayout) {
        Snackbar snackbar = Snackbar.make(linearLayout, resString,
                Snackbar.LENGTH_SHORT);
        snackbar.show();
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextSize(12.0f);
        textView.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
    }

    public boolean checkLastClickTimeStatus(long lastClickTime) {
        // True when less than 1000 ms have passed on the elapsedRealtime clock. Example:
        // lastClickTime 5000 and now 5600 gives 600, so true. lastClickTime must come from
        // SystemClock.elapsedRealtime for the difference to mean anything.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            return true;
        }
        return false;
    }

    //region Shared Preferences
    public HashMap<String, String> getAppSharedPreference(Context context) {
        // The map holds only "userID", which is an empty string when nothing was stored.
        HashMap<String, String> data = new HashMap<>();
        SharedPreferences pre = context.getSharedPreferences("UserInfoPreferences", Context.MODE_PRIVATE);
        data.put("userID", pre.getString("userID", ""));
        return data;
    }
    //endregion

    public File generateFile(Context context, String sFileName, String sBody) {
        File file = null;
        try {
            // Writes under a "Phoenix" folder at the external storage root; mkdirs' result is not
            // checked, so a failure shows up as an IOException from FileWriter below.
            File root = new File(Environment.getExternalStorageDirectory(), "Phoenix");
            if (!root.exists()) {
                root.mkdirs();
            }
            file = new File(root, sFileName);
            // FileWriter replaces any existing file with the same name; try-with-resources closes
            // the writer even when append throws.
            try (FileWriter writer = new FileWriter(file)) {
                writer.append(sBody);
                writer.flush();
            }
            // The toast appears only after the write succeeded; on IOException the method returns
            // null instead.
            Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    public File FileCache(Context context, String sFileName, String sBody) {
        File file = null;
        File cacheDir;

        // External cache is used when shared storage is mounted, otherwise the app's internal
        // cache directory.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(context.getExternalCacheDir().getPath());
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists())
            cacheDir.mkdirs();

        // On IOException the File object is still returned, unlike generateFile, so a non-null
        // result does not prove the content was written.
        try {
            file = new File(cacheDir, sFileName);
            try (FileWriter writer = new FileWriter(file)) {
                writer.append(sBody);
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    public void shareFile(Context context, File file, String fileType, String errorText) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        Uri fileURI;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            fileURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        else
            fileURI = Uri.fromFile(file);

        sendIntent.setType(fileType);
        sendIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
        sendIntent.setAction(Intent.ACTION_SEND);
        // errorText is used as the chooser title; NEW_TASK allows starting it from a non-Activity
        // context.
        context.startActivity(Intent.createChooser(sendIntent, errorText).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public String findSSIDForWifiInfo(WifiManager wifiManager, WifiInfo info) {
        // Returns the SSID of the configured network whose networkId matches the current
        // connection, in the form WifiConfiguration stores it. Returns null when nothing matches
        // or no list is available.
        final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

        // null while Wi-Fi is turned off
        if (configuredNetworks != null) {
            for (int i = 0; i < configuredNetworks.size(); i++) {
                final WifiConfiguration config = configuredNetworks.get(i);
                if (config.networkId == info.getNetworkId()) {
                    return config.SSID;
                }
            }
        }
        return null;
    }

    public void setMobileDataState(Context context, boolean enabled) {
        // From Lollipop the TelephonyManager method setDataEnabled(boolean) is called by
        // reflection. Earlier releases reach ConnectivityManager's private mService object and
        // call setMobileDataEnabled on it. Every failure is logged and not thrown, so callers get
        // no sign of the outcome.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                TelephonyManager telephonyService = (TelephonyManager) context.
                        getSystemService(Context.TELEPHONY_SERVICE);
                Method setDataEnabledMethod = telephonyService.getClass().
                        getDeclaredMethod("setDataEnabled", boolean.class);
                // getDeclaredMethod throws NoSuchMethodException when the method is absent, so
                // that case ends in the catch block below.
                if (null != setDataEnabledMethod) {
                    setDataEnabledMethod.invoke(telephonyService, enabled);
                }
            } catch (Exception e) {
                Log.e("iremoteMobile", "Error setting mobile data state", e);
            }
        } else {
            try {
                final ConnectivityManager conman = (ConnectivityManager) context.
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                final Class conmanClass = Class.forName(conman.getClass().getName());
                final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
                iConnectivityManagerField.setAccessible(true);
                final Object iConnectivityManager = iConnectivityManagerField.get(conman);
                final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                final Method setMobileDataEnabledMethod = iConnectivityManagerClass.
                        getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                setMobileDataEnabledMethod.setAccessible(true);
                setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
            } catch (NoSuchMethodException e) {
                final ConnectivityManager connectivityManager = (ConnectivityManager) context.
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                try {
                    final Class conmanClass = Class.forName(connectivityManager.getClass().getName());
                    final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
                    iConnectivityManagerField.setAccessible(true);
                    final Object iConnectivityManager = iConnectivityManagerField.get(connectivityManager);
                    final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                    final Method setDataEnabledMethod =
                            iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled",
                                    String.class, Boolean.TYPE);
                    final Object[] args = {context.getPackageName(), enabled};
                    setDataEnabledMethod.setAccessible(true);
                    setDataEnabledMethod.invoke(iConnectivityManager, args);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("iremoteMobile", "Error setting mobile data state", ex);
                }
            } catch (Exception e) {
                Log.e("iremoteMobile", "Error setting mobile data state", e);
            }
        }
    }

    public boolean getMobileDataState(Context context) {
        // Any reflection failure leaves the result false, so false means either disabled or not
        // determinable.
        boolean isEnabled = false;
        try {
            TelephonyManager telephonyService = (TelephonyManager) context.
                    getSystemService(Context.TELEPHONY_SERVICE);
            Method getDataEnabledMethod = telephonyService.getClass().
                    getDeclaredMethod("getDataEnabled");
            if (null != getDataEnabledMethod) {
                isEnabled = (Boolean) getDataEnabledMethod.invoke(telephonyService);
            }
        } catch (Exception e) {
            Log.e("iremoteMobile", "Error getting mobile data state", e);
        }
        return isEnabled;
    }
}
