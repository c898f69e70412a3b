package ir.nortatix.iremote.utility;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. Keeps the application context for code that has no context of its own,
 * and the user id MainActivity shows (read back by ImportActivity as the single-file password).
 */
public class MyApplication extends Application {

    public static Context mContext;
    public static String userID;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }
}
