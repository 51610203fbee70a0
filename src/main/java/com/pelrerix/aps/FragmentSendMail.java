/*
 * Builds the screen for emailing a price list to the customer shown in NsiCustomerActivity. The
 * constructor fills a price spinner with a restricted set of price lists and an expandable list of
 * product groups and subgroups with checkboxes, each toggling a SELECTED value kept on its
 * DbRecord. sendMail_onClick saves a changed contact email, collects the ids of records whose
 * SELECTED is 1, adds the manager from the sync parameters and the chosen price id, hands the map
 * to SendPrice and closes the view. curPrice is set only by the spinner listener; defPrice is the
 * fallback while it is null.
 */
package com.pelrerix.aps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrerix.aps.model.DbCustomer;
import com.pelrerix.aps.model.DbPriceList;
import com.pelrerix.aps.model.DbProductsAndGroups;
import com.pelrerix.common.RequestConst;
import com.pelrerix.dbmg.asa.DbObject;
import com.pelrerix.dbmg.asa.DbRecord;
import com.pelrerix.util.SyncParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentSendMail {

	DbCustomer dbCustomer;
	DbPriceList DBPriceList;
    NsiGroupAdapter recordAdapter;
    DbProductsAndGroups dbGroup;

    DbRecord curPrice,defPrice;
    Spinner             spinPrice;
    ExpandableListView  lvGroup;
    DbRecord			customer;
	NsiCustomerActivity	activity;
	
	public FragmentSendMail (NsiCustomerActivity activity, DbRecord currentItem, DbCustomer _dbcustomer) {
		this.activity = activity;
		this.customer = currentItem; 
		this.dbCustomer = _dbcustomer; 
		
		DBPriceList = new DbPriceList (activity, activity.getDatabaseService()); 
		DBPriceList.sSqlSelect=DBPriceList.sSqlSelect.replace("/*!W*/", " where PRICEID in (13,18,11,19) ");
		DBPriceList.doSelect(null, DBPriceList.sSqlSelect, DbObject.SQL_SELECT, true,true,"PRICEID","PRICENAME");
		// Record whose PRICEID equals getDefaultPrice(); sendMail_onClick uses it while curPrice
		// is still null.
		defPrice = DBPriceList.findByObjectValue("PRICEID", DBPriceList.getDefaultPrice());
		
		ArrayAdapter<DbRecord> allPrice = new ArrayAdapter<DbRecord>(activity, android.R.layout.simple_spinner_item, DBPriceList.getRecords());
		allPrice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
        spinPrice = activity.findViewById(R.id.csp_price);
        spinPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int i, long l) {
				// The spinner's items are the DbPriceList records themselves, so the selected item
				// is the full price record.
				curPrice = (DbRecord) adapterView.getSelectedItem(); 
			}

			public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        spinPrice.setAdapter(allPrice);
 
        
        dbGroup = new DbProductsAndGroups (activity, activity.getDatabaseService(),"GROUP");
        lvGroup = activity.findViewById(R.id.lv_select_group);
        // The built-in group arrow is removed because each group row carries its own expand image,
        // handled in getGroupView.
        lvGroup.setGroupIndicator(null);
        
        ImageButton btSendMail = activity.findViewById(R.id.bt_sendMail);
        btSendMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sendMail_onClick(view);	
			}
		});
        
		TextView tvName = activity.findViewById(R.id.tv_customerName);
		EditText edEmail = activity.findViewById(R.id.ed_email);
		tvName.setText(currentItem.getName());
		edEmail.setText((String) currentItem.getValue("CONTACT"));

        dbGroup.doSelect(null);
        // The adapter keeps the same list object that dbGroup.getRecords() returns, so checkbox
        // toggles change those records directly.
        recordAdapter = new NsiGroupAdapter(activity, R.layout.selectgroup, dbGroup.getRecords());
        lvGroup.setAdapter(recordAdapter);
	}
	
	public void sendMail_onClick (View view) {
		Map<String, Object> param = new HashMap<String, Object>();
 
		EditText edEmail = activity.findViewById(R.id.ed_email);
		String sNewEmail = edEmail.getText().toString().trim();
		// The email is stored only when the trimmed text is non-empty and differs from CONTACT;
		// the in-memory record is updated too, so a second send with the same text skips the
		// update.
		if (!sNewEmail.equals((String)customer.getValue("CONTACT")) && !sNewEmail.equals("") ) {
			customer.setValue("CONTACT", sNewEmail); 
			param.put("a_email", sNewEmail);
			param.put("a_cust_id", customer.getValue("CUST_ID"));
			dbCustomer.doSql(param, dbCustomer.sSqlUpdate, false);
		}

		String sGroupId = "";
		String sSubGroup = "";
		// Each selected top-level group and each selected child adds its NGROUP plus a comma, e.g.
		// groups 5 and 7 checked give "5,7,"; children are read whatever the parent's state, and
		// nothing selected leaves empty strings. Each record must carry an Integer SELECTED value.
		for (int i=0;i<recordAdapter.groupList.size();i++) {
        	DbRecord row = recordAdapter.groupList.get(i);
        	if (((Integer) row.getValue("SELECTED")).equals(1)) {
        		sGroupId+=((Integer) row.getValue("NGROUP")).toString()+",";
        	}
        	if (row.getChildList().size()!=0) {
                for (DbRecord subRow:row.getChildList()) {
        			if (((Integer) subRow.getValue("SELECTED")).equals(1)) {
        				sSubGroup+=((Integer) subRow.getValue("NGROUP")).toString()+",";
        			}
                }
        	}

        }

        SyncParam dbSync = new  SyncParam(activity.getDatabaseService());
        dbSync.doSelect(null);
        // Only the first sync-parameter row is read; its MLUSER fills the manager entry.
        DbRecord rec = dbSync.getRecords().get(0);
 
        Map<String,String> postParaStringMap = new HashMap<String,String>();
        postParaStringMap.put(RequestConst.PriceRequest.eMail,sNewEmail);
        postParaStringMap.put(RequestConst.PriceRequest.customerId,customer.getValue("CUST_ID").toString());
        postParaStringMap.put(RequestConst.PriceRequest.groupList,sGroupId);
        postParaStringMap.put(RequestConst.PriceRequest.subgroupList,sSubGroup);
        postParaStringMap.put(RequestConst.PriceRequest.manager,rec.getValue("MLUSER").toString());
        // An explicit spinner choice wins; otherwise the default price record found in the
        // constructor supplies PRICEID.
        if (curPrice!=null) {
            postParaStringMap.put(RequestConst.PriceRequest.priceId,curPrice.getValue("PRICEID").toString());
        } else {
            postParaStringMap.put(RequestConst.PriceRequest.priceId,defPrice.getValue("PRICEID").toString());
        }
        SendPrice.getInstance().SendMail(activity,postParaStringMap);
        activity.closeSendMail();
		
	}
	
    /**
     * Top-level rows come from groupList; child counts and items are looked up through
     * dbGroup.getChildGroup, while getChildView binds children from the group's getChildList.
     */
    private class NsiGroupAdapter extends BaseExpandableListAdapter {
        public List<DbRecord> groupList;
        LayoutInflater vi;

        public  NsiGroupAdapter(Context context, int textViewResourceId, List<DbRecord> items) {
            groupList = items;
            vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public int getChildrenCount(int i) {
            return dbGroup.getChildGroup(groupList.get(i)).size();
        }

        @Override
        public Object getGroup(int i) {
            return groupList.get(i);
        }

        @Override
        public Object getChild(int groupPos, int childPos) {
            return dbGroup.getChildGroup(groupList.get(groupPos)).get(childPos);
        }

        @Override
        public long getGroupId(int i) {
            // All ids are 0 and hasStableIds is false, so rows are not tracked by id.
            return 0;
        }

        @Override
        public long getChildId(int i, int i2) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getChildView(final int position, final int childposition, boolean b, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewElements holder;
            // A row is inflated once together with its click listener; reused rows take their
            // holder from the view tag and are only rebound.
            if (v == null) {
                v = vi.inflate(R.layout.selectgroup, null);
                holder = new ViewElements();
                holder.tGroupName = v.findViewById(R.id.sm_row_tvName);
                holder.chSelected = v.findViewById(R.id.sm_row_cbSelect);
                holder.imgExpand = v.findViewById(R.id.sm_row_expand);
                // Child rows hide the expand image because they have no level below them.
                holder.imgExpand.setVisibility(View.INVISIBLE);
                holder.chSelected.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                    	// The checkbox tag is re-pointed to the bound record on every bind, so
                    	// this listener toggles whichever record the recycled row now shows,
                    	// flipping SELECTED between 1 and 0.
                    	DbRecord rowItem = (DbRecord) view.getTag();
                    	if (((Integer) rowItem.getValue("SELECTED")).equals(1))
    						rowItem.setValue("SELECTED",0);
		        	    else 
		        	    	rowItem.setValue("SELECTED",1);
                    	
                    	// Refreshing redraws every visible row so its checkbox matches SELECTED.
                    	NsiGroupAdapter.this.notifyDataSetChanged();
                    }
                });
                v.setTag(holder);
            } else
                holder = (ViewElements) v.getTag();

            DbRecord cl_item = groupList.get(position).getChildList().get(childposition);
            holder.tGroupName.setText((String) cl_item.getValue("VNAME"));
            holder.chSelected.setTag(cl_item);
            if (((Integer) cl_item.getValue("SELECTED")).equals(1)) 
            	holder.chSelected.setChecked(true);
            else 
            	holder.chSelected.setChecked(false);
            
            return v;
        }

        @Override
        public boolean isChildSelectable(int i, int i2) {
            // Child rows are not selectable as list items; selection goes only through their
            // checkboxes.
            return false;
        }

        @Override
        public View getGroupView(final int position, boolean b, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewElements holder;
            if (v == null) {
                v = vi.inflate(R.layout.selectgroup, null);
                holder = new ViewElements();
                holder.tGroupName = v.findViewById(R.id.sm_row_tvName);
                holder.imgExpand = v.findViewById(R.id.sm_row_expand);
                holder.imgExpand.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The image tag holds the group position set at bind time, so each
                        // recycled row's listener expands or collapses the group it currently
                        // shows.
                        int row = (Integer) view.getTag();
                        if (lvGroup.isGroupExpanded(row))
                        	lvGroup.collapseGroup(row);
                        else
                        	lvGroup.expandGroup(row);
                    }
                });
                holder.chSelected = v.findViewById(R.id.sm_row_cbSelect);
                holder.chSelected.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                    	DbRecord rowItem = (DbRecord) view.getTag();
                    	if (((Integer) rowItem.getValue("SELECTED")).equals(1))
    						rowItem.setValue("SELECTED",0);
		        	    else 
		        	    	rowItem.setValue("SELECTED",1);
                    	
                    	NsiGroupAdapter.this.notifyDataSetChanged();
                    }
                });
                v.setTag(holder);
            } else
                holder = (ViewElements) v.getTag();

            DbRecord cl_item = groupList.get(position);
            holder.tGroupName.setText((String) cl_item.getValue("VNAME"));
            
            holder.chSelected.setTag(cl_item);
            // Read back by the expand listener above.
            holder.imgExpand.setTag(position);

            if (((Integer) cl_item.getValue("SELECTED")).equals(1)) 
            	holder.chSelected.setChecked(true);
            else 
            	holder.chSelected.setChecked(false);
            return v;
        }

        /**
         * Holds a row's views so rebinding avoids repeated findViewById calls.
         */
        class ViewElements {
            public TextView tGroupName;
            public CheckBox chSelected;
            public ImageView imgExpand;
        }
    }
}
