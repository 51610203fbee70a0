/*
 * Drives the order-header screen of NsiProductActivity: the constructor shows the order's total
 * sum, wires the OK button and both date fields, then loads the header record through openOrder.
 * dbHeader holds that record and is shared with SaveOrder, which reads the form back, checks the
 * bonus against the allowed bonus and saves before closing the activity.
 */
package com.pelrerix.aps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrerix.aps.model.DbDocHeader;
import com.pelrerix.aps.model.DbProductsAndGroups;
import com.pelrerix.dbmg.asa.DbRecord;
import com.pelrerix.util.DateInput;

import java.util.HashMap;
import java.util.List;

public class FragmentOderHead {
	final NsiProductActivity activity;
	DbDocHeader dbHeader; 
	Integer orderId; 
	public FragmentOderHead(NsiProductActivity activity, Integer _orderId) {
		this.activity = activity;
		orderId = _orderId;
        
		Button bOk = activity.findViewById(R.id.ordHead_btOk);
        EditText edSum = activity.findViewById(R.id.ordHead_etPaySum);
        DbProductsAndGroups dbOrderDetail = new DbProductsAndGroups(activity,activity.getDatabaseService(),"VIEW");
		HashMap<String, Object> parm = new HashMap<String, Object>();
		parm.put("a_docid", _orderId);
		// Binds a_docid to the order id; if no row comes back, the sum field is left blank.
		List<DbRecord> recs = dbOrderDetail.doSelect(parm,dbOrderDetail.sSqlSelectTotalSum, DbProductsAndGroups.SQL_SELECT_TOTALSUM, false,false,"","");
		if (recs.size()>0) {
			Float fTotalSum = ((Float) recs.get(0).getValue("TOTALSUM")).floatValue();
			// Width 7 with two decimals pads small sums on the left, e.g. 12.5 gives "  12.50" and
			// 1234.5 gives "1234.50"; the decimal mark follows the default locale.
			edSum.setText(String.format("%7.2f", fTotalSum));
		} else {
			edSum.setText("");
		}
        
        bOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SaveOrder();
			}
		});
        
        TextView edDate = activity.findViewById(R.id.ordHead_etExecDate);
        edDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	DatePickDialog((TextView) v);
             }
        });
        
        TextView edShipment = activity.findViewById(R.id.ordHead_shipmentDate);
        edShipment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	DatePickDialog((TextView) v);
             }
        });
        
    	// Runs last so dbHeader is set before any OK click can reach SaveOrder, which uses it.
    	openOrder(orderId);
	}

	public void DatePickDialog(TextView et) {
		DateInput di = new DateInput(this.activity,et,true,null);
        di.show();
	}
	
	public void openOrder (Integer _orderId) {
		
		dbHeader = new DbDocHeader(this.activity,activity.getDatabaseService());
		HashMap<String, Object> _parm = new HashMap<String, Object>();
		_parm.put("DocId", _orderId);
		dbHeader.doSelect(_parm);
		this.orderId = _orderId;
		// Only the first returned row is used; an empty result makes get(0) throw.
		DbRecord _rec = dbHeader.getRecords().get(0);
		
		ViewGroup layout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.orderhead, null);
		dbHeader.mapToForm(layout);
		dbHeader.fillFormActivity(activity, _rec);
 
	}
	
	public void SaveOrder() {
		dbHeader.readFormActivity(activity, dbHeader.getRecords().get(0));

		String sAllow = ((TextView) activity.findViewById(R.id.ordHead_tvBonusAllow)).getText().toString();
		EditText edBonus =  activity.findViewById(R.id.ordHead_etBonus);
		String sBonus= edBonus.getText().toString();
		float bonus=0, allowbonus=0;
		// Text that does not parse leaves the value at 0, so a blank allowed-bonus field rejects
		// any positive bonus.
		try { allowbonus = Float.valueOf(sAllow); } catch (NumberFormatException nfe) {};
		try { bonus = Float.valueOf(sBonus); } catch (NumberFormatException nfe) {};
		
		// Example: allowed 50 and entered 80 resets the field to "50.00", marks it orange-red and
		// returns without saving; entered 30 turns it aqua and the record is saved.
		if (bonus>allowbonus) {
			edBonus.setText( String.format("%.2f", allowbonus).replace(',', '.') ); // нужно что бы Float.valueOf нормально воспринимал назад
			edBonus.setBackgroundResource(R.color.OrangeRed);
			return;
		} else {
			edBonus.setBackgroundResource(R.color.Aqua);
		}
		
		// updateRecord writes row 0, and its result replaces orderId before the activity closes.
		orderId = dbHeader.updateRecord(0);
		activity.finish();
	}
	
}
