/*
 * Shows a day's cash cost rows in a RecyclerView, one inflated item per DbRecord with its VNOTES
 * text and NUM_VALUE1 amount. Each holder routes clicks on the whole item, the notes view and the
 * cost view to the listener stored in the static field, passing the holder's current adapter
 * position. Call setOnItemClickListener before items can be clicked.
 */
package com.pelrerix.aps.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrerix.aps.R;
import com.pelrerix.dbmg.asa.DbRecord;

import java.util.List;

public class CashCostsAdapter extends RecyclerView.Adapter<CashCostsAdapter.ViewHolder> {

    public List<DbRecord> costList;
    Context context;

    public CashCostsAdapter(List<DbRecord> inlist) {
        this.costList = inlist;
    }

    /**
     * Static, so every CashCostsAdapter instance and every holder shares one listener, and the
     * last call to setOnItemClickListener on any instance replaces it for all of them.
     */
    protected static ClickListener clickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mNotes;
        public TextView mCost;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener ( view ->  clickListener.onItemClick(getAdapterPosition(), view) );

        }
        public void setListener() {
            mNotes.setOnClickListener ( view ->  clickListener.onItemClick(getAdapterPosition(), view) );
            mCost.setOnClickListener (  view ->  clickListener.onItemClick(getAdapterPosition(), view) );

        }
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        CashCostsAdapter.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }

    @Override
    public CashCostsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast needs the root of cash_cost_item to be a LinearLayout.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cash_cost_item, parent, false);

        ViewHolder vh = new ViewHolder(v);

        vh.mNotes = v.findViewById(R.id.etNotes);
        vh.mCost = v.findViewById(R.id.etCostSum);

        // Must run after mNotes and mCost are assigned, because setListener attaches listeners to
        // those two views.
        vh.setListener ();
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Both values are turned into text with toString, so a bound row needs non-null VNOTES and
        // NUM_VALUE1.
        holder.mNotes.setText (costList.get(position).getValue("VNOTES").toString());
        holder.mCost.setText (costList.get(position).getValue("NUM_VALUE1").toString());

    }


    @Override
    public int getItemCount() {
        Log.w ("APS_UI"," count " + costList.size());

        return costList.size();
    }

}
