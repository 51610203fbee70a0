/*
 * Shows the customer list from the local database and lets the user pick a customer, then start
 * order, payment, debt and mail actions for that customer. rec, dbDocHead and dbCustomers are only
 * assigned in onServiceConnected, once the database service binds. A row tap, long tap or tap on a
 * row control sets the shared selection (currentPosition, currentItem), which the menu actions
 * read; setFilter clears it when the view returns to the customer list. Each dialog opened here
 * has this activity as its dismiss listener, and onDismiss picks the next screen from the dialog's
 * class and its ChooseID. The customer repository loads per-customer debt totals, and its callback
 * refreshes the list.
 */
package com.pelrerix.aps;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrerix.aps.model.DbCustomer;
import com.pelrerix.aps.model.DbDocHeader;
import com.pelrerix.aps.repository.RepoCustomer1c;
import com.pelrerix.aps.repository.RepoCustomer1c_;
import com.pelrerix.aps.screen.customerdebt.CustomerDebtActivity_;
import com.pelrerix.common.ConfigurationInfo;
import com.pelrerix.common.IntentParam;
import com.pelrerix.dbmg.asa.DbRecord;
import com.pelrerix.resada.CustomerData;
import com.pelrerix.util.App;
import com.pelrerix.util.ChooseDialog;
import com.pelrerix.util.CustomViewRedraw;
import com.pelrerix.util.ItapLocationProvider;
import com.pelrerix.util.TemplateFragmentActivity;
import com.pelrerix.util.ViewHolder;

import java.util.HashMap;
import java.util.Map;

public class NsiCustomerActivity extends TemplateFragmentActivity implements AdapterView.OnItemLongClickListener
{
    /**
     * Request code passed to requestPermissions in onResume and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 200;

    // подготовка меню
    Menu currentOptionsMenu;

    // типы отображения
    private static final int SHOW_CUSTOMER = 0;
    private static final int SHOW_DESCRIPTION = 1;
    /**
     * Values of ShowType: SHOW_SENDMAIL swaps the main layout for the mail frame, and
     * onBackPressed and closeSendMail switch back to SHOW_CUSTOMER (0).
     */
    private static final int SHOW_SENDMAIL = 3;
    //адаптеры
    CustomerRecordAdapter rec;
    // бд заказов и клиентов
    DbDocHeader dbDocHead;
    DbCustomer dbCustomers;

    // операции
    public static final int W_DETAIL_OPEN = 3;
    /**
     * W_HEADER_NEW makes openHeaderEdit create an order and any other value reopens orderId;
     * W_HEADER_OPEN and W_HEADER_SELECT are stored in ChooseDialog.ChooseID and read back in
     * onDismiss.
     */
    private static final int W_HEADER_NEW = 1;
    private static final int W_HEADER_OPEN = 2;
    private static final int W_HEADER_EDIT = 3;
    private static final int W_HEADER_SELECT = 4;
    public static final int W_EDIT_ROUTE = 5;
    public static final int W_CHOOSE_ROUTE = 6;

    RepoCustomer1c repoCust;
    /**
     * Row index and record of the selected customer; menu actions, payments and order details all
     * read currentItem.
     */
    int currentPosition;
    DbRecord currentItem;
    TextView tvCurrentCust;
    ListView lvCustList;
    // заголовок общего изменения
    View header1;
    LinearLayout mainLayout;
    /**
     * Control panel of the one row that is currently expanded, or null when every row is
     * collapsed.
     */
    LinearLayout prevControllayout;
    FrameLayout flSendMail;
    int lastFindPosition = 0;
    /**
     * Order id taken from the last dismissed dialog; openHeaderEdit reopens it for any mode except
     * W_HEADER_NEW.
     */
    int orderId = 0;
    // текущий тип
    int ShowType;

    public NsiCustomerActivity()
    {
        super();
        // The repository is fetched in the constructor with the application instance, so it
        // already exists before onCreate and onServiceConnected use it.
        repoCust = RepoCustomer1c_.getInstance_(App.getInstance());
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        menuId = R.menu.customermenu;
        setContentView(R.layout.nsicustomer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        lvCustList = findViewById(R.id.nsicust_lvCustomer);
        tvCurrentCust = findViewById(R.id.nsicust_current);
        mainLayout = findViewById(R.id.nsicust_mainlayout);
        flSendMail = findViewById(R.id.fl_sendmail);
        // The mail frame starts hidden; setFilter switches between it and the main layout.
        flSendMail.setVisibility(View.GONE);

        // A short tap selects the row and opens the new-order header dialog; a long tap only
        // selects it.
        lvCustList.setOnItemClickListener((parent, v, position, id) ->
        {
            listItemClick(parent, v, position, id, true);
        });
        lvCustList.setOnItemLongClickListener(this);
        // The context menu inflates the same menu as the options menu, and onContextItemSelected
        // forwards to onOptionsItemSelected, so a long press offers the same actions.
        registerForContextMenu(lvCustList);
        hideKeyboard(null);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both location permissions are requested again on every resume while either one is
        // missing; the GPS actions depend on them.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)||
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSION);
        }

    }

    public void onBackPressed()
    {
        // Back leaves the activity only from the customer view; from any other view it returns to
        // the list, and setFilter clears the selection.
        if(ShowType==SHOW_CUSTOMER)
            finish();
        else
        {
            ShowType=SHOW_CUSTOMER;
            setFilter(ShowType,0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        currentOptionsMenu = menu;
        if (currentOptionsMenu != null)
        {
            currentOptionsMenu.clear();
            getMenuInflater().inflate(R.menu.customermenu, currentOptionsMenu);
        }

        // The search box filters the adapter with the trimmed text on every change and on submit;
        // returning false leaves the default handling to SearchView.
        MenuItem item = currentOptionsMenu.findItem(R.id.action_search);
        SearchView searchView= (SearchView)item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String s)
            {
                if(s!=null && rec!=null)
                {
                    rec.getFilter().filter(s.trim());
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s)
            {
                if(s!=null && rec!=null)
                {
                    rec.getFilter().filter(s.trim());
                }
                return false;
        }});
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.customermenu,menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == REQUEST_PERMISSION)
        {
            // Only the first result is checked, which is coarse location in the order the
            // permissions were requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
            {
                Toast.makeText(this, "Sorry!!!, you can't use this app without granting permission", Toast.LENGTH_LONG).show();
            }
       }

    }


    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        listItemClick(adapterView,view,position,id,false);
        // Returning false leaves the long press unconsumed, so the registered context menu opens
        // after the row is selected.
        return false;
    }

    public void listItemClick(AdapterView<?> adapterView, View view, int position, long id,boolean isRow)
    {

        // Selection works only in the customer view, and positions at or past the adapter's count
        // are ignored.
        if (ShowType!=SHOW_CUSTOMER) return;
        if (position >= rec.getCount()) return; // заглушка
        currentPosition = position;
        currentItem = rec.getItem(position);
        tvCurrentCust.setText((String)currentItem.getValue("CUST_NAME"));
        if(isRow)
        {
            openHeaderEdit(W_HEADER_NEW);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item, the default ones included, needs a selected customer; without one a toast is
        // shown and the event is consumed.
        if (currentItem == null)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.lbl_choose_contact), Toast.LENGTH_SHORT).show();
            return true;
        }

        switch (item.getItemId())
        {

            case R.id.m_nsicust_view:
                CustomerDebtActivity_.intent(this).custId((Integer)currentItem.getValue("CUST_ID")).start();
                return true;
            case R.id.m_nsicust_open:
                selectOrder(W_HEADER_OPEN);
                return true;
            case R.id.m_nsicust_headedit:
                selectOrder(W_HEADER_SELECT);
                return true;
            case R.id.m_nsicust_new:
                openHeaderEdit(W_HEADER_NEW);
                return true;
            case R.id.m_nsicust_add_payment:
                // Unlike the other cases, this one breaks, so after the payment screen starts the
                // item still goes to super.
                openPayment(null);
                break;
            case R.id.m_nsicust_sendmail:
                ShowType=SHOW_SENDMAIL;
                setFilter(ShowType,0);
                return true;
            default:break;
        }
        return super.onOptionsItemSelected(item);

    }




    protected void getCustomerLocation(){
        ItapLocationProvider.requestSingleUpdate(this, location -> {
        });
    }

    /**
     * The dialog's dismissal reaches onDismiss, which reads hdlg.orderId and can open the order
     * detail.
     */
    protected void openHeaderEdit(int id){
        OrderHeaderDlg hdlg = new OrderHeaderDlg(this);
        hdlg.setOnDismissListener(this);
        hdlg.Custname = currentItem.getName();
        hdlg.CurrentCustomer = currentItem;
        if(id==W_HEADER_NEW){
            hdlg.newOrder(getDatabaseService(), (Integer)currentItem.getValue("CUST_ID"));
        }
        else{
            hdlg.openOrder(getDatabaseService(), orderId);
        }
        hdlg.show();
    }

    /**
     * The list holds the customer's operations: a_operType 3 for the edit choice and 1 for the
     * open choice; ChooseID brings the mode back in onDismiss.
     */
    protected void selectOrder(int id){
        ChooseDialog recDlg = new ChooseDialog(this);
        recDlg.setOnDismissListener(this);
        recDlg.ChooseID = id;
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("ClientSpId", currentItem.getValue("CUST_ID"));
        if(id==W_HEADER_SELECT){
            param.put("a_operType", 3);
        }
        else
            param.put("a_operType", 1);


        recDlg.showData(dbDocHead.doSelect(param, dbDocHead.sSqlSelectList, DbDocHeader.SQL_SELECT_LIST, false, false, "OPER_ID", "VSHOWNAME"));
        recDlg.show();
    }


    /**
     * Opens the order lines in CHOOSE mode with the selected customer's NPRICEID as the price, so
     * currentItem must be set.
     */
    public void OpenDetail(Integer _orderId){
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("ORDERID", _orderId);
        intent.putExtra("SHOWTYPE", "CHOOSE");
        intent.putExtra("a_Price", (Integer)currentItem.getValue("NPRICEID"));
        startActivity(intent);
    }
    @Override
    public void onDismiss(DialogInterface _dlg){
        // Dialogs are matched on their exact class, not with instanceof.
        if (_dlg.getClass() == OrderHeaderDlg.class){

            OrderHeaderDlg hdlg = (OrderHeaderDlg)_dlg;
            // обновление записи в списке
            orderId = hdlg.orderId;
            // An orderId of 0 means the dialog produced no order, so the list is not refreshed and
            // no detail opens.
            if(orderId!=0){
                rec.notifyDataSetChanged();
                // открыть заказ на редактирование
                if(hdlg.isOpenDetail()){
                    OpenDetail(orderId);
                }

            }
        }

        if (_dlg.getClass() == ChooseDialog.class){
            ChooseDialog hdlg = (ChooseDialog)_dlg;
            switch(hdlg.ChooseID){
                //открыть
                case(W_HEADER_OPEN):
                    if(hdlg.row == null) break;
                    orderId = hdlg.row.getId();
                    if(orderId!=0){
                        OpenDetail(orderId);
                    }
                    break;
                //редактировать
                case(W_HEADER_SELECT):
                    if(hdlg.row == null) break;
                    orderId = hdlg.row.getId();
                    if(orderId==0)break;
                    // Rows with OPER_TYPE 1 open the header editor, and any other type opens as a
                    // payment; for example a row with id 57 and OPER_TYPE 1 leads to
                    // openHeaderEdit(W_HEADER_EDIT), then hdlg.openOrder(service, 57).
                    if(hdlg.row.getValue("OPER_TYPE").equals(1))
                    {
                        openHeaderEdit(W_HEADER_EDIT);
                    }
                    else
                    {
                        openPayment(orderId);
                    }
                    break;
                case(W_CHOOSE_ROUTE):
                    if(hdlg.row == null) break;
                    // Shows the chosen route's name before the filter is applied.
                    Toast.makeText(getApplicationContext(), hdlg.row.getName(), Toast.LENGTH_SHORT).show();
                    int RouteId =   hdlg.row.getId();
                    setFilter(RouteId,RouteId);
                    break;
            }
        }

    }

    /**
     * A null operId starts a new payment and a non-null one edits that document; in both cases the
     * partner is the selected customer.
     */
    protected void openPayment(Integer operId)
    {
        if (currentItem == null)
            return;
        CustomerPaymentActivity_.IntentBuilder_ paymentActivity = CustomerPaymentActivity_.intent(this);
        if (operId == null)
            paymentActivity.action(IntentParam.ActionType.NEW.getValue());
        else
            paymentActivity.action(IntentParam.ActionType .EDIT.getValue()).docId(operId);
        paymentActivity.partnerId((Integer) currentItem.getValue("CUST_ID"));
        paymentActivity.start();
    }

    /**
     * Returns from the mail view to the customer list, scrolled back to the previously selected
     * row.
     */
    public void closeSendMail()
    {
        ShowType=SHOW_CUSTOMER;
        setFilter(ShowType,currentPosition);
    }
    /**
     * In the mail branch the mail fragment gets the current customer and dbCustomers; in the
     * customer branch the adapter is detached, the header removed and the adapter reattached.
     */
    private void setFilter(int _type,int id){
        if (_type==SHOW_SENDMAIL) {
            flSendMail.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            // The created FragmentSendMail instance is not kept in a field.
            new FragmentSendMail(this,currentItem,dbCustomers);

        } else {
            mainLayout.setVisibility(View.VISIBLE);
            flSendMail.setVisibility(View.GONE);
            if(_type==SHOW_CUSTOMER )
            {
                tvCurrentCust.setText("...");
                lvCustList.setAdapter(null);
                lvCustList.removeHeaderView(header1);
                lvCustList.setAdapter(rec);
                // Scrolls back to the old selection, then clears it, so menu actions again need a
                // new pick.
                if(currentPosition!=0)
                    lvCustList.setSelection(currentPosition);
                currentPosition = 0;
                currentItem = null;
            }
        }
    }

    /**
     * Returns an empty pattern for every field name.
     */
    @Override
    public String patternField(String _fieldname) {
        return "";
    }

    /**
     * Builds the database helpers once the service binds; doSelect(null) loads the customer rows
     * that back the adapter.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        super.onServiceConnected(componentName, iBinder);
        dbDocHead = new DbDocHeader(this,getDatabaseService());
        dbCustomers = new DbCustomer(this, getDatabaseService());
        dbCustomers.doSelect(null);

        rec = new CustomerRecordAdapter(this, R.layout.custrecord, dbCustomers.getRecords());
        rec.initListener((v)->{
            // Row controls sit inside a LinearLayout, so the parent view is used to find the row
            // position, and that row becomes the selection.
            int position = lvCustList.getPositionForView((LinearLayout)(v.getParent()));
            currentPosition = position;
            currentItem = rec.getItem(currentPosition);
            tvCurrentCust.setText((String)currentItem.getValue("CUST_NAME"));
            // The GPS icon asks for confirmation before it stores the device position on this
            // customer.
            if (v.getId()==R.id.ivGps)
            {
                // запросить геопозицию

                requestCustomerLocation();
                return;
            }
            if (v.getId()== R.id.tvcAddOrder) {
                // Two levels above the control is the row root, whose tag holds the ViewHolder.
                ViewGroup row = (ViewGroup) v.getParent().getParent(); // по идее это ViewHolder
                ViewHolder newholder = (ViewHolder) row.getTag();
                Map<String, Object> param = new HashMap<>();
                param.put("a_partner", currentItem.getValue("CUST_ID"));
                try {
                    String query = App.configuration.getSqlQuerys("cust_detail");
                    // The child list is cleared only after the cust_detail query is found; if it
                    // is missing, the stack trace is printed and the old children stay.
                    currentItem.getChildList().clear();
                    currentItem.getChildList().addAll(dbCustomers.doSelect(param, query, 0, false, false, "", ""));
                    rec.notifyDataSetChanged();
                } catch (ConfigurationInfo.SQLQueryNotFound sqlQueryNotFound) {
                    sqlQueryNotFound.printStackTrace();
                }
                if (newholder!=null) {
                    LinearLayout controlLayout = (LinearLayout) newholder.findExtViewById(R.id.controlLayout);
                    if (controlLayout != null) {
                        if (prevControllayout != null) prevControllayout.setVisibility(View.GONE);
                        // Works like an accordion: tap row A and it expands with expandedPosition
                        // set to A; tap A again and it collapses with -1; tap B while A is open
                        // and A hides, B shows.
                        if (controlLayout == prevControllayout) {
                            controlLayout.setVisibility(View.GONE);
                            prevControllayout = null;
                            rec.expandedPosition = -1;
                        } else {
                            controlLayout.setVisibility(View.VISIBLE);
                            prevControllayout = controlLayout;
                            rec.expandedPosition = position;
                        }
                    }
                }
            }
            else  Log.w("DBG_UI"," on Click on  ADD Order "+v.getId());
            }
        );
        // Only the row body gets custom drawing; onDrawControl returns null.
        rec.setCustomViewRedraw(new CustomViewRedraw() {
            @Override
            public View onDrawView(View v, ViewHolder holder, DbRecord rec) {
               return customer_onDrawView(v, holder, rec);
            }

            @Override
            public View onDrawControl(View v, ViewHolder holder, DbRecord rec) {
                return null;
            }
        });
        // покраска строк
        rec.bColorRow = true;
        rec.setTemplate(R.layout.custrecord);
        lvCustList.setAdapter(rec);

        // загрузка операций по дебитору

        repoCust.parseCustomerDebt(dbCustomers.getRecords(), databaseService.syncUserName, () -> {
            rec.notifyDataSetChanged();
            return null;
        });
    }

    /**
     * Shows the bonus icon only when NBONUS is non-null and non-zero and the order icon only when
     * QTY is. The debt is looked up by CUST_ID in the repository map and formatted with two
     * decimals in the default locale, so 1234.5 gives "1234.50"; until the debt is loaded the
     * field stays empty.
     */
    public View customer_onDrawView(View v, ViewHolder holder, DbRecord rec) {
        HashMap<Integer,View> udf = holder.getUserdrawView();
        ImageView img = (ImageView) udf.get(R.id.cust_img_bonus);
        // The bonus icon's tag must be a string of at least four characters, or substring throws.
        String sizeType = (String) img.getTag();
        sizeType = sizeType.substring(4);
        Float bonus = (Float) rec.getValue("NBONUS");
        if (bonus == null || bonus.equals(0f)){
            img.setVisibility(View.GONE);
        }
        else{
            img.setVisibility(View.VISIBLE);
        }

        ImageView orderImg = (ImageView) udf.get(R.id.cust_img_order);
        sizeType = (String) img.getTag();
        sizeType = sizeType.substring(4);
        Integer qty = (Integer) rec.getValue("QTY");
        if (qty == null || qty.equals(0)) {
            orderImg.setVisibility(View.GONE);
        }
        else {
            orderImg.setVisibility(View.VISIBLE);
        }
        TextView tvDebt = (TextView)  udf.get(R.id.NsiCustRec_debt);
        Integer custId = (Integer) rec.getValue("CUST_ID");
        CustomerData data = repoCust.getMapDebt().get(custId);
        if(data!=null)
            tvDebt.setText(String.format("%.2f",data.getSum()));
        else
            tvDebt.setText("");
        return v;
    }


    private  void newOrder(){


    }

    // запрос на сохранение текущей геопозиции для клиента
    private void requestCustomerLocation(){
        // The dialog cannot be cancelled by back; Yes calls setPosition and No only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.lbl_request_gps))
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, id) -> setPosition())
                .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

 private void setPosition(){
        // Takes one location update, writes LATITUDE and LONGITUDE into the record selected at
        // callback time, saves them with updateGeo and redraws the list.
        ItapLocationProvider.requestSingleUpdate(this, location -> {
                currentItem.setValue("LATITUDE",location.latitude);
                currentItem.setValue("LONGITUDE",location.longitude);
                dbCustomers.updateGeo(currentItem);
                rec.notifyDataSetChanged();
        });
    }

    /**
     * Each entry has the form "column=label"; the label goes on the left and the value comes from
     * the row under the upper-cased column, so "cust_name=Name" shows row.toString("CUST_NAME").
     */
    private class DescriptionAdapter extends ArrayAdapter<String>{

        String[] data;
        DbRecord row;
        public DescriptionAdapter(Context context, int textViewResourceId, String[] _data, DbRecord _row) {
            super(context, textViewResourceId, _data);
            data = _data;
            row = _row;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ViewElements holder=null;

            if(v==null)
            {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // New item views are inflated without a parent, and the holder caching both
                // TextViews is stored in the view's tag for reuse.
                v = vi.inflate(R.layout.description_item, null);
                holder = new ViewElements();

                holder.tDescName = v.findViewById(R.id.ds_name);
                holder.tDescValue = v.findViewById(R.id.ds_value);
                v.setTag(holder);
            } else
                holder =  (ViewElements) v.getTag();

            String[] _column = this.data[position].split("=");
            // Entries that do not split into exactly two parts leave a recycled view showing its
            // previous text.
            if(_column.length == 2)
            {
                holder.tDescName.setText(_column[1]);
                String sValue ="";
                try {
                    sValue = row.toString(_column[0].toUpperCase());
                } catch(NullPointerException e){
                    sValue = "";
                }
                holder.tDescValue.setText(sValue);
            }
            return v;
        };

        class ViewElements{
            public TextView tDescName;
            public TextView tDescValue;
        };
    }
}
