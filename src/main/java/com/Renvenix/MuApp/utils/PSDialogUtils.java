/*
 * Shows a progress spinner and an inflated two-button alert on the UI thread of the activity
 * returned by GlobalUtils, so callers may invoke it from any thread. One lazily created instance
 * keeps the current progress dialog and the most recent alert in fields, and isShowingDialog
 * reports whether either is visible. Because the work is posted through runOnUiThread, a show or
 * hide may take effect after the call returns, and the fields are changed from the posted code.
 */
package com.Renvenix.MuApp.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.listener.onAlertCallbackListener;

public class PSDialogUtils {

    private static PSDialogUtils mInstance;
    /**
     * Kept after dismissal; showProgressDialog treats a dismissed one as absent and creates a new
     * one.
     */
    private CustomProgressDialog progressDialog;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Package-private, and set to the latest alert created by showAlertDialog.
     */
    AlertDialog dialog;

    public static synchronized void init() {
        mInstance = new PSDialogUtils();
    }

    public static synchronized PSDialogUtils getInstance() {
        if (mInstance == null) {
            init();
        }
        return mInstance;
    }

    /**
     * Any exception while checking counts as not showing.
     */
    public boolean isShowingDialog() {
        boolean result = false;

        try {

            if ((progressDialog != null && progressDialog.isShowing()) || (dialog != null && dialog.isShowing())) {
                result = true;
            }

        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * A new dialog is created only when none is showing, so repeated calls while one is visible
     * keep the first dialog and its message. A failure while posting or showing clears the field,
     * which also forgets any dialog that was visible.
     */
    public void showProgressDialog(final Context context, final String message) {
        try {
            GlobalUtils.getInstance().getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog == null || !progressDialog.isShowing()) {
                            progressDialog = new CustomProgressDialog(context, message);
                            progressDialog.show();
                        }

                    } catch (Exception e) {
                        progressDialog = null;
                    }
                }
            });
        } catch (Exception e) {
            progressDialog = null;
        }
    }

    /**
     * Dismisses without clearing the field. A failure clears it instead, so a dialog that was
     * showing can no longer be reached through this class.
     */
    public void hideProgressDialog() {

        try {
            GlobalUtils.getInstance().getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    } catch (Exception e) {
                        progressDialog = null;
                    }
                }
            });
        } catch (Exception e) {
            progressDialog = null;
        }
    }


    /**
     * context feeds the builder, but the layout is inflated with the base activity's inflater.
     * hideAfter goes to setCancelable, so true lets the user close the alert by back or outside
     * touch without any callback. A button gets text and a click handler only when its label is
     * non-empty, and a click calls the listener first and then dismisses.
     */
    public void showAlertDialog(@NonNull final Context context, @Nullable final String name, @Nullable final String message,
                                @Nullable final String confirm, @Nullable final String cancel,
                                boolean hideAfter, @Nullable final onAlertCallbackListener listener) {
        try {
            GlobalUtils.getInstance().getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alertDialogBuilder = new AlertDialog.Builder(context);

                    LayoutInflater inflater = GlobalUtils.getInstance().getBaseActivity().getLayoutInflater();
                    View inflatedLayout = inflater.inflate(R.layout.dialog_psutil, null);

                    TextView tvTitle = inflatedLayout.findViewById(R.id.tvPsUtilTitle);
                    TextView tvMessage = inflatedLayout.findViewById(R.id.tvPsUtilMsg);
                    Button btnCancel = inflatedLayout.findViewById(R.id.btnCancle);
                    Button btnOK = inflatedLayout.findViewById(R.id.btnOk);

                    // A null or empty title leaves the layout's own title text in place.
                    if (name != null) {
                        if (name.length() != 0) {
                            tvTitle.setText("" + name);
                        }
                    }

                    tvMessage.setText(message);
                    alertDialogBuilder.setCancelable(hideAfter);
                    alertDialogBuilder.setView(inflatedLayout);
                    // Created before the buttons are wired so that their handlers can capture this
                    // exact dialog.
                    final AlertDialog shown = dialog = alertDialogBuilder.create();

                    if (confirm != null) {
                        if (confirm.length() != 0) {
                            btnOK.setVisibility(View.VISIBLE);
                            btnOK.setText("" + confirm);
                            btnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (listener != null) {
                                        listener.onPositive();
                                    }
                                    shown.dismiss();
                                }
                            });
                        }
                    }

                    if (cancel != null) {
                        if (cancel.length() != 0) {
                            btnCancel.setVisibility(View.VISIBLE);
                            btnCancel.setText("" + cancel);
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (listener != null) {
                                        listener.onNegative();
                                    }
                                    shown.dismiss();
                                }
                            });
                        }
                    }

                    // The field is replaced on every call, so an earlier alert that is still
                    // showing is no longer tracked; its buttons close the alert they sit on.
                    dialog.show();

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
