/*
 * Shows customer records in a list built on TemplateRecordAdapter. It registers extra views for a
 * command row and four info lines, and sends clicks on the add-order and GPS views to one listener
 * set through initListener. For each row, getView hides an empty address, picks a GPS icon from
 * LATITUDE, and expands the control layout with up to two info texts only for the row at
 * expandedPosition.
 */
package com.pelrerix.aps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrerix.dbmg.asa.DbRecord;
import com.pelrerix.dbmg.asa.TemplateRecordAdapter;
import com.pelrerix.util.ViewHolder;

import java.util.List;

public class CustomerRecordAdapter extends TemplateRecordAdapter {

    /**
     * -1 means no row is expanded; any other value is the position getView shows expanded.
     */
    public int expandedPosition = -1;
    private View.OnClickListener m_onClickListener;


    public CustomerRecordAdapter(Context context, int textViewResourceId, List<DbRecord> list) {
        super(context, textViewResourceId, list);
    }

    /**
     * The same listener is attached to both the add-order and GPS views, so it has to tell them
     * apart by the view it receives.
     */
    public void initListener(View.OnClickListener event) {
        m_onClickListener = event;

    }
    @Override
    public ViewGroup setTemplate(int lid) {
        ViewGroup mainGroup = super.setTemplate(lid);
        viewTemplate.addExtView(R.id.controlLayout, null);
        viewTemplate.addExtView(R.id.tvcAddOrder, null);
        viewTemplate.addExtView(R.id.ivGps, null);
        viewTemplate.addExtView(R.id.tvCustInfo1, null);
        viewTemplate.addExtView(R.id.tvCustInfo2, null);
        viewTemplate.addExtView(R.id.tvCustInfo3, null);
        viewTemplate.addExtView(R.id.tvCustInfo4, null);
        return mainGroup;
    }

    @Override
    protected void  initListeners(ViewHolder vh, View convertView) {
        super.initListeners(vh, convertView);
        View  cmdView = vh.findExtViewById(R.id.tvcAddOrder);
        if (cmdView != null)
            cmdView.setOnClickListener(m_onClickListener);
        cmdView = vh.findExtViewById(R.id.ivGps);
        if (cmdView != null)
            cmdView.setOnClickListener(m_onClickListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position,  convertView,  parent);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        TextView cl_address = (TextView)holder.getHolderView().get(R.id.NsiCustRec_Point);
        if (cl_address != null) {
            // Hides the address line when its text is empty, so rows without an address take less
            // space.
            cl_address.setVisibility(cl_address.getText().toString().isEmpty()?View.GONE:View.VISIBLE);
        }
        DbRecord cl_item = getItem(position);
        ImageView gpsView = (ImageView)holder.findExtViewById(R.id.ivGps);
        if (gpsView != null) {
            Float gps = (Float)cl_item.getValue("LATITUDE");
            // A null or 0 LATITUDE shows the not-fixed GPS icon; any other value shows the fixed
            // one.
            if (gps != null && !gps.equals(0f))
                gpsView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_gps_fixed_black_36dp));
            else
                gpsView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_gps_not_fixed_black_36dp));
        }
        if (expandedPosition == position) {
            holder.findExtViewById(R.id.controlLayout).setVisibility(View.VISIBLE);
            TextView  tv = (TextView) holder.findExtViewById( R.id.tvCustInfo1);
            // The first two child records supply the info lines; a line is hidden when its child
            // is missing, and a null INFO value would throw on toString.
            if (cl_item.getChildList().size() > 0) {
                tv.setVisibility(View.VISIBLE);
                tv.setText((cl_item.getChildList().get(0)).getValue("INFO").toString());
            } else
                tv.setVisibility(View.GONE);
            tv = (TextView) holder.findExtViewById( R.id.tvCustInfo2);
            if (cl_item.getChildList().size() > 1) {
                tv.setVisibility(View.VISIBLE);
                tv.setText((cl_item.getChildList().get(1)).getValue("INFO").toString());
            } else
                tv.setVisibility(View.GONE);
        } else
            holder.findExtViewById(R.id.controlLayout).setVisibility(View.GONE);
        return convertView;
    }
}
