/*
 * Click handler that dismisses the fragment's update dialog and opens the store page.
 */
package com.Renvenix.MuApp.frg;

import android.view.View;

class UpdateStoreListener implements View.OnClickListener {

	BaseFragment fragment;

	@Override
	public void onClick(View v) {
		fragment.updateDialog.dismiss();
		fragment.showGooglePlayPage();
	}

}
