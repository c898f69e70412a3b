/*
 * Shows a fixed help page in a title-less WebView with JavaScript and pinch zoom, and a progress
 * dialog stays up while the page loads. Downloads are passed to whichever app handles their URL
 * through an ACTION_VIEW intent. The back key steps back through the page history and finishes the
 * screen once there is no history left.
 */
package ir.nortatix.iremote.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import ir.nortatix.iremote.R;
import ir.nortatix.iremote.controller.components.ProgressDialog;

public class HelpActivity extends AppCompatActivity {
    private WebView webView;
    private String url = "https://docs.example/help";
    private LinearLayout linearMain;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);

        progressDialog = ProgressDialog.getInstance();
        webView = findViewById(R.id.webView);
        linearMain = findViewById(R.id.linearMain);

        // With a WebViewClient set, followed links load inside this WebView instead of opening an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webView.setWebChromeClient(new ArticleWebChromeClient());
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Starts the page at 70 percent scale.
        webView.setInitialScale(70);
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling never runs here.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class ArticleWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {

            // Show the progress dialog while the page loads and dismiss it once loading completes
            if (progress < 100 && !progressDialog.isShowing()) {
                // The isShowing check stops the repeated progress callbacks during one load from
                // opening the dialog more than once.
                progressDialog.showDialog(HelpActivity.this, linearMain);
            }

            if (progress == 100) {
                progressDialog.dismissDialog();
            }
        }
    }
}
