/*
 * Saves the user id under the key userID in the app's private preferences file, which
 * GetSharedPreferences.getUserId reads back.
 */
package ir.nortatix.iremote.utility.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import ir.nortatix.iremote.utility.MyApplication;

/**
 * Writes the "UserInfoPreferences" preferences that Utility.getAppSharedPreference reads.
 */
public class SharedPreference {
    private static SharedPreference ourInstance = new SharedPreference();

    public static SharedPreference getInstance() {
        return ourInstance;
    }

    private SharedPreference() {
    }

    public void setupSharedPreferencesUserId(String userID) {
        // MODE_PRIVATE limits the preferences file to this app.
        SharedPreferences myPrefs = MyApplication.mContext.getSharedPreferences("UserInfoPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putString("userID", userID);
        // commit writes synchronously, so the id is stored before this method returns.
        editor.commit();
    }
}
