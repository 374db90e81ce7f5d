/*
 * Binds the unregistered farmers fragment's list and seven text views from its inflated layout,
 * and nulls them all again on unbind. The target reference doubles as the bound state.
 */
package com.Renvenix.MuApp.frg;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.widget.XListView;

public class Frg_UnregisteredFarmers_ViewBinding implements Unbinder {
  private Frg_UnregisteredFarmers target;

  public Frg_UnregisteredFarmers_ViewBinding(Frg_UnregisteredFarmers target, View source) {
    this.target = target;

    // Each lookup requires a view with that id and type. The quoted field name only appears in the
    // error raised when the view is missing.
    target.listView = Utils.findRequiredViewAsType(source, R.id.lvUnRegisterFarmers, "field 'listView'", XListView.class);
    target.tv_label_approved = Utils.findRequiredViewAsType(source, R.id.tv_lable_approved, "field 'tv_label_approved'", TextView.class);
    target.tv_label_rejected = Utils.findRequiredViewAsType(source, R.id.tv_lable_rejected, "field 'tv_label_rejected'", TextView.class);
    target.tv_label_pending = Utils.findRequiredViewAsType(source, R.id.tv_lable_pending, "field 'tv_label_pending'", TextView.class);
    target.tv_approved = Utils.findRequiredViewAsType(source, R.id.tv_approved, "field 'tv_approved'", TextView.class);
    target.tv_rejected = Utils.findRequiredViewAsType(source, R.id.tv_rejected, "field 'tv_rejected'", TextView.class);
    target.tv_pending = Utils.findRequiredViewAsType(source, R.id.tv_pending, "field 'tv_pending'", TextView.class);
    target.tvSociety = Utils.findRequiredViewAsType(source, R.id.tvSociety, "field 'tvSociety'", TextView.class);
  }

  @Override
  public void unbind() {
    Frg_UnregisteredFarmers target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.tv_label_approved = null;
    target.tv_label_rejected = null;
    target.tv_label_pending = null;
    target.tv_approved = null;
    target.tv_rejected = null;
    target.tv_pending = null;
    target.tvSociety = null;
  }
}
