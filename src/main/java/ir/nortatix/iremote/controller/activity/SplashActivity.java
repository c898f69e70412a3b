/*
 * Shows the splash layout with a logo sized to half the screen width, then moves to MainActivity
 * after a two-second wait on a background thread. onResume starts that thread, and onPause
 * finishes the activity and interrupts it, so the move happens only if the splash stays in front
 * for the whole delay.
 */
package ir.nortatix.iremote.controller.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.TypeFaceItems;
import ir.nortatix.iremote.utility.Utility;

public class SplashActivity extends AppCompatActivity
{
    private ImageView imgLogo;
    private TextView txtAppDescription;
    private TextView txtAppName;
    private TextView txtLoading;
    private static final int SPLASH_SCREEN_TIME = 1;
    /**
     * Delay in milliseconds: SPLASH_SCREEN_TIME of 1 times 2000 gives 2000.
     */
    private static final int MILI_SECONDS = SPLASH_SCREEN_TIME * 2000;
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();

        // The default display's metrics supply the pixel width used to size the logo.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        ViewGroup.LayoutParams params = imgLogo.getLayoutParams();
        // Makes the logo a square half the screen width, e.g. 1080 px wide gives 540 x 540.
        params.height = (int) (dm.widthPixels * .5);
        params.width = (int) (dm.widthPixels * .5);
    }

    private void init()
    {
        imgLogo = findViewById(R.id.imgLogo);
        txtAppDescription = findViewById(R.id.txtAppDescription);
        txtAppName = findViewById(R.id.txtAppName);
        txtLoading = findViewById(R.id.txtLoading);
        setTypeFaces();
    }

    private void setTypeFaces()
    {
        txtAppDescription.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtAppName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtLoading.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A new thread is made on each resume, and goToNewClass is called from it, off the main
        // thread, with the application context.
        thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(MILI_SECONDS);
                    Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The splash finishes whenever it leaves the foreground, so it is never resumed and a
        // second thread is never started.
        finish();
        // A splash left before its delay ends opens nothing.
        thread.interrupt();
    }


}
