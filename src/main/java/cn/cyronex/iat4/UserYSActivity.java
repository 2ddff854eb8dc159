/*
 * Loads a bundled HTML page from the app's assets into a plain WebView. type 0 shows the
 * agreement; any other value, or a missing extra, shows the privacy policy.
 */
package cn.cyronex.iat4;

import android.os.Bundle;
import android.webkit.WebView;

/** Shows the user agreement (extra "type" 0) or the privacy policy (1). */
public class UserYSActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean agreement = getIntent().getIntExtra("type", 1) == 0;
        setTitle(agreement ? "用户协议" : "隐私政策");
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/" + (agreement ? "agreement.html" : "privacy.html"));
    }
}
