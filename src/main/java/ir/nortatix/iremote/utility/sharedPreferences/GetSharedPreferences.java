/*
 * A process-wide singleton that reads the stored user id through the application context, so
 * callers need no Context of their own.
 */
package ir.nortatix.iremote.utility.sharedPreferences;

import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.Utility;

/**
 * Reads the stored user id through Utility.getAppSharedPreference ("" when none is stored).
 */
public class GetSharedPreferences {
    private static GetSharedPreferences ourInstance = new GetSharedPreferences();

    public static GetSharedPreferences getInstance() {
        return ourInstance;
    }

    private GetSharedPreferences() {
    }

    public String getUserId() {
        // This works only after MyApplication.onCreate has run, because mContext is null before
        // that.
        return Utility.getInstance().getAppSharedPreference(MyApplication.mContext).get("userID");
    }
}
