package com.Renvenix.MuApp.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.Renvenix.MuApp.R;

/**
 * Progress dialog shown while a request runs: a spinner with the given message.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        ((TextView) findViewById(R.id.tvProgressMessage)).setText(message);
        setCancelable(false);
    }
}
