/*
 * Shows a product catalogue as a folder tree and lets the user pick items and enter quantities at
 * a chosen price. Nothing loads until onServiceConnected, which builds the product and price-list
 * models and picks a price; changePrice then calls setFilter, which re-runs the product query and
 * creates or refreshes the list adapter. Taps on a group row go into the group, taps on a back row
 * go up, and taps on an item row open editQty; a long tap opens InventoryDetail. The sShowType
 * mode string decides which query parameters are sent and survives recreation through the saved
 * Bundle, together with the group, price, search mask and order id.
 */
package com.pelrerix.aps;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrerix.aps.model.DbPriceList;
import com.pelrerix.aps.model.DbProductsAndGroups;
import com.pelrerix.dbmg.asa.DbObject;
import com.pelrerix.dbmg.asa.DbRecord;
import com.pelrerix.dbmg.asa.TemplateRecordAdapter;
import com.pelrerix.resada.InventoryDetail;
import com.pelrerix.util.App;
import com.pelrerix.util.ChooseDialog;
import com.pelrerix.util.CustomViewRedraw;
import com.pelrerix.util.TemplateFragmentActivity;
import com.pelrerix.util.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NsiProductActivity extends TemplateFragmentActivity  implements AdapterView.OnItemLongClickListener
{
	private static final int W_CHOOSE_DLG = 1;
	// тип показа тута -
	String sShowType = "NSI";
	/**
	 * VTYPE of the last row handled: "GR" is a group, "0B" is the row that leads up to the parent,
	 * and anything else is an item.
	 */
	String sCurrentItemType = "";
	
	protected TemplateRecordAdapter rec;
	
	/**
	 * One map shared by setFilter and editQty; each of them clears it before filling it, so
	 * neither keeps the other's keys.
	 */
	Map<String, Object> parm;
	/**
	 * iCurrentGroupId is the group whose contents are listed (0 at start); iCurrentItemId is the
	 * NID of the item being edited and is sent as a_Inventory in editQty.
	 */
	Integer iCurrentGroupId, iCurrentItemId;
	Integer 	iCurrentPrice; // текущая цена
	
	DbRecord defPrice;
	DbRecord currentItem;
	int currentPosition;
	DbPriceList dbPriceList;
	DbRecord curPrice; // текущая цена 
	
	ListView lvDetail;
	
	float ProdTotalQty; 	// просто количество в шт
	
	protected Integer orderId;
	/**
	 * setFilter and listItemClick act only in V_MASTER, which onCreate sets.
	 */
	public static final int V_MASTER = 1,	V_DETAIL = 2;
	int 	iMasterDetail;
	/**
	 * onDismiss sets this to 1 when a ChooseDialog closes with a row chosen.
	 */
	int iTypeView ;
	FrameLayout flHeaderEdit; // дополнительный фрейм для хренения внутри заголовка
	DbProductsAndGroups lDBProduct;
	protected Menu currentOptionsMenu;
	
	protected SearchView searchView;
	String sNameMask = "";
	
	/**
	 * Bundle keys shared by onSaveInstanceState, onCreate and onRestoreInstanceState.
	 */
	public static abstract class InstanceState
	{
		public static final String MASK = "a_mask";
		public static final String GROUP = "a_Group";
		public static final String SHOWTYPE = "SHOWTYPE";
		public static final String PRICEID = "a_Price";
		public static final String ORDERID = "a_OrderId";
	}
	
	// текущая группак
	public static class GroupLevel
	{
		public Integer id;
		public String name;
		public Integer position;

		public GroupLevel(Integer id, String name, Integer position)
		{
			this.id = id;
			this.name = name;
			this.position = position;
		}
		
		/**
		 * Two levels are equal when their ids match; name and position are ignored, so a list
		 * lookup finds a level by group id alone, and id must not be null.
		 */
		@Override
		public boolean equals(Object o) {
			return id.equals(((GroupLevel) o).id);
		}
		@Override
		public int hashCode() {
			return id.intValue();
		}
	}
	
	/**
	 * listItemClick appends one entry here for each group it enters, together with the tapped
	 * position.
	 */
	List<GroupLevel> prevLevel = new ArrayList<GroupLevel>();

	// нижняя навигация: каталог, назад, заголовок заказа
	protected BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener =
			new BottomNavigationView.OnNavigationItemSelectedListener()
	{
		// Dashboard shows the product list and hides the header frame, notifications does the
		// reverse and builds FragmentOderHead for the order, and home behaves like Back. Returning
		// true marks the item as handled.
		@Override
		public boolean onNavigationItemSelected(@NonNull MenuItem item)
		{
			int itemId = item.getItemId();
			if (itemId == R.id.navigation_dashboard)
			{
				sShowType = "HEADER";
				flHeaderEdit.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
				return true;
			}
			if (itemId == R.id.navigation_home)
			{
				onBackPressed();
				return true;
			}
			if (itemId == R.id.navigation_notifications)
			{
				sShowType = "CHOOSE";
				flHeaderEdit.setVisibility(View.VISIBLE);
				mainLayout.setVisibility(View.GONE);
				new FragmentOderHead(NsiProductActivity.this, orderId);
				return true;
			}
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// onPrepareInit runs after the mode is reset to NSI but before the saved state is read, so
		// values restored from the Bundle override anything the hook sets.
		super.onCreate(savedInstanceState);
		
		parm = new HashMap<String, Object>();
		
		sShowType = "NSI";
		
		onPrepareInit();
		
		iCurrentItemId = 0;
		iCurrentGroupId = 0;
		sCurrentItemType = "";
		
		// проверка на восстановление сохранённого пялдения, после поворота !!!!
	
		if (savedInstanceState != null)
	    {
	    	sNameMask = savedInstanceState.getString(NsiProductActivity.InstanceState.MASK);
	    	iCurrentGroupId = savedInstanceState.getInt(NsiProductActivity.InstanceState.GROUP);
			// Bundle.getInt returns 0 for a missing key, so a price never saved comes back as 0,
			// and onServiceConnected treats 0 as "use the default price".
			iCurrentPrice = savedInstanceState.getInt(NsiProductActivity.InstanceState.PRICEID);
	    	sShowType = savedInstanceState.getString(NsiProductActivity.InstanceState.SHOWTYPE);
	    
	    	// The same 0 default applies to orderId when the mode was not NSI but no order id was
	    	// saved.
	    	if (!sShowType.equals("NSI")) // только для заказа из бд !!!!!
	    		orderId = savedInstanceState.getInt(NsiProductActivity.InstanceState.ORDERID);
	    }

		this.setContentView(R.layout.orderdetail);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
					
		iMasterDetail = V_MASTER;
		iTypeView = 0;
		
		flHeaderEdit = findViewById(R.id.fl_sendmail); 
		
		mainLayout = findViewById(R.id.producMainLayout);
		lvDetail = findViewById(R.id.ordDet_list);
		lvDetail.setOnItemLongClickListener(this);
		
		// A short tap goes through listItemClick with _isLong set to true.
		lvDetail.setOnItemClickListener((parent,  view,  position,  id)
				-> listItemClick(parent, view, position, id, true));
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Repeats the restore done in onCreate; both read the same Bundle, so the values agree.
		super.onRestoreInstanceState(savedInstanceState);
		// проверка на восстановление сохранённого пялдения, после поворота !!!!
		if (savedInstanceState != null)
		{
			sNameMask = savedInstanceState.getString(InstanceState.MASK);
			iCurrentGroupId = savedInstanceState.getInt(InstanceState.GROUP);
			iCurrentPrice = savedInstanceState.getInt(NsiProductActivity.InstanceState.PRICEID);
			
			sShowType = savedInstanceState.getString(InstanceState.SHOWTYPE);
			if (!"NSI".equals(sShowType)) // только для заказа из бд !!!!!
				orderId = savedInstanceState.getInt(NsiProductActivity.InstanceState.ORDERID);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		hideKeyboard(null);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{	
		// The steps run in order: build the product model for the current mode, drop the old
		// adapter so the next setFilter creates one for the new model, load the price lists,
		// choose a price, attach the order, then run the first query through changePrice. If no
		// price record is found, no query runs and the list stays empty.
		super.onServiceConnected(name, service);
		
		lDBProduct = new DbProductsAndGroups(this, getDatabaseService(), sShowType);
		Log.w("ITAP_DBG",  "onServiceConnected");
		rec = null;

		dbPriceList = new DbPriceList(this, getDatabaseService());
		dbPriceList.doSelect(null, dbPriceList.sSqlSelect, DbObject.SQL_SELECT, true, true,
				"PRICEID", "PRICENAME");
		
		// цена по умолчанию
		if ((iCurrentPrice == null) || (iCurrentPrice.equals(0)))
		{
			iCurrentPrice = dbPriceList.getDefaultPrice();
		}
		
		// A saved price id that no longer exists in the price list also falls back to the default.
		defPrice = dbPriceList.findByObjectValue("PRICEID", iCurrentPrice);
		if (defPrice == null) 
			defPrice = dbPriceList.findByObjectValue("PRICEID", dbPriceList.getDefaultPrice());

		if(orderId != null)
			lDBProduct.OrderId = orderId;
		
		if(defPrice != null)
			changePrice(defPrice);

	} //onServiceConnected

	@Override
	public void onBackPressed()
	{
		// Back walks out in stages: with no rows it finishes; from VIEW or SEARCH it returns to
		// CHOOSE and re-queries; inside a group it moves to the parent; at the top it swaps
		// between HEADER and CHOOSE; in any other mode it finishes. Example: NSI mode at the root
		// with no back row finishes.
		if ((rec == null) || (rec.getCount() == 0)) finish();
		else 
		{
			if (sShowType.equals("VIEW") || sShowType.equals("SEARCH") )
			{
				sShowType = "CHOOSE"; // после просмотра возрат в режи каталога
				lDBProduct.setShowType(sShowType);
				setFilter();
				return;
			};
			
			// This relies on the query placing the "0B" row first whenever the list is inside a
			// group; the model's records are read here, not the adapter's filtered view.
			currentItem = lDBProduct.getRecords().get(0);
			sCurrentItemType = (String) currentItem.getValue("VTYPE");
			
			if (sCurrentItemType.equals("0B")) // если 0 либо предыдущая папка -
			{
				iCurrentGroupId = (Integer) currentItem.getValue("PARENTID");
				iCurrentItemId = 0;
				setFilter();
			}
			else  // вверх !!! уже некуда
			{
				
				if (sShowType.equals("HEADER"))
				{
					sShowType = "CHOOSE";
					
					flHeaderEdit.setVisibility(View.VISIBLE);
					mainLayout.setVisibility(View.GONE);
					new FragmentOderHead(NsiProductActivity.this, orderId);
				}
				else
				{
					if (sShowType.equals("CHOOSE"))
					{
						sShowType = "HEADER";
						
						flHeaderEdit.setVisibility(View.GONE);
						mainLayout.setVisibility(View.VISIBLE);
					}
					else
						finish(); // на выход в итоге !!!		
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		//сохраняем текущий режим для поворота !!!!!
		outState.putString(InstanceState.MASK, sNameMask);
		outState.putInt(InstanceState.GROUP, iCurrentGroupId);
		// The Bundle cannot store a null Integer; this check keeps a null price from reaching
		// putInt.
		if (iCurrentPrice != null) // no price before the service connects
			outState.putInt(NsiProductActivity.InstanceState.PRICEID, iCurrentPrice);
		outState.putString(InstanceState.SHOWTYPE, sShowType);
		if (!sShowType.equals("NSI"))
			if (orderId != null) // только для заказа из бд !!!!!
				outState.putInt(NsiProductActivity.InstanceState.ORDERID, orderId);
	}

	/**
	 * Empty hook that runs in onCreate before the saved state is read.
	 */
	protected void onPrepareInit()
	{}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Log.w("ITAP_DBG",  "onCreateOptionsMenu");
		currentOptionsMenu = menu;
		
		// The menu is rebuilt from the resource on every call, so the price submenu is refilled
		// from the current price list.
		if(currentOptionsMenu != null)
		{
			currentOptionsMenu.clear();
			getMenuInflater().inflate(R.menu.orderdetailmenu, currentOptionsMenu);
		}
		
		SubMenu price = currentOptionsMenu.findItem(R.id.m_ordet_price).getSubMenu();
		price.clear();
		// Before the service connects dbPriceList is null and the price submenu stays empty. Each
		// entry carries the price record's id as its item id under the m_ordet_price group, and
		// onOptionsItemSelected looks that id up as a PRICEID.
		if(dbPriceList != null)
		{
			for (DbRecord row : dbPriceList.getRecords())
			{
				price.add(R.id.m_ordet_price, row.getId(),
						0, row.getName());
			}
		}

		MenuItem searchItem = currentOptionsMenu.findItem(R.id.action_search); // Get the MenuItem for the action item
		searchView = (SearchView) searchItem.getActionView();// Get the ActionView for that item

		// Search filters the adapter's rows in memory on every keystroke, with the text trimmed,
		// instead of re-querying. Input that arrives before the adapter exists is ignored, and
		// returning false leaves SearchView's default handling in place.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			public boolean onQueryTextSubmit(String query)
			{
				if (query != null && rec != null) rec.getFilter().filter(query.trim());
				return false;
			}

			public boolean onQueryTextChange(String newText)
			{

				if (newText != null && rec != null)
					rec.getFilter().filter(newText.trim());
				return false;
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
			// STOCK and BONUS return at once, while "show all" breaks out of the switch and also
			// passes through the price-group check and the superclass handler.
			case R.id.m_ordet_stock:
				sShowType = "STOCK"; 
				lDBProduct.setShowType(sShowType);
				setFilter();
				return true;
			
			case R.id.m_ordet_showall:
				sShowType = "NSI";
				lDBProduct.setShowType(sShowType);
				setFilter();
				break;
				
			case R.id.m_ordet_bonus:
				sShowType = "BONUS"; 
				lDBProduct.setShowType(sShowType);
				setFilter();
				return true;
		}
		
		if (item.getGroupId() == R.id.m_ordet_price)
		{
			Log.w("ITAP_DBG",  " menuID = " + String.valueOf(item.getItemId()));
			// If no price record has that id, findByObjectValue gives null and changePrice ignores
			// it.
			changePrice(dbPriceList.findByObjectValue("PRICEID", 
					Integer.valueOf(item.getItemId())));

		}
		
		super.onOptionsItemSelected(item);
		return true;
	}
	
	@Override
	public void onDismiss(DialogInterface _dlg)
	{
		// смена цены
		if (_dlg.getClass() == ChooseDialog.class)
		{
			ChooseDialog hdlg = (ChooseDialog) _dlg;
			if (hdlg.row != null)
			{
				iTypeView = 1;
				setFilter();
			}
		}
		hideKeyboard(null); // убить клаву тоже !!
	} 

	protected void changePrice(DbRecord curPrice)
	{
		// A null record is ignored, so the title, the price and the list all stay as they were.
		if (curPrice != null)
		{
			this.curPrice = curPrice;
			this.iCurrentPrice = (Integer) curPrice.getValue("PRICEID");

			setTitle(curPrice.getName());
			setFilter(); // цена изменилась - перестроили табличку !!!
		}
	}

	// расставим всё - цену, маски поиска и тд для работы !
	protected void setFilter()
	{
		// Builds the query parameters and reloads. SEARCH sends a_mask, every other mode sends
		// a_Group, the price falls back to 1 when none is set, and every mode except NSI adds
		// a_OrderId. Example: CHOOSE mode, group 5, price 3, order 12 gives {a_Group=5,
		// a_priceId=3, a_OrderId=12}.
		if (iMasterDetail == V_MASTER)
		{
			parm.clear(); // чистим вдруг было
			if (sShowType.equals("SEARCH"))
				parm.put("a_mask", sNameMask);
			else
				parm.put("a_Group", iCurrentGroupId);
			
			if (curPrice != null)
				parm.put("a_priceId", curPrice.getValue("PRICEID"));
			else
				parm.put("a_priceId", 1);
			
			if (!sShowType.equals("NSI"))
				parm.put("a_OrderId", orderId);
			lDBProduct.doSelect(parm); 
			
			// The first call after onServiceConnected creates the adapter over the model's records
			// and binds it to the list; later calls only hand it the new records.
			if(rec == null)
			{
				rec = new TemplateRecordAdapter(this, App.configuration.productionDetail, lDBProduct.getRecords());
				rec.setCustomViewRedraw(new CustomViewRedraw()
				{	
					@Override
					public View onDrawView(View v, ViewHolder holder, DbRecord rec)
					{
						return inventory_onDrawView(v, holder, rec);
					}
					
					@Override
					public View onDrawControl(View v, ViewHolder holder, DbRecord rec)
					{
						return null;
					}
				});
				rec.setTemplate(R.layout.orderitem);
				lvDetail.setAdapter(rec);
			}
			else 
			{
				rec.refreshData(lDBProduct.getRecords());
				rec.notifyDataSetChanged(); 
			} 
		}
	}

	// ввод количества + цены ...
	public void editQty()
	{
		// Needs currentItem and curPrice already set, as they are after an item tap once a price
		// has been chosen. The dialog offers only the prices that exist for this item: the current
		// price is preselected if present, otherwise the record with PRICEID -1, otherwise OK
		// stays disabled.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle((String) currentItem.getValue("VNAME"));

		LayoutInflater inflater = getLayoutInflater();
		final View dialoglayout = inflater.inflate(R.layout.editqty_dialog,
				(ViewGroup) findViewById(R.id.edq_layout));

		final EditText input = dialoglayout.findViewById(R.id.edq_qty);
		final EditText inputDefect = dialoglayout.findViewById(R.id.edq_qty_defect);
		Float qtyDefect = (Float) currentItem.getValue("NRESTDEFECT");
		// The defect quantity field is hidden when the item has no defect stock, either null or 0.
		if (qtyDefect == null || qtyDefect.equals(0f))
			inputDefect.setVisibility(View.GONE);
		final CheckBox cbx_pack = dialoglayout.findViewById(R.id.edq_pack);

		final Spinner priceSpinner = dialoglayout.findViewById(R.id.edq_pricelist);
		parm.clear();
		parm.put("a_Inventory", iCurrentItemId);
		List<DbRecord>  vd = dbPriceList.doSelect(parm, dbPriceList.sSqlPriceInventory, DbPriceList.SQL_SELECT_INVENTORY, false, false, 
				"PRICEID", "VSHOWNAME");

		ArrayAdapter<DbRecord> ads =
				new ArrayAdapter<DbRecord>(this, android.R.layout.simple_spinner_item, vd);

		// This local variable hides the adapter field of the same name; it comes from vd, so
		// indexOf below finds it.
		DbRecord rec =
		dbPriceList.findByObjectValue("PRICEID", curPrice.getValue("PRICEID"), vd);
		if (rec == null) // по умолчанию
			rec = dbPriceList.findByObjectValue("PRICEID", Integer.valueOf(-1), vd);


		ads.setDropDownViewResource(
		android.R.layout.simple_spinner_dropdown_item);
		priceSpinner.setAdapter(ads);

		input.setInputType(InputType.TYPE_CLASS_NUMBER	| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		inputDefect.setInputType(InputType.TYPE_CLASS_NUMBER	| InputType.TYPE_NUMBER_FLAG_DECIMAL);

		alert.setView(dialoglayout);

		final Button okButton = dialoglayout.findViewById(R.id.btnDialog_left);
		final Button cancelButton = dialoglayout.findViewById(R.id.btnDialog_right);

		// The dialog is shown before the button listeners are attached; they are set on views
		// inside the layout that is already shown.
		final AlertDialog d = alert.show();
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		okButton.setText(R.string.edit);
		okButton.setOnClickListener(v -> {
		// OK reads the selected price before the dialog closes, then passes the raw, unparsed
		// field text, the pack flag and that price to setQty.
		final DbRecord _price = (DbRecord) priceSpinner.getSelectedItem();
		hideKeyboard(input);

		if (d != null) d.dismiss();
		setQty(input.getText().toString(), inputDefect.getText().toString(), cbx_pack.isChecked(), _price);
		
		});

		cancelButton.setText(R.string.rollback);
		cancelButton.setOnClickListener((v) -> 
		{
			hideKeyboard(v);
			if (d != null) d.dismiss();
			hideKeyboard(lvDetail); 
		});
		
		// кнопка OK доступна только при ненулевой цене
		priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				Float price = (Float) ((DbRecord) adapterView.getSelectedItem()).getValue("PRICE");
				if ((price == null) || (price.equals(0.0f)))
				{
					okButton.setEnabled(false);
					input.setError(getString(R.string.err_select_price));
				}
				else 
				{
					okButton.setEnabled(true);
					input.setError(null);	
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});

		if (rec != null)
			priceSpinner.setSelection(vd.indexOf(rec));
		else {
			input.setError(getString(R.string.err_select_price));
			okButton.setEnabled(false);
		}		
		input.setFocusable(true);
		((InputMethodManager) (this.getSystemService(Context.INPUT_METHOD_SERVICE)))
						.toggleSoftInput(0, 0);
	}
	
	void setQty(String enterQty, String defectQty, boolean isPack, DbRecord _price){}

	public void listItemClick(AdapterView<?> parent, View view,
			int position, long id, boolean _isLong)
	{
		// чёто из списка
		if (iMasterDetail == V_MASTER)
		{
			currentPosition = position;
			currentItem = rec.getItem(position);
			
			sCurrentItemType = (String) currentItem.getValue("VTYPE");
			
			// A group row stores the group's NID, records the level and scrolls to the top after
			// the reload. A back row moves to PARENTID. Any other row opens the quantity dialog
			// and returns without reloading.
			if (sCurrentItemType.equals("GR"))
			{ // сохраняем уровеннь
				iCurrentGroupId = (Integer) currentItem.getValue("NID");
				iCurrentItemId = 0;
				
				prevLevel.add(new GroupLevel(iCurrentGroupId, "", currentPosition));
			}
			else 
				if (sCurrentItemType.equals("0B")) // если 0 либо предыдущая папка -
				{
					iCurrentGroupId = (Integer) currentItem.getValue("PARENTID");
					iCurrentItemId = 0;
				
				}
				else // если обычная тут строка - надо сейчас редактировать кол-во !!!!
				{
					iCurrentItemId = (Integer) currentItem.getValue("NID");
					editQty();
					return;
				}
			setFilter();
			if (sCurrentItemType.equals("GR"))
				lvDetail.setSelection(0);
				
		} // if master
		
	} //listItemClick

	
	public View inventory_onDrawView(View v, ViewHolder holder,
			DbRecord rec)
	{
		// The defect block shows when either the remaining defect quantity or the ordered defect
		// quantity is non-zero. The store block shows when the store rest or the bonus is
		// non-zero, or when HASSTOCK is 1; HASSTOCK must not be null. Example: rest 0, bonus null
		// and HASSTOCK 0 hide the store block.
		HashMap<Integer, View> udf = holder.getUserdrawView();
		View layDef = udf.get(R.id.ordI_layout_def);
		Float restDef = (Float) rec.getValue("NRESTDEFECT");
		Float odDefect = (Float) rec.getValue("OD_QTYDEFECT");
		if ((restDef == null || restDef.equals(0f)) && (odDefect == null || odDefect.equals(0f)))
			layDef.setVisibility(View.GONE);
		else
			layDef.setVisibility(View.VISIBLE);
		Float restStore = (Float) rec.getValue("NRESTSTORE");
		layDef = udf.get(R.id.ordI_layout_store);
		Float nBonus = (Float) rec.getValue("NBONUS");
		Integer hasStock = (Integer) rec.getValue("HASSTOCK");
		if ((restStore == null || restStore.equals(0f)) && 
			(nBonus == null || nBonus.equals(0f)) && !hasStock.equals(1))
			layDef.setVisibility(View.GONE);
		else
			layDef.setVisibility(View.VISIBLE);
		
		return v;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, 
			int position, long id)
	{
		final DbRecord row = rec.getItem(position);
		// Rows with NID 0 have no detail screen; returning true still consumes the tap.
		if (Integer.valueOf(0).equals(row.getValue("NID")))
			return true;
		
		// The NID is padded to nine digits, so 1234 becomes "000001234". Returning true stops the
		// short-tap handler from also firing.
		String articul = String.format("%09d", (Integer) row.getValue("NID")); 

		Intent intent = new Intent(this, InventoryDetail.class);
		intent.putExtra("invenId", articul);
		startActivity(intent);
	
		return true;
	}

	@Override
	public boolean parseField(View view, DbRecord rec, String fieldname)
	{
		// Returning true means this method has filled the view; false leaves the field to the
		// default binding. A failed cast here leaves nBonus null, which hides the bonus label.
		Float nBonus = null;
		try
		{
			nBonus = (Float) rec.getValue("NBONUS");
		}
		catch (Exception e)
		{
		}

		if (fieldname.equals("NBONUS"))
		{

			if ((nBonus != null) && (!nBonus.equals(0f)))
			{
				((TextView) view).setText(getString(R.string.lbl_bonus_text, nBonus));
				view.setVisibility(View.VISIBLE);
			}
			else 
			{
				((TextView) view).setText("");
				view.setVisibility(View.GONE);
			}
			return true;
		}
		
		if (fieldname.equals("VSTOCK"))
		{
			Integer hasStock = (Integer) rec.getValue("HASSTOCK");
			// HASSTOCK must not be null for any row that has a VSTOCK field.
			if (hasStock.equals(1))
			{
				((TextView)view).setText((String) rec.getValue("VSTOCK"));
				view.setVisibility(View.VISIBLE);
			}
			else
				view.setVisibility(View.GONE);
			
			return true;
		}
			
		
		Float nestore = (Float) rec.getValue("NRESTSTORE");
		if (fieldname.equals("NRESTSTORE_LBL"))
		{
			view.setVisibility(((nestore != null) && (!nestore.equals(0f))) ? View.VISIBLE : View.GONE);
			return true;
		}

		String vType = (String) rec.getValue("VTYPE");
		// Rest and price labels appear only on "IT" rows, so groups and back rows show just their
		// names.
		if (fieldname.equals("LBL_REST") || fieldname.equals("LBL_PRICE"))
		{
			view.setVisibility(vType.equals("IT") ? View.VISIBLE : View.GONE);
			return true;
			
		}
		if (fieldname.equals("VTYPE"))
		{
			final ImageView iv_icon = (ImageView)view;
			// Icons by row kind: a folder for groups, an arrow for the back row, a stock icon for
			// stock items, otherwise an info icon, hidden when VCODE is an empty string.
			if(rec.getValue("VTYPE").equals("GR"))
			{
				iv_icon.setImageResource(R.drawable.folder);
				iv_icon.setVisibility(View.VISIBLE);
			}
			else if(rec.getValue("VTYPE").equals("0B"))
			{
				iv_icon.setImageResource(R.drawable.previous);
				iv_icon.setVisibility(View.VISIBLE);
			}
			else if(DbProductsAndGroups.isStock(rec))
			{
				iv_icon.setImageResource(R.drawable.sack_percent);
				iv_icon.setVisibility(View.VISIBLE);
			}
			else
			{
				if("".equals(rec.getValue("VCODE")))
				{
					iv_icon.setImageResource(android.R.drawable.ic_dialog_info);
					iv_icon.setVisibility(View.GONE);//Отображаем вместо иконки - место
				}
				else
				{
					iv_icon.setImageResource(android.R.drawable.ic_menu_info_details);
					iv_icon.setVisibility(View.VISIBLE);//Отображаем иконку деталей
				}
			}
			return true;
		}
		
		return false;
	}

	@Override
	public String patternField(String _fieldname)
	{
		// А тут работа с паттернами для полей dbeditedit
		return "";
	}

}
