/*
 * Click handler that dismisses the fragment's update dialog, then ends the process.
 */
package com.Renvenix.MuApp.frg;

import android.view.View;

class UpdateExitListener implements View.OnClickListener {

	BaseFragment fragment;

	@Override
	public void onClick(View v) {
		fragment.updateDialog.dismiss();
		System.exit(0);
	}

}
