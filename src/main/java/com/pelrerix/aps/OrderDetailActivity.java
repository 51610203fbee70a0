/*
 * Shows the lines of one order over the product list inherited from NsiProductActivity and keeps a
 * running order total on screen. onPrepareInit reads the order id, show mode and price column from
 * the intent extras. Menu and context-menu choices switch the mode between VIEW, CHOOSE and
 * SEARCH, push it into lDBProduct and call setFilter, which reloads the rows and reads the total
 * from the database. setQty writes an entered quantity into the current row, saves it and shifts
 * the total by the difference, so setFilter must have loaded fTotalSum first. Deleting the whole
 * order waits for a message box whose answer arrives in onMessageBoxClick.
 */
package com.pelrerix.aps;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.BottomNavigationView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrerix.aps.model.DbProductsAndGroups;
import com.pelrerix.dbmg.asa.DbRecord;
import com.pelrerix.util.TemplateFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends NsiProductActivity {
    TextView tvTotalSum;
    /**
     * Order total as shown in tvTotalSum: loaded by setFilter from the TOTALSUM query, then
     * changed step by step by setQty.
     */
    float fTotalSum;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        tvTotalSum = findViewById(R.id.ordDet_TotalSum);

        // Options menu resource for this screen, stored in a field of the parent class.
        super.menuId = R.menu.orderdetailmenu;
        lvDetail.setOnItemLongClickListener(this);
        // Long clicks go to this activity as the item long-click listener. The context menu
        // registration sends its items to onContextItemSelected.
        registerForContextMenu(lvDetail);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        super.onServiceConnected(componentName, service);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    protected void onPrepareInit() {

        // Without extras the activity opens order 0 in NSI mode and leaves iCurrentPrice as it
        // was.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orderId = extras.getInt("ORDERID");
            sShowType = extras.getString("SHOWTYPE");
            iCurrentPrice = extras.getInt("a_Price");
        }
        else {
            orderId = 0;
            sShowType = "NSI";
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Context menu items reuse the options-menu handling, so both menus are matched by the
        // same item ids.
        return onOptionsItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.m_ordet_delall:
                {
                    // Delete-all acts only in VIEW mode; in other modes the item is consumed with
                    // no effect. The confirmation comes back to onMessageBoxClick under the action
                    // "DELORDER".
                    if (sShowType.equals("VIEW")) {
                        TemplateFragmentActivity.MessageBoxDlg mb = new TemplateFragmentActivity.MessageBoxDlg(this);
                        mb.show(getString(R.string.title_del_order), "DELORDER");
                    }
                }
                return true;
            case R.id.m_ordet_find:
                {
                    retrieveMask();
                }
                // This case uses break rather than return, so after the search dialog opens, the
                // item also reaches super.onOptionsItemSelected.
                break;
            case R.id.m_ordet_order:
                {
                    sShowType = "VIEW";
                    lDBProduct.setShowType(sShowType);
                    setFilter();
                }
                return true;
            case R.id.m_ordet_showall:
                {
                    sShowType = "CHOOSE";
                    lDBProduct.setShowType(sShowType);
                    setFilter();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void retrieveMask(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.search));
        alert.setMessage(getString(R.string.msg_search_mask));

        // Set an EditText view to get user input 
        final EditText input = new EditText(this);
        alert.setView(input);

        // Show a soft keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        input.setFocusable(true);

        alert.setPositiveButton(getString(R.string.find), (dialog, whichButton) -> {
              // Get data
              sNameMask = input.getText().toString();
              // Empty input leaves the show mode unchanged, although sNameMask is still
              // overwritten. Non-empty text is wrapped in % for a substring match, e.g. "milk"
              // becomes "%milk%".
              if (sNameMask != null && !sNameMask.equals("")){
                  sNameMask = "%" + sNameMask + "%";
                  sShowType = "SEARCH";
                  lDBProduct.setShowType(sShowType);
                  setFilter();
                  }
        });

        alert.setNegativeButton(getString(R.string.rollback), (dialog, whichButton) -> {
              // Canceled
        });

        alert.show();
    }

    public void onMessageBoxClick(String _Action, boolean _result){

        if (_Action.equals("DELORDER")) {
            if (_result) {
                // orderId is the only parameter. The order rows are deleted before the header, and
                // then the activity closes.
                ArrayList _param = new ArrayList();
                _param.add(orderId);
                lDBProduct.doSql(_param, lDBProduct.sSqOrderDelete, DbProductsAndGroups.SQL_DELETE_ALL, false, 0);
                lDBProduct.doSql(_param, lDBProduct.sSqHeadDelete, DbProductsAndGroups.SQL_DELETE_ALL, false, 0);
                finish();
            }
        }
    }

    protected void setFilter(){
        super.setFilter();
        parm.clear();
        parm.put("a_docid", orderId);
        // Runs after the parent has reloaded the list and reads the total with a_docid = orderId.
        // When no row comes back the label is blanked, but fTotalSum keeps its previous value.
        List<DbRecord> recs = lDBProduct.doSelect(parm, lDBProduct.sSqlSelectTotalSum, DbProductsAndGroups.SQL_SELECT_TOTALSUM, false, false, "", "");
        if (recs.size() > 0) {
            fTotalSum = (Float) recs.get(0).getValue("TOTALSUM");
            // %7.2f gives two decimals padded to seven characters, e.g. 12.3 becomes "  12.30".
            // The decimal separator follows the default locale.
            tvTotalSum.setText(String.format("%7.2f", fTotalSum));
        }
        else {
            tvTotalSum.setText("");
        }
    }

    /**
     * fPack is fixed at 1, so the entered texts are used as they are; Float.valueOf throws on text
     * that is not a number.
     */
    protected void setQty(String enterQty, String defectQty, boolean isPack, DbRecord price){
        Float fQty = 0.0f;
        Float fPack =1.0f;
        try {
            if (enterQty != null && !enterQty.isEmpty())
                fQty = Float.valueOf(enterQty)* fPack;
            Float fDefect = 0.0f;
            if (defectQty != null && !defectQty.isEmpty())
                fDefect = Float.valueOf(defectQty)* fPack;
            // The old quantity, defect and price are read before setValue overwrites them, because
            // the total is adjusted by their difference.
            Float foldDefect = (Float) currentItem.getValue("OD_QTYDEFECT");
            if (foldDefect == null)
                foldDefect = 0.0f;

            Float fOldQty = (Float) currentItem.getValue("OD_QTY");
            if (fOldQty == null)
                fOldQty = 0.0f;
            Float fPrice = 0.0f;
            try {
                // Both a failing read and a null price count as price 0.
                fPrice = (Float) price.getValue("PRICE");
            } catch (Exception e) {
                fPrice = 0.0f;
            }
            if (fPrice == null)
                fPrice = 0.0f;
            Float fOldPrice = 0.0f;

            // When the old quantity is zero, the old price is taken as 0, so the row adds nothing
            // old to subtract.
            if (fOldQty.equals(0.0f))
                fOldPrice = 0.0f;
            else
                fOldPrice = (Float) currentItem.getValue("OD_PRICE");
            if (fOldPrice == null)
                fOldPrice = 0.0f;

            currentItem.setValue("OD_QTY", fQty);
            currentItem.setValue("OD_QTYDEFECT", fDefect);
            // The defect price is copied from the row's PRICEDEFECT into OD_PRICEDEFECT and is
            // used for the defect part of the total.
            Float fPriceDefect = (Float) currentItem.getValue("PRICEDEFECT");
            if (fPriceDefect == null)
                fPriceDefect = 0.0f;
            currentItem.setValue("OD_PRICEDEFECT", fPriceDefect);
            currentItem.setValue("OD_PRICE", fPrice);
            Integer price_id = (Integer) price.getValue("PRICEID");
            currentItem.setValue("OD_PRICE_ID", price_id);
            currentItem.setValue("VSHORTNAME", price.getValue("VSHORTNAME"));

            // The edited row at currentPosition is saved before the totals change.
            lDBProduct.updateRecord(currentPosition);

            // Пересчитываем итоги по количеству и сумме
            ProdTotalQty += fQty - fOldQty;
            // Example: old 2 at 10, new 5 at 12 gives 5*12 - 2*10 = +40. Defect going from 0 to 1
            // at a defect price of 3 adds another 3.
            fTotalSum += (fQty) * fPrice - (fOldQty) * fOldPrice;
            fTotalSum += (fDefect - foldDefect) * fPriceDefect;
            tvTotalSum.setText(String.format("%7.2f", fTotalSum));
        }
        catch (Exception e) {
            // Any failure, such as non-numeric input, skips the rest of the update and is only
            // logged. The list refresh and keyboard hiding below still run.
            e.printStackTrace();
        }

        rec.notifyDataSetChanged();
        hideKeyboard(null);
    }

    @Override
    public String patternField(String _fieldname){
        // Field display patterns come from the product model.
        return lDBProduct.getPattern(_fieldname);
    }

}
