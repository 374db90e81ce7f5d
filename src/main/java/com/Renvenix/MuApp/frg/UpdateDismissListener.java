/*
 * Click handler that only dismisses the fragment's update dialog.
 */
package com.Renvenix.MuApp.frg;

import android.view.View;

class UpdateDismissListener implements View.OnClickListener {

	BaseFragment fragment;

	@Override
	public void onClick(View v) {
		fragment.updateDialog.dismiss();
	}

}
