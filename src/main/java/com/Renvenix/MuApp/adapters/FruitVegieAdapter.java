/*
 * RecyclerView adapter with one row per fruit or vegetable detail item, binding its category, item
 * name and quantity into three text views that the view holder looks up once.
 */
package com.Renvenix.MuApp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.UnRegisteredFarmerDetails.LstFandVDetailItem;

import java.util.List;

public class FruitVegieAdapter extends RecyclerView.Adapter<FruitVegieAdapter.MyViewHolder> {
    List<LstFandVDetailItem> items;
    private Context mContext;

    /**
     * Keeps the caller's list reference, so later changes to that list show only after the caller
     * notifies the adapter.
     */
    public FruitVegieAdapter(Context context, List<LstFandVDetailItem> list) {
        this.mContext = context;
        this.items = list;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params are resolved.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_fruitvegie, viewGroup, false);
        return new MyViewHolder(view);
    }

    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        LstFandVDetailItem item = this.items.get(position);
        myViewHolder.categoryText.setText(item.getCategoryName());
        myViewHolder.itemNameText.setText(item.getItemName());
        // Concatenating with an empty string turns the quantity into text whatever its type; an
        // int passed straight to setText would be read as a resource id.
        myViewHolder.qtyText.setText(item.getQuantity() + "");
    }

    public int getItemCount() {
        return this.items.size();
    }

    public interface ItemClickListener {
        void onItemClick(int position, Object item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView categoryText;
        TextView itemNameText;
        TextView qtyText;

        /**
         * Looks up the three text views once per inflated row so each later bind can reuse them.
         */
        public MyViewHolder(View view) {
            super(view);
            this.categoryText = (TextView) view.findViewById(R.id.txtCategoryName);
            this.itemNameText = (TextView) view.findViewById(R.id.txtItemName);
            this.qtyText = (TextView) view.findViewById(R.id.txtQty);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                }
            });
        }
    }
}
