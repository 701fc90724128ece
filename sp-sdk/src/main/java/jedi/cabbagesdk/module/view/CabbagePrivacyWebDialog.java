package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jedi.cabbagesdk.module.util.CabbageResFinder;

/**
 * Full-screen page of an agreement; Back closes it.
 */
public class CabbagePrivacyWebDialog extends Dialog {

    private WebView webView;

    public CabbagePrivacyWebDialog(Activity activity) {
        super(activity, CabbageResFinder.getId(activity,"style","cbg_ui_dialog"));
    }

    /** The WebView is made on the first call (callers run it on the UI thread). */
    public void loadUrl(String url) {
        if (webView == null) {
            webView = new WebView(getContext());
            webView.setWebViewClient(new WebViewClient());
            setContentView(webView);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        webView.loadUrl(url);
    }
}
