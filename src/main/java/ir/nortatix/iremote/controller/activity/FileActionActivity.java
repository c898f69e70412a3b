/*
 * Menu screen with two choices, export and import. Each choice opens ExportActivity or
 * ImportActivity through Utility.goToNewClass and then finishes this screen. Both the toolbar
 * arrow and the back key open MainActivity and finish. One click timestamp throttles both choices
 * together, so a quick second tap on either one is ignored.
 */
package ir.nortatix.iremote.controller.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.TypeFaceItems;
import ir.nortatix.iremote.utility.Utility;

public class FileActionActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolbarTitle, txtExport, txtImport;
    private ActionBar actionBar;
    private LinearLayout linearExport, linearImport;
    /**
     * Shared by both choices, so a tap on import right after a tap on export is dropped too.
     */
    private long myLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_action);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
                    finish();
                }
            });
        }
        // init must run first, because objectActions sets listeners on the views that init finds.
        init();
        objectActions();
    }

    private void init() {

        linearExport = findViewById(R.id.linearExport);
        linearImport = findViewById(R.id.linearImport);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        txtExport = findViewById(R.id.txtExport);
        txtImport = findViewById(R.id.txtImport);

        setTexts();
        setTypeFaces();
    }

    private void setTexts() {
        toolbarTitle.setText(getString(R.string.file));
    }

    private void setTypeFaces() {
        toolbarTitle.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtExport.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        txtImport.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
    }

    private void objectActions() {

        linearExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime)) {
                    return;
                }
                myLastClickTime = SystemClock.elapsedRealtime();
                // Finishing leaves only the target screen running; ExportActivity's back paths
                // start this screen anew rather than returning to it.
                Utility.getInstance().goToNewClass(MyApplication.mContext, ExportActivity.class, null, false, true);
                finish();
            }
        });


        linearImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.getInstance().checkLastClickTimeStatus(myLastClickTime)) {
                    return;
                }
                myLastClickTime = SystemClock.elapsedRealtime();
                Utility.getInstance().goToNewClass(MyApplication.mContext, ImportActivity.class, null, false, true);
                finish();
            }
        });
    }

    /**
     * Same target as the toolbar arrow, so both back paths behave alike.
     */
    @Override
    public void onBackPressed() {
        Utility.getInstance().goToNewClass(MyApplication.mContext, MainActivity.class, null, false, true);
        finish();
    }
}
