/*
 * Shows the about screen. onCreate inflates the layout, wires the toolbar back arrow to close the
 * screen, and calls init. init looks up the views, then sets the toolbar title and applies the
 * Vazir typeface to each text view. After that, onCreate sizes the logo against the screen width.
 */
package ir.nortatix.iremote.controller.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.TypeFaceItems;

public class AboutUsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ActionBar actionBar;
    private TextView toolbarTitle, txtAppName, txtAppInfo, txtVersion, txtEmail, txtWeb, txtDesign, txtPhone;
    private ImageView imgLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        toolbar = findViewById(R.id.toolbar);
        // Skips action bar setup when the layout has no toolbar, so the back arrow is absent in
        // that case.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            // The built-in title is blanked because the title text is shown by the separate
            // toolbarTitle view set in setTexts.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // Tapping the back arrow finishes this activity and returns to the previous screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // Must run before the logo sizing below, because imgLogo is assigned only inside init.
        init();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Makes the logo a square 35% of the screen width, truncated by the cast; a
        // 1080-pixel-wide screen gives 378 by 378. Because this runs in onCreate before the first
        // layout pass, the edited params take effect without another layout request.
        imgLogo.getLayoutParams().height = (int) (displayMetrics.widthPixels * 0.35);
        imgLogo.getLayoutParams().width = (int) (displayMetrics.widthPixels * 0.35);

    }

    /**
     * Lookups must come first, because setTexts and setTypeFaces dereference the fields assigned
     * here.
     */
    private void init() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        txtAppName = findViewById(R.id.txtAppName);
        txtAppInfo = findViewById(R.id.txtAppInfo);
        txtVersion = findViewById(R.id.txtVersion);
        txtDesign = findViewById(R.id.txtDesign);
        txtEmail = findViewById(R.id.txtEmail);
        txtWeb = findViewById(R.id.txtWeb);
        txtPhone = findViewById(R.id.txtPhone);
        imgLogo = findViewById(R.id.imgLogo);

        setTexts();
        setTypeFaces();
    }

    /**
     * Only the toolbar title is set in code; the other text views keep the text from the layout.
     */
    private void setTexts() {
        toolbarTitle.setText(getString(R.string.about_us));
    }

    /**
     * Each view gets the same Vazir typeface from TypeFaceItems, obtained with the application
     * context held in MyApplication.
     */
    private void setTypeFaces() {
        toolbarTitle.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtAppName.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtAppInfo.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtVersion.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtDesign.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtEmail.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtWeb.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtPhone.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
    }
}
