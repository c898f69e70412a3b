/*
 * Keeps one shared helper for Android runtime permissions: it checks grants, requests one or
 * several permissions, and reacts to a denial with a dialog. Callers request through
 * checkPermission or multiplePermissionRequest with a code from PermissionsRequest. They then pass
 * the activity's result for that code into onRequestPermissionsResult, where only a denied
 * coarse-location code opens makePermissionDenyDialog. Below API 23 every check reports granted
 * and nothing is requested.
 */
package ir.nortatix.iremote.utility.Permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.utility.constants.PermissionsRequest;

import java.util.ArrayList;
import java.util.List;

public class Permission {
    /**
     * Creates the instance on the first call and returns that same object afterwards. The class
     * has no instance fields, so every caller gets identical behaviour.
     */
    public static Permission getInstance() {
        if (permission == null) {
            permission = new Permission();
        }
        return permission;
    }

    private static Permission permission;

    private Permission() {

    }

    /**
     * Requests in one dialog only the permissions not yet granted, under the given request code.
     * Below API 23 nothing is requested, because permissions are granted at install there.
     */
    public void multiplePermissionRequest(Activity activity, String[] wantedPermissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Keeps only the permissions not yet granted. For example, if A is granted and B is
            // not, wanted {A, B} becomes a request for B alone. If all are granted, nothing is
            // requested and no result callback follows.
            List<String> neededPermissions = new ArrayList<>();
            for (String permission : wantedPermissions) {
                if (!hasPermission(activity, permission)) {
                    neededPermissions.add(permission);
                }
            }
            if (neededPermissions != null && neededPermissions.toArray(new String[0]).length > 0) {
                activity.requestPermissions(neededPermissions.toArray(new String[0]), requestCode);
            }
        }
    }


    /**
     * Maps a request code to one manifest permission and reuses that code as the request id, so
     * the result comes back under the same code. Codes other than the three handled here do
     * nothing.
     */
    public void checkPermission(Activity activity, int index) {
        switch (index) {
            case PermissionsRequest.MY_PERMISSIONS_ACCESS_COARSE_LOCATION:
                requestPermissions(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION, PermissionsRequest.MY_PERMISSIONS_ACCESS_COARSE_LOCATION);
                break;

            case PermissionsRequest.MY_PERMISSIONS_REQUEST_READ_STORAGE:
                requestPermissions(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE, PermissionsRequest.MY_PERMISSIONS_REQUEST_READ_STORAGE);
                break;

            case PermissionsRequest.MY_PERMISSIONS_REQUEST_WRITE_STORAGE:
                requestPermissions(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionsRequest.MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                break;

        }
    }

    /**
     * Requests only when the permission is not granted, so an already granted permission produces
     * no result callback. Any exception is logged and swallowed.
     */
    private void requestPermissions(Activity activity, String permission, int id) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, id);
                }
            }
        } catch (Exception ex) {
            Log.e("requestPermission", ex.getMessage());
        }


    }

    /**
     * Returns true below API 23, and also when the check throws, because control falls through to
     * the final return.
     */
    public boolean hasPermission(Activity activity, String permission) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.e("requestPermission", "Build.VERSION.SDK_INT >= 23");
                Log.e("requestPermission", "checkSelfPermission:" + activity.checkSelfPermission(permission));
                return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception ex) {
            Log.e("requestPermission", ex.getMessage());
        }
        Log.e("requestPermission", "Build.VERSION.SDK_INT < 23");
        return true;
    }


    /**
     * Does nothing for a null activity. Both buttons end the activity: one opens this app's system
     * settings page first, and the other just finishes.
     */
    public void makePermissionDenyDialog(final Activity activity, int stringId) {

        if (activity != null) {
            try {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.phoenixDialog));
                builder.setTitle(R.string.app_name);
                builder.setMessage(stringId);
                builder.setNegativeButton(R.string.PermissionOpenSettings, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package: URI picks this app's own details page in system
                            // settings.
                            i.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(i);
                            activity.finish();
                        } catch (Exception ex) {
                            Log.e("RequestPermissions", ex.getMessage());
                        }
                    }
                });
                builder.setPositiveButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
                builder.show();
            } catch (NullPointerException ex) {
                Log.e("requestPermissionResult", ex.getMessage());
            } catch (RuntimeException ex) {
                Log.e("requestPermissionResult", ex.getMessage());
            } catch (Exception ex) {
                Log.e("requestPermissionResult", ex.getMessage());
            }
        }
    }

    /**
     * Takes a single grant result rather than the callback's array, so the caller must pass the
     * entry that matches the request. Only a denied coarse-location request shows the settings
     * dialog. The storage codes and unknown codes are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, int grantResult, Activity activity) {
        if (activity != null)
            switch (requestCode) {
                case PermissionsRequest.MY_PERMISSIONS_ACCESS_COARSE_LOCATION:
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        try {
                            makePermissionDenyDialog(activity, R.string.PermissionLocation);
                        } catch (NullPointerException ex) {
                            Log.e("requestPermissionResult", ex.getMessage());
                        } catch (RuntimeException ex) {
                            Log.e("requestPermissionResult", ex.getMessage());
                        } catch (Exception ex) {
                            Log.e("requestPermissionResult", ex.getMessage());
                        }
                    }
                    break;
                case PermissionsRequest.MY_PERMISSIONS_REQUEST_READ_STORAGE:
                    break;
                case PermissionsRequest.MY_PERMISSIONS_REQUEST_WRITE_STORAGE:
                    break;

                default:
                    break;
            }
    }

}
