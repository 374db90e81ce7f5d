/*
 * RecyclerView adapter for land detail rows: each row shows the land value and a one-line address
 * built from the item's state, district, taluka, village and pin code, with missing parts left
 * out.
 */
package com.Renvenix.MuApp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.Constant;
import com.Renvenix.MuApp.classes.UnRegisteredFarmerDetails.LstLandDetailItem;

import java.util.List;

public class LandAdapter extends RecyclerView.Adapter<LandAdapter.MyViewHolder> {
    List<LstLandDetailItem> items;
    private Context mContext;

    /**
     * Stores the list as given; its size drives getItemCount.
     */
    public LandAdapter(Context context, List<LstLandDetailItem> list) {
        this.mContext = context;
        this.items = list;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_land, viewGroup, false);
        return new MyViewHolder(view);
    }

    /**
     * Builds the address in fixed order, and Constant.validateString drops any part that is null,
     * empty or the text null. For state S, district null, taluka empty, village V and pin 123456
     * the result is S V 123456.
     */
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        LstLandDetailItem item = this.items.get(position);
        myViewHolder.landValue.setText(item.getLand());
        StringBuilder builder = new StringBuilder();
        if (Constant.validateString(item.getStateName())) {
            builder.append(item.getStateName() + " ");
        }
        if (Constant.validateString(item.getDistrictName())) {
            builder.append(item.getDistrictName() + " ");
        }
        if (Constant.validateString(item.getTalukaName())) {
            builder.append(item.getTalukaName() + " ");
        }
        if (Constant.validateString(item.getVillageName())) {
            builder.append(item.getVillageName() + " ");
        }
        // The pin code gets no trailing space, but when it is missing the text ends with the space
        // left by the last part appended.
        if (Constant.validateString(item.getPinCode())) {
            builder.append(item.getPinCode());
        }
        myViewHolder.addressValue.setText(builder.toString());
    }

    public int getItemCount() {
        return this.items.size();
    }

    public interface ItemClickListener {
        void onItemClick(int position, Object item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView addressLabel;
        TextView addressValue;
        TextView landLabel;
        TextView landValue;

        /**
         * Only landValue and addressValue are set during binding; the two label views are looked
         * up but left as inflated.
         */
        public MyViewHolder(View view) {
            super(view);
            this.landLabel = (TextView) view.findViewById(R.id.lbl_land);
            this.landValue = (TextView) view.findViewById(R.id.txtLandValue);
            this.addressLabel = (TextView) view.findViewById(R.id.lbl_landAddress);
            this.addressValue = (TextView) view.findViewById(R.id.txtAddressValue);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                }
            });
        }
    }
}
