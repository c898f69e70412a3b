/*
 * Builds a password prompt in code and, on OK, passes the typed password to the screen that opened
 * it. When content is null or empty the password goes to the export path; otherwise it goes to the
 * import path together with the file text. The dialog object is one shared instance, but each
 * showDialog call builds a fresh Dialog and fresh views, so nothing carries over between calls.
 * JSON, crypto or I/O failures from either path are only logged.
 */
package ir.nortatix.iremote.controller.components;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.controller.activity.ExportActivity;
import ir.nortatix.iremote.controller.activity.ImportActivity;
import ir.nortatix.iremote.utility.MyApplication;
import ir.nortatix.iremote.utility.TypeFaceItems;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;

/**
 * Asks for the password of an export file. With no content the password encrypts the export of
 * the ExportActivity it was shown on; with content (the text of a file) it decrypts that content
 * in the ImportActivity it was shown on. The password field is android.R.id.edit and the OK
 * button android.R.id.button1.
 */
public class CodeDialog {
    /**
     * Created when the class loads; it keeps no fields, so the one instance can serve every
     * screen.
     */
    private static CodeDialog ourInstance = new CodeDialog();

    public static CodeDialog getInstance() {
        return ourInstance;
    }

    private CodeDialog() {
    }

    public void showDialog(final Activity activity, String title, final String content) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LinearLayout linearContent = new LinearLayout(activity);
        linearContent.setOrientation(LinearLayout.VERTICAL);
        linearContent.setPadding(40, 30, 40, 30);

        TextView txtTitle = new TextView(activity);
        txtTitle.setText(title);
        final EditText edtPassword = new EditText(activity);
        // The framework ids give these code-built views ids that findViewById can look up, with no
        // layout resource.
        edtPassword.setId(android.R.id.edit);
        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button btnOk = new Button(activity);
        btnOk.setId(android.R.id.button1);
        btnOk.setText(R.string.ok);

        txtTitle.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        edtPassword.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());
        btnOk.setTypeface(TypeFaceItems.getInstance(MyApplication.mContext).Vazir());

        linearContent.addView(txtTitle);
        linearContent.addView(edtPassword);
        linearContent.addView(btnOk);
        dialog.setContentView(linearContent);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = edtPassword.getText().toString();
                // The dialog is dismissed before the callback runs, so an exception from the
                // export or decrypt step leaves no dialog open.
                dialog.dismiss();
                try {
                    // An empty file text is treated like no text at all, so it goes to the export
                    // branch; that branch casts, so the activity must then be an ExportActivity,
                    // and likewise an ImportActivity for the other branch.
                    if (content == null || content.isEmpty()) {
                        ((ExportActivity) activity).selectedRemoteList(password);
                    } else {
                        ((ImportActivity) activity).decryptFile(password, content);
                    }
                } catch (JSONException | GeneralSecurityException | IOException e) {
                    Log.e("CodeDialog", "file password: " + e);
                }
            }
        });
        dialog.show();
    }
}
