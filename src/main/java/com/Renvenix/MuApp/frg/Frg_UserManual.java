/*
 * Shows the app's user manual, fetched from a remote server, in a WebView with JavaScript enabled.
 * A progress dialog opens before the view is built and closes when a page finishes loading or a
 * link is declined. Any link the page tries to follow is offered to an external app instead of
 * loading inline, and the back key walks the WebView's history.
 */
package com.Renvenix.MuApp.frg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.utils.PSDialogUtils;

public class Frg_UserManual extends BaseFragment {

    private WebView webViewAboutUs ;


    private void initVariables() {

        // The dialog opens before the WebView exists; onPageFinished, or declining a link, is what
        // closes it.
        PSDialogUtils.getInstance().showProgressDialog(getContext(), "Loading");

    }

    private void hideDialog() {
        PSDialogUtils.getInstance().hideProgressDialog();
    }

    private void initView(View rootView) {
            webViewAboutUs = rootView.findViewById(R.id.webViewAboutUs);

    }
    private void postInitViews() {
        webViewAboutUs.setWebViewClient(new AboutUsWebClient());
        webViewAboutUs.getSettings().setJavaScriptEnabled(true);

        // Passing true also drops cached disk files, so each opening fetches the manual again.
        webViewAboutUs.clearCache(true);
        webViewAboutUs.clearFocus();
        webViewAboutUs.loadUrl("https://portal.example/api/mu/manual/MUAppEnglish.pdf");
    }

    private void addListeners() {

        webViewAboutUs.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back is consumed only while the WebView has history. Returning false lets the
                // host handle the key as usual.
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
        // Any exception during setup is only logged, and the inflated view is still returned.
        View rootView = inflater.inflate(R.layout.frg_about_us_new, null);
        try {
            initVariables();
            initView(rootView);
            postInitViews();
            addListeners();
        } catch (Exception e) {
            Log.e("Frg_UserManualOnCreateView",e.getMessage());
        }
        return rootView;
    }

    /***
     * Client to enable page loading process and to show dialog until the page loading completes
     * And enable the activity to interact with the updates of the page
     */
    private class AboutUsWebClient extends WebViewClient {

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

        }

        /**
         * Returning true keeps the WebView from loading the link itself. OK hands the address to
         * an app via ACTION_VIEW, while Cancel stops loading and hides the progress dialog.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Falls back to the plain activity when the parent activity is null.
            AlertDialog.Builder builder = new AlertDialog.Builder(getParent() != null ? getParent() : getActivity());
            builder.setMessage(R.string.webviewOpnemsg);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent navigateBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(navigateBrowser);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    view.stopLoading();
                    hideDialog();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideDialog();
        }


    }
}
