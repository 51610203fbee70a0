/*
 * ArrayAdapter that shows each ReportManager.ReportInfo as a single label from tasklist_item. It
 * uses the view-holder pattern: the label view is looked up once per inflated row and kept in the
 * view tag for recycled rows.
 */
package com.pelrerix.aps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrerix.util.ReportManager;

import java.util.List;

public class TemplateTaskAdapter extends ArrayAdapter<ReportManager.ReportInfo> {

    public TemplateTaskAdapter(Context context, int textViewResourceId, List<ReportManager.ReportInfo> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем уже существующую View, если она есть
        View v = convertView;
        TemplateTaskAdapter.Holder holder;

        // Inflates only when no recycled view is given; the holder goes into the tag so later
        // calls skip findViewById.
        if(v==null){
            LayoutInflater inflater =  (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.tasklist_item, null);

            holder = new TemplateTaskAdapter.Holder();

            holder.label = v.findViewById(R.id.tv_commandItem);

            v.setTag(holder);
        }else {
            holder = (TemplateTaskAdapter.Holder) v.getTag();
        }

        ReportManager.ReportInfo model = null;

        // For a position outside the list, a recycled row keeps its previous text.
        if (position < this.getCount())
            model = this.getItem(position);

        if(model!=null){
            holder.label.setText(model.getReportNameId());
        }

        return v;
    }

    public class Holder {
        public TextView label;
    }

}
