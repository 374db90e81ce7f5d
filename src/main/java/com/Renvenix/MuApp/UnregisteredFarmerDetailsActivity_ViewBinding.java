/*
 * Connects each @BindView field of UnregisteredFarmerDetailsActivity to its view in the layout and
 * later clears those fields, following ButterKnife's Unbinder contract. The constructor does all
 * the lookups at once, and unbind undoes them a single time. ButterKnife.bind in the activity is
 * what creates this object, so the fields hold views only between that call and unbind.
 */
package com.Renvenix.MuApp;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Renvenix.MuApp.utils.AppText;

/**
 * target is kept so that unbind reaches the same activity; a null target marks the bindings as
 * already cleared.
 */
public class UnregisteredFarmerDetailsActivity_ViewBinding implements Unbinder {
  private UnregisteredFarmerDetailsActivity target;

  /**
   * Searches the window's decor view, which holds the layout set by setContentView. Called before
   * that, the lookups would find none of the ids.
   */
  public UnregisteredFarmerDetailsActivity_ViewBinding(
      UnregisteredFarmerDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws, naming the field, if its id is absent from source or the view is not of
   * the given class. A layout change that removes or retypes one of these views therefore fails at
   * bind time rather than at first use.
   */
  public UnregisteredFarmerDetailsActivity_ViewBinding(UnregisteredFarmerDetailsActivity target,
      View source) {
    this.target = target;

    target.tv_fruit = Utils.findRequiredViewAsType(source, R.id.tv_fruit, "field 'tv_fruit'", AppText.class);
    target.tv_land = Utils.findRequiredViewAsType(source, R.id.tv_land, "field 'tv_land'", AppText.class);
    target.lin_land_details = Utils.findRequiredViewAsType(source, R.id.lin_land_details, "field 'lin_land_details'", LinearLayout.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.llBottom, "field 'llBottom'", LinearLayout.class);
    target.lin_vegies_details = Utils.findRequiredViewAsType(source, R.id.lin_vegies_details, "field 'lin_vegies_details'", LinearLayout.class);
    target.llFandVHeader = Utils.findRequiredViewAsType(source, R.id.llFandVHeader, "field 'llFandVHeader'", LinearLayout.class);
    target.recycleritems = Utils.findRequiredViewAsType(source, R.id.recycleritems, "field 'recycleritems'", RecyclerView.class);
    target.rvLand = Utils.findRequiredViewAsType(source, R.id.rvLand, "field 'rvLand'", RecyclerView.class);
    target.tv_approve = Utils.findRequiredViewAsType(source, R.id.tv_approve, "field 'tv_approve'", AppText.class);
    target.tv_reject = Utils.findRequiredViewAsType(source, R.id.tv_reject, "field 'tv_reject'", AppText.class);
    target.lbl_name = Utils.findRequiredViewAsType(source, R.id.lbl_name, "field 'lbl_name'", AppText.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", AppText.class);
    target.txtAge = Utils.findRequiredViewAsType(source, R.id.txtAge, "field 'txtAge'", AppText.class);
    target.txtGender = Utils.findRequiredViewAsType(source, R.id.txtGender, "field 'txtGender'", AppText.class);
    target.txtAddress = Utils.findRequiredViewAsType(source, R.id.txtAddress, "field 'txtAddress'", AppText.class);
    target.txtNumber = Utils.findRequiredViewAsType(source, R.id.txtNumber, "field 'txtNumber'", AppText.class);
    target.txtSociety = Utils.findRequiredViewAsType(source, R.id.txtSociety, "field 'txtSociety'", AppText.class);
    target.lbl_gender = Utils.findRequiredViewAsType(source, R.id.lbl_gender, "field 'lbl_gender'", AppText.class);
    target.lbl_age = Utils.findRequiredViewAsType(source, R.id.lbl_age, "field 'lbl_age'", AppText.class);
    target.lbl_phone = Utils.findRequiredViewAsType(source, R.id.lbl_phone, "field 'lbl_phone'", AppText.class);
    target.lbl_address = Utils.findRequiredViewAsType(source, R.id.lbl_address, "field 'lbl_address'", AppText.class);
    target.lbl_society = Utils.findRequiredViewAsType(source, R.id.lbl_society, "field 'lbl_society'", AppText.class);
    target.lbl_land = Utils.findRequiredViewAsType(source, R.id.lbl_land, "field 'lbl_land'", AppText.class);
    target.lbl_landAddress = Utils.findRequiredViewAsType(source, R.id.lbl_landAddress, "field 'lbl_landAddress'", AppText.class);
    target.txtVDCSStatus = Utils.findRequiredViewAsType(source, R.id.txtVDCSStatus, "field 'txtVDCSStatus'", AppText.class);
    target.lbl_VDCSStatus = Utils.findRequiredViewAsType(source, R.id.lbl_VDCSStatus, "field 'lbl_VDCSStatus'", AppText.class);
  }

  /**
   * this.target is nulled before the fields are cleared, so a second call hits the check and
   * throws instead of running twice. Afterwards every listed view field on the activity is null,
   * so no code that touches them may run after unbind.
   */
  @Override
  public void unbind() {
    UnregisteredFarmerDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_fruit = null;
    target.tv_land = null;
    target.lin_land_details = null;
    target.llBottom = null;
    target.lin_vegies_details = null;
    target.llFandVHeader = null;
    target.recycleritems = null;
    target.rvLand = null;
    target.tv_approve = null;
    target.tv_reject = null;
    target.lbl_name = null;
    target.txtName = null;
    target.txtAge = null;
    target.txtGender = null;
    target.txtAddress = null;
    target.txtNumber = null;
    target.txtSociety = null;
    target.lbl_gender = null;
    target.lbl_age = null;
    target.lbl_phone = null;
    target.lbl_address = null;
    target.lbl_society = null;
    target.lbl_land = null;
    target.lbl_landAddress = null;
    target.txtVDCSStatus = null;
    target.lbl_VDCSStatus = null;
  }
}
