/*
 * Shows an about-us HTML page in a WebView, with a progress dialog until the page finishes
 * loading. onCreateView runs a fixed sequence: show the dialog, find the WebView, configure and
 * load it, then attach a back-key handler. The inner WebViewClient asks the user before opening
 * any link externally. When a page finishes, it writes the app's version name into the page's
 * AppVersion element and hides the dialog.
 */
package com.Renvenix.MuApp.frg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.utils.PSDialogUtils;

public class Frg_AboutUs extends BaseFragment {

    private WebView webViewAboutUs;

    private void initVariables() {
        PSDialogUtils.getInstance().showProgressDialog(getContext(),"Loading...");
    }
    private void hideDialog()
    {
        PSDialogUtils.getInstance().hideProgressDialog();
    }

    private void initView(View v) {
        webViewAboutUs= v.findViewById(R.id.webViewAboutUs);
    }

    /**
     * The default URL is used unless GlobalUtils.isAmulApp returns true; in that case the URL from
     * getAboutUsUrl is loaded instead.
     */
    private void postInitViews() {
        String url="http://dairy.example/aboutus/aboutus.html";
        if(GlobalUtils.getInstance().isAmulApp())
        {
            url= GlobalUtils.getInstance().getAboutUsUrl();
        }

        webViewAboutUs.setWebViewClient( new AboutUsWebClient());
        WebSettings webSettings = webViewAboutUs.getSettings();
        // JavaScript must stay enabled, because onPageFinished sets the version text through a
        // javascript: URL.
        webSettings.setJavaScriptEnabled(true);
        // Passing true also deletes cached disk files, so the page is fetched again each time the
        // fragment is created.
        webViewAboutUs.clearCache(true);
        webViewAboutUs.clearFocus();

        webViewAboutUs.loadUrl(url);
    }

    private void addListeners() {

        webViewAboutUs.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back steps through the WebView's own history while it can; returning false
                // otherwise leaves the key to the host.
                if (keyCode == KeyEvent.KEYCODE_BACK && webViewAboutUs.canGoBack()) {
                    webViewAboutUs.goBack();
                    return true;

                }

                return false;

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_about_us_new, null);
        // initView must run before postInitViews and addListeners, which both use webViewAboutUs;
        // any exception is logged and the inflated view is still returned.
        try {
            initVariables();
            initView(v);
            postInitViews();
            addListeners();
        } catch (Exception e) {
            Log.e("Frg_AboutUsOnCreateView", e.getMessage());
        }
        return v;

    }
    private class AboutUsWebClient extends WebViewClient {

     @Override
     public void onPageStarted(WebView view, String url, Bitmap favicon) {

        super.onPageStarted(view, url, favicon);
     }


    /**
     * Every in-page navigation is intercepted, and returning true keeps the WebView from loading
     * it itself. OK hands the URL to an external app through ACTION_VIEW; Cancel stops loading and
     * hides the progress dialog.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

        // The dialog uses the parent as its context when there is one, otherwise the hosting
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent() != null ? getParent() : getActivity());
        builder.setMessage(R.string.webviewOpnemsg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.stopLoading();
                hideDialog();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        try {
            // The page's own context stays valid after the fragment is detached.
            PackageInfo pInfo = view.getContext().getPackageManager().getPackageInfo(view.getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            // For example, a versionName of 2.0 sets the element's text to "Version : 2.0".
            String getVersionScript = "javascript:(function(){ document.getElementById(\"AppVersion\").innerHTML = \"Version : " + version + "\"})()";
            view.loadUrl(getVersionScript);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, a fixed version string is injected instead.
            String getVersionScriptExc = "javascript:(function(){ document.getElementById(\"AppVersion\").innerHTML = \"Version : 1.6\"})()";
            view.loadUrl(getVersionScriptExc);

        }
        // Hides the dialog shown by initVariables, whichever branch ran.
        hideDialog();
    }
   }
}
