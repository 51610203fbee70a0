/*
 * A daily cash count screen. Each of nine banknote count fields is multiplied by its denomination
 * into a per-row sum. calcSum adds these into a total and shows the difference from today's
 * payment sum (fIncassa) and today's cost total (fCosts). Data loads only once the database
 * service connects: today's counter record is selected, or created with the current manager, and
 * today's costs fill a RecyclerView. The bt_costs button switches between the count grid and the
 * cost list, and an inline panel adds or edits a cost. The save menu and every onPause write
 * counter record 0 and all cost records back.
 */
package com.pelrerix.aps;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrerix.aps.adapters.CashCostsAdapter;
import com.pelrerix.aps.model.DbCashCosts;
import com.pelrerix.aps.model.DbCashCounter;
import com.pelrerix.dbmg.asa.DbRecord;
import com.pelrerix.util.SyncParam;
import com.pelrerix.util.TemplateChildActivity;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.cash_counter)
@OptionsMenu(R.menu.paymentmenu)
public class CashCounterActivity extends TemplateChildActivity {

    /**
     * Tag values stored on bt_costs to record which panel is showing: CASH means the count grid is
     * visible, and COST means the cost list is.
     */
    public static final int CASH = 0;
    public static final int COST = 1;
    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;
    @ViewById(R.id.et_1)
    protected EditText et_1;
    @ViewById(R.id.et_2)
    protected EditText et_2;
    @ViewById(R.id.et_5)
    protected EditText et_5;
    @ViewById(R.id.et_10)
    protected EditText et_10;
    @ViewById(R.id.et_20)
    protected EditText et_20;
    @ViewById(R.id.et_50)
    protected EditText et_50;
    @ViewById(R.id.et_100)
    protected EditText et_100;
    @ViewById(R.id.et_200)
    protected EditText et_200;
    @ViewById(R.id.et_500)
    protected EditText et_500;

    @ViewById(R.id.tv_sum1)
    protected TextView tv_sum1;
    @ViewById(R.id.tv_sum2)
    protected TextView tv_sum2;
    @ViewById(R.id.tv_sum5)
    protected TextView tv_sum5;
    @ViewById(R.id.tv_sum10)
    protected TextView tv_sum10;
    @ViewById(R.id.tv_sum20)
    protected TextView tv_sum20;
    @ViewById(R.id.tv_sum50)
    protected TextView tv_sum50;
    @ViewById(R.id.tv_sum100)
    protected TextView tv_sum100;
    @ViewById(R.id.tv_sum200)
    protected TextView tv_sum200;
    @ViewById(R.id.tv_sum500)
    protected TextView tv_sum500;

    @ViewById(R.id.lv_costs)
    protected RecyclerView lv_costs;
    /**
     * Replaced in onServiceConnected by the list returned from dbCost.getTodayCosts, which is then
     * handed to the adapter.
     */
    protected List<DbRecord> costList = new ArrayList<DbRecord>();


    @ViewById(R.id.et_difer)
    protected TextView et_difer;
    @ViewById(R.id.et_total)
    protected TextView et_total;
    @ViewById(R.id.et_costs)
    protected TextView et_costs;
    @ViewById(R.id.et_incassa)
    protected TextView et_incassa;
    @ViewById(R.id.btSave)
    protected Button btSave;
    /**
     * Stays null until onServiceConnected runs, which is why saveCounter checks it before writing.
     */
    DbCashCounter dbCounter;

    @ViewById(R.id.bt_costs)
    Button  bt_costs;
    @ViewById(R.id.bt_add)
    Button  bt_add;
    @ViewById(R.id.editContainer)
    GridLayout editContainer;
    @ViewById(R.id.etNotes)
    EditText etNotes;
    @ViewById(R.id.etCostSum)
    EditText etCostSum;
    @ViewById(R.id.lTaskItem)
    protected LinearLayout lEditCost;

    /**
     * fIncassa comes from the payment sum query and fCosts from dbCost.calcTotalSum. fTotal is the
     * sum of all Holder.money values, and the shown difference is fTotal - fIncassa - fCosts.
     */
    float fIncassa,fCosts,fTotal;
    protected CashCostsAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;




    /**
     * Keyed by each count field's view tag; MoneyWatcher uses the same tag to find its Holder when
     * text changes.
     */
    Map<String, Holder> editControl = new HashMap<String, Holder>();
    DbCashCosts dbCost;
    private Menu currentOptionsMenu;

       @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * Recomputes one denomination row after each edit. dbColumn is the tag without its first three
     * characters, so a tag shorter than three characters throws in the constructor.
     */
    private class MoneyWatcher implements TextWatcher {
        String tag, dbColumn;
        TextView sumField;

        MoneyWatcher(String tag) {
            this.tag = tag;
            this.dbColumn = tag.substring(3);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // editControl is filled in initView right after each Holder is built, so by the time
            // the user types the lookup finds the matching Holder.
            Holder holder = editControl.get(tag);
            if (s.toString() != null && !s.toString().isEmpty()) {
                // Count times denomination; for example "3" typed in the 20 field gives 60.0.
                // Float.valueOf throws NumberFormatException on text it cannot parse, and nothing
                // here catches it.
                holder.money = Float.valueOf(s.toString()) * holder.koef;
                holder.sumView.setText(String.valueOf(holder.money));
            } else {
                // An empty field counts as zero, so clearing it removes that row from the total.
                holder.money = 0f;
                holder.sumView.setText("");
            }
            // Called on every change, so the total and difference follow the typing.
            calcSum();
        }
    }


    // Links a banknote count field to its sum view and denomination.
    private class Holder {
        public final EditText src;
        public final TextView sumView;
        public final float koef;
        /**
         * Last computed sum for this row; written by MoneyWatcher and read by calcSum.
         */
        public float money;

        public Holder(EditText src, TextView sumView, float koef) {
            this.src = src;
            // The watcher is built from the same tag initView uses as the map key, so the Holder
            // can be found again on each edit.
            src.addTextChangedListener(new MoneyWatcher(src.getTag().toString()));
            this.sumView = sumView;
            this.koef = koef;
        }
    }

    /**
     * Starts in CASH mode with the cost edit panel hidden, and registers the nine count fields
     * with denominations 1, 2, 5, 10, 20, 50, 100, 200 and 500.
     */
    @AfterViews
    public void initView() {
        setSupportActionBar(toolbar);
        bt_costs.setTag(CASH);
        lEditCost.setVisibility(View.GONE);
        editControl.put(et_1.getTag().toString(), new Holder(et_1, tv_sum1, 1f));
        editControl.put(et_2.getTag().toString(), new Holder(et_2, tv_sum2, 2f));
        editControl.put(et_5.getTag().toString(), new Holder(et_5, tv_sum5, 5f));
        editControl.put(et_10.getTag().toString(), new Holder(et_10, tv_sum10, 10f));
        editControl.put(et_20.getTag().toString(), new Holder(et_20, tv_sum20, 20f));
        editControl.put(et_50.getTag().toString(), new Holder(et_50, tv_sum50, 50f));
        editControl.put(et_100.getTag().toString(), new Holder(et_100, tv_sum100, 100f));
        editControl.put(et_200.getTag().toString(), new Holder(et_200, tv_sum200, 200f));
        editControl.put(et_500.getTag().toString(), new Holder(et_500, tv_sum500, 500f));
        lv_costs.setLayoutManager(mLayoutManager);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new layout manager is created on every resume; onServiceConnected attaches it to
        // lv_costs together with the adapter.
        mLayoutManager = new LinearLayoutManager(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        currentOptionsMenu = menu;
        if (null != currentOptionsMenu) {
            // Clearing before inflating keeps repeated calls from adding duplicate items.
            currentOptionsMenu.clear();
            getMenuInflater().inflate(R.menu.paymentmenu, currentOptionsMenu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int curId = item.getItemId();
        switch (curId) {
            case R.id.m_pay_save:
                saveCounter();
                // finish leads to onPause, which calls saveCounter a second time.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Every pause writes the counter and cost records, so edits are kept however the screen is
        // left.
        saveCounter();
        super.onPause();
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        super.onServiceConnected(className, service);
        dbCounter = new DbCashCounter(databaseService);
        dbCost = new DbCashCosts(databaseService);
        Map<String, Object> parm = new HashMap();
        // Today's date as a java.sql.Date is the only parameter; both selects below are keyed on
        // it.
        parm.put("a_daccount", new Date((new java.util.Date()).getTime()));
        dbCounter.doSelect(parm, dbCounter.sSqlSelect, 0, true, true, "DACCOUNT", "DACCOUNT");
        List<DbRecord> paySumRow = dbCounter.doSelect(parm, dbCounter.sSqlSelectPaymntSum, 0, false, false, "DACCOUNT","DACCOUNT");
        if (paySumRow != null && !paySumRow.isEmpty()) {
            // ALLSUM is cast to Float and shown with "%6.2f", so 1234.5 shows as "1234.50". If no
            // row comes back, fIncassa stays 0.
            fIncassa = (Float) paySumRow.get(0).getValue("ALLSUM");
            et_incassa.setText(String.format("%6.2f", fIncassa));
        }
        // If today has no counter yet, a new record is added and NMANAGER is set to MLUSER from
        // the first SyncParam row, stored as a string.
        if (dbCounter.getRecords().isEmpty()) {
            dbCounter.addRecord();
            SyncParam sp = new SyncParam(databaseService);
            sp.doSelect(null);
            DbRecord param = sp.getRecords().get(0);
            (dbCounter.getRecords().get(0)).setValue("NMANAGER", ((Integer) param.getValue("MLUSER")).toString());
        }
        dbCounter.mapToForm((ViewGroup) findViewById(R.id.editContainer));
        // The form is bound to editContainer first and then filled from record 0, which the branch
        // above guarantees exists.
        dbCounter.fillFormActivity(this, dbCounter.getRecords().get(0));
        costList = dbCost.getTodayCosts(new java.util.Date());
        mAdapter = new CashCostsAdapter(costList);
        // Tapping a cost opens the edit panel with that row's notes and sum, and stores the row
        // position in btSave's tag for onClickSave.
        mAdapter.setOnItemClickListener(new CashCostsAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                DbRecord row = mAdapter.costList.get(position);
                etNotes.setText((String) row.getValue("VNOTES"));
                etCostSum.setText(row.getValue("NUM_VALUE1").toString());
                btSave.setTag(position);
                lEditCost.setVisibility(View.VISIBLE);
                etNotes.requestFocus();
                fCosts = dbCost.calcTotalSum();
            }

            @Override
            public void onItemLongClick(int position, View v) {
            }
        });
        lv_costs.setAdapter(mAdapter);
        lv_costs.setLayoutManager(mLayoutManager);
        // The cost total is set before calcSum, so the first difference shown already subtracts
        // today's costs.
        fCosts = dbCost.calcTotalSum();
        et_costs.setText(String.format("%6.2f", fCosts));
        calcSum();
    }

    @Click(R.id.bt_add)
    protected void onClickAddCost() {
        // The String "-1" marks a new cost. onClickSave compares the tag with equals("-1"), which
        // an Integer position tag never matches.
        btSave.setTag("-1");
        etNotes.setText("");
        etCostSum.setText("");
        lEditCost.setVisibility(View.VISIBLE);
        etNotes.requestFocus();
    }

    @Click(R.id.bt_costs)
    protected void onClickMode() {
        // Flips between the count grid and the cost list and swaps the tag and icon; both branches
        // hide the edit panel.
        if (((Integer) bt_costs.getTag()).intValue() == CASH) {
            lv_costs.setVisibility(View.VISIBLE);
            editContainer.setVisibility(View.GONE);
            bt_costs.setBackgroundResource(R.drawable.ic_expand_more_white_48dp);
            bt_costs.setTag(COST);
            bt_add.setVisibility(View.VISIBLE);
            lEditCost.setVisibility(View.GONE);
        } else {
            lv_costs.setVisibility(View.GONE);
            editContainer.setVisibility(View.VISIBLE);
            bt_costs.setBackgroundResource(R.drawable.ic_expand_less_white_48dp);
            bt_costs.setTag(CASH);
            bt_add.setVisibility(View.GONE);
            lEditCost.setVisibility(View.GONE);
        }
    }

    /**
     * With a "-1" tag a new cost is added through dbCost. Otherwise the row at the stored position
     * is updated in memory. Either way the cost total and difference are recomputed. A sum field
     * that Float.valueOf can't read is marked with an error and nothing is saved.
     */
    @Click(R.id.btSave)
    protected void onClickSave() {
        String notes = etNotes.getText().toString();
        Float nsum;
        try {
            nsum = Float.valueOf(etCostSum.getText().toString());
        } catch (NumberFormatException e) {
            etCostSum.setError(getString(R.string.err_enter_sum));
            return;
        }
        if (btSave.getTag().equals("-1")) {
            dbCost.addNewCost(notes, nsum);
        } else {
            // The stored position is turned back into an int through toString and used as an index
            // into the adapter's list.
            DbRecord row = mAdapter.costList.get(Integer.valueOf(btSave.getTag().toString()));
            if (row != null) {
                row.setValue("VNOTES", notes);
                row.setValue("NUM_VALUE1", nsum);
                mAdapter.notifyDataSetChanged();
            }
        }
        etNotes.setText("");
        etCostSum.setText("");
        lEditCost.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        // The total is recomputed from dbCost after either branch, so new and edited sums both
        // reach the difference.
        fCosts = dbCost.calcTotalSum();
        et_costs.setText(String.format("%6.2f", fCosts));
        calcSum();
        Log.w("APS_UI", " adapter size 1 " + ((CashCostsAdapter) lv_costs.getAdapter()).costList.size() + "  " + lv_costs.getAdapter().getItemCount());

    }

    /**
     * Example: counts of 3 twenties and 1 hundred give fTotal 160; with fIncassa 100 and fCosts 25
     * the difference shows " 35.00".
     */
    private void calcSum() {
        fTotal = 0;
        for (Holder row : editControl.values()) {
            fTotal += row.money;
        }
        et_total.setText(String.valueOf(fTotal));
        et_difer.setText(String.format("%6.2f", fTotal - fIncassa - fCosts));
    }


    /**
     * Record 0 is read back from the form before it is updated. Each cost record is then updated
     * by index. The null checks cover a pause that happens before the service has connected.
     */
    private void saveCounter() {
        if (dbCounter != null) {
            dbCounter.readFormActivity(this, dbCounter.getRecords().get(0));
            dbCounter.updateRecord(0);
        }
        if (dbCost != null) {
            for (int i = 0; i < dbCost.getRecords().size(); i++) {
                dbCost.updateRecord(i);
            }
        }
    }
}
