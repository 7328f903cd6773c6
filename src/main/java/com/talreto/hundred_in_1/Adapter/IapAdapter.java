/*
 * Lists in-app purchase options in a RecyclerView, with one row per Iap showing its duration in
 * months and its price. Tapping a row hands the Iap at that row to the IapClicked listener.
 */
package com.talreto.hundred_in_1.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talreto.hundred_in_1.Fragment.IapDialogFragment;
import com.talreto.hundred_in_1.Models.Iap;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.customviews.TextView;

import java.util.List;

public class IapAdapter extends RecyclerView.Adapter<IapAdapter.ViewItem> {

    Context context;
    IapDialogFragment.IapClicked iapListener;
    List<Iap> iapArrayList;
    /**
     * Only the four-argument constructor sets this; the three-argument one leaves it null.
     */
    Dialog dialog=null;

    public IapAdapter(Context context,Dialog dialog,List<Iap> iapArrayList,IapDialogFragment.IapClicked iapListener) {
        this.context = context;
        this.dialog=dialog;
        this.iapArrayList = iapArrayList;
        this.iapListener=iapListener;
    }

    public IapAdapter(Context context,List<Iap> iapArrayList,IapDialogFragment.IapClicked iapListener) {
        this.context = context;
        this.iapArrayList = iapArrayList;
        this.iapListener=iapListener;
    }



    @Override
    public ViewItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.iap_item, parent, false);
        return new ViewItem(v);
    }



    @Override
    public void onBindViewHolder(final ViewItem holder, int position) {

        final Iap iap = iapArrayList.get(position);
        // For example, a duration of 6 and a cost of "4.99" display as "6 Months" and "$4.99"; %d
        // requires the duration to be an integer type.
        holder.lblMonths.setText(String.format("%d Months", iap.getDURATION()));
        holder.lblPrice.setText(String.format("$%s", iap.getCOST()));

        holder.rltParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens rather than captured at bind time, so
                // a row that has moved since binding still reports its current item.
                iapListener.iapClicked(iapArrayList.get(holder.getAdapterPosition()));
            }
        });
    }


    @Override
    public int getItemCount() {
        return iapArrayList.size();
    }


    /**
     * Looks up the row's views once, when the row is inflated, so that rebinding only sets text
     * and listeners.
     */
    public class ViewItem extends RecyclerView.ViewHolder {

        /**
         * These are the app's own customviews TextView, not android.widget.TextView.
         */
        TextView lblMonths;
        TextView lblPrice;
        RelativeLayout rltParent;

        public ViewItem(View itemView) {
            super(itemView);
            lblMonths = (TextView) itemView.findViewById(R.id.txtMonths);
            lblPrice = (TextView) itemView.findViewById(R.id.txtCost);
            rltParent = (RelativeLayout) itemView.findViewById(R.id.parent);
        }
    }
}
