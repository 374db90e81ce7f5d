/*
 * ListView adapter for live milk summary rows: getView inflates or recycles a row, caches its six
 * text views in a tagged holder, fills them from the summary at that position and alternates the
 * background by position parity.
 */
package com.Renvenix.MuApp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.LiveMilkSummary;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveMilkSummaryAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<LiveMilkSummary> summaries;

    /**
     * Holds a row's looked-up views; it is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        AppText amountView;
        AppText farmerCountView;
        AppText fatView;
        AppText qtyView;
        AppText snfView;
        AppText typeView;

        ViewHolder() {
        }
    }

    public LiveMilkSummaryAdapter(Context context, ArrayList<LiveMilkSummary> arrayList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.summaries = arrayList;
    }

    public int getCount() {
        return this.summaries.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder attached; otherwise the holder is read back from the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so layout params on the row's root element are not
            // resolved against the list.
            view = this.inflater.inflate(R.layout.item_live_milk_summary, null);
            viewHolder.typeView = (AppText) view.findViewById(R.id.tvItem_Type);
            viewHolder.farmerCountView = (AppText) view.findViewById(R.id.tvItem_FrmerCount);
            viewHolder.qtyView = (AppText) view.findViewById(R.id.tvItem_Qty);
            viewHolder.fatView = (AppText) view.findViewById(R.id.tvItem_Fat);
            viewHolder.snfView = (AppText) view.findViewById(R.id.tvItem_Snf);
            viewHolder.amountView = (AppText) view.findViewById(R.id.tvItem_Amount);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        LiveMilkSummary liveMilkSummary = this.summaries.get(position);
        viewHolder.typeView.setText(liveMilkSummary.itemType);
        viewHolder.farmerCountView.setText(liveMilkSummary.farmerCount);
        viewHolder.qtyView.setText(liveMilkSummary.litre);
        viewHolder.fatView.setText(liveMilkSummary.fat);
        // The SNF column always shows a dash; no field of the summary is read for it.
        viewHolder.snfView.setText("-");
        viewHolder.amountView.setText(liveMilkSummary.amount);
        // Even positions get evenColor and odd ones oddColor, so position 0 uses evenColor and
        // position 1 oddColor, giving striped rows.
        view.setBackgroundColor(GlobalUtils.getInstance().getColorFromResource(this.context.getResources(), position % 2 == 0 ? R.color.evenColor : R.color.oddColor));
        return view;
    }
}
