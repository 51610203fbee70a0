/*
 * Loads products and product groups for a document, choosing the select query from Android string
 * resources by a display mode and keeping fixed insert, update and delete queries for order lines.
 * The mode in sShowType and the document id in OrderId are shared state that setParameter reads
 * later to decide which named parameters to bind for each operation code. updateRecord turns a
 * row's stored id and quantities into an insert, update or delete, and getChildGroup fills and
 * caches a group's sub-groups on first use.
 */
package com.pelrerix.aps.model;

import android.content.Context;

import com.welredex.ultralitejni12.PreparedStatement;
import com.welredex.ultralitejni12.ULjException;
import com.pelrerix.aps.R;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbObject;
import com.pelrerix.dbmg.asa.DbRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DbProductsAndGroups extends DbObject {

	// Операции для обработки данных. Кастомные операции
	public static final int SQL_DELETE_ALL = 4001;
	/**
	 * Custom sqlType codes passed to setParameter, next to the plain codes SQL_SELECT, SQL_INSERT,
	 * SQL_UPDATE and SQL_DELETE.
	 */
	public static final int SQL_SELECT_TOTALSUM = 1001;
	/**
	 * Used only by getChildGroup; setParameter has no case for it, so it falls to default and
	 * binds nothing there.
	 */
	public static final int SQL_SELECT_CHILD = 1005;
	public static final int SQL_SELECT_FINDDISCOUNT = 1002;
	public static final int SQL_SELECT_INVENTORY_PRICE = 1004;

	// Режимы выборки.
	public static final String MODE_CHOOSE = "CHOOSE";
	public static final String MODE_SEARCH = "SEARCH";
	public static final String MODE_NSI = "NSI";
	public static final String MODE_VIEW = "VIEW";
	public static final String MODE_BONUS = "BONUS";
	public static final String MODE_STOCK = "STOCK";

	public String sSqlGroupChild; // Запрос на выборку.
	public String sSqlSelectWithPrice; // Запрос на выборку товаров с ценами и разделениея на группы
	public String sSqlSelectFindDiscount; // Запрос на нахождение суммы бонуса
	public String sSqlSelectBonus; // Запрос на выборку товаров с учетом бонуса
	public String sSqlSelectStock; // Запрос на вывод товаров по акции
	public String sSqHeadDelete;
	public String sSqOrderDelete;
	public String sSqlSelectTotalSum;
	/**
	 * Read by setParameter for insert, update, delete and delete-all, so it must be set before any
	 * of those run; a null value fails at intValue.
	 */
	public Integer OrderId; // Параметр номера документа для обращения к базе данных
	/**
	 * Also decides which parameters setParameter binds: MODE_VIEW skips the group and MODE_NSI
	 * skips the order id.
	 */
	public String sShowType; // Режим отбоработки документа. ( MODE_NSI - справочник, MODE_VIEW просмотр документа MODE_SEARCH поиск товара )

	/************************************************************
	 * Конструктор. Задает запрос на обращение к базе,
	 * устанавливает режим выборки.
	 **********************************************************/
	public DbProductsAndGroups(Context _context, DbManagerService _db, String _showtype) {
		super(_db, "NID", "VNAME"); // Поле идентификатора и наименования по которому можно искать.
		// Выбираем режим. Ставим запрос выборки.
		sShowType = _showtype;

		// Only the select query depends on the mode here; SEARCH, BONUS, STOCK and CHOOSE all fall
		// to db_order_select, while setShowType gives SEARCH, BONUS and STOCK their own queries
		// and has no GROUP branch.
		if (sShowType.equals(MODE_NSI))
			sSqlSelect = _context.getResources().getString(R.string.db_groupproduct_select_pricelist);
		else if (sShowType.equals(MODE_VIEW))
			sSqlSelect = _context.getResources().getString(R.string.db_order_select_inorder);
		else if (sShowType.equals("GROUP"))
			sSqlSelect = _context.getResources().getString(R.string.db_select_group);
		else
			sSqlSelect = _context.getResources().getString(R.string.db_order_select);
		sSqlInsert = _context.getResources().getString(R.string.db_order_insert);
		sSqlUpdate = _context.getResources().getString(R.string.db_order_update);
		sSqlDelete = _context.getResources().getString(R.string.db_order_delete);

		sSqHeadDelete = _context.getResources().getString(R.string.db_oper_delete); // запрос на удаление из шапки документа
		sSqOrderDelete = _context.getResources().getString(R.string.db_oper_delete_detail); // запрос на удаление из тела документа

		sSqlSelectTotalSum = _context.getResources().getString(R.string.db_order_totalsum); // запрос на полечение суммы документа

		sSqlGroupChild = _context.getResources().getString(R.string.db_select_childgroup);
		// Same resource as the MODE_NSI select query.
		sSqlSelectWithPrice = _context.getResources().getString(R.string.db_groupproduct_select_pricelist);
		sSqlSelectFindDiscount = _context.getResources().getString(R.string.db_order_finddiscount);
		sSqlSelectBonus = _context.getResources().getString(R.string.db_inventory_bonus);
		sSqlSelectStock = _context.getResources().getString(R.string.db_inventory_stock);

		// Display patterns keyed by column: quantities and rests use "###", prices use "##0.00".
		hmPattern.put("OD_QTY", "###");
		hmPattern.put("OD_QTYDEFECT", "###");
		hmPattern.put("OD_PRICE", "##0.00");
		hmPattern.put("PRICEDEFECT", "##0.00");
		hmPattern.put("REST", "###");
		hmPattern.put("NRESTDEFECT", "###");

	}

	/**********************************************************
	 * Обрабатывает флаг определения акционности.
	 **********************************************************/
	public static boolean isStock(DbRecord rec) {
		// A missing or empty VSTOCK flag means no promotion, whatever the dates say.
		String isStock = (String) rec.getValue("VSTOCK");
		if (isStock == null || isStock.isEmpty())
			return false;

		// Bounds start open: no start date means from the epoch, and no end date means
		// Long.MAX_VALUE, so no limit.
		long lS = 0;
		long lT = Long.MAX_VALUE;

		// A value of another type throws ClassCastException, which is swallowed and leaves that
		// bound open.
		try {
			Date start = (Date) rec.getValue("DSTOCK_FROM");
			if (start != null)
				lS = start.getTime();
		} catch (Exception e) {

		}

		try {
			Date till = (Date) rec.getValue("DSTOCK_TILL");
			if (till != null)
				lT = till.getTime();
		} catch (Exception e) {

		}

		Date d = new Date();
		long lCD = d.getTime();

		// Both ends are inclusive; e.g. DSTOCK_FROM null and DSTOCK_TILL yesterday give lS = 0 and
		// an lT before now, so the result is false.
		return lCD >= lS && lCD <= lT;

	}

	/************************************************************
	 * Переключение режима отображения. Вход: режим отображения.
	 **********************************************************/
	public void setShowType(String _sShowType) {
		sShowType = _sShowType;

		// Only sSqlSelect changes; the new mode also changes which parameters setParameter binds
		// on the next select.
		if (sShowType.equals(MODE_NSI))
			sSqlSelect = db.getApplicationContext().getResources().getString(R.string.db_groupproduct_select_pricelist);
		else if (sShowType.equals(MODE_VIEW))
			sSqlSelect = db.getApplicationContext().getResources().getString(R.string.db_order_select_inorder);
		else if (sShowType.equals(MODE_SEARCH))
			sSqlSelect = db.getApplicationContext().getResources().getString(R.string.db_order_select_search);
		else if (sShowType.equals(MODE_BONUS))
			sSqlSelect = db.getApplicationContext().getResources().getString(R.string.db_inventory_bonus);
		else if (sShowType.equals(MODE_STOCK))
			sSqlSelect = db.getApplicationContext().getResources().getString(R.string.db_inventory_stock);
		else
			sSqlSelect = db.getApplicationContext().getResources().getString(R.string.db_order_select);
	}

	/************************************************************
	 * Собирает дочерние группы
	 **********************************************************/
	public ArrayList<DbRecord> getChildGroup(DbRecord record) {

		// The query runs only while the cached child list is empty, so a group with no children is
		// queried again on every call.
		if (record.getChildList().size() == 0) {
			Map<String, Object> param = new HashMap<String, Object>();
			// The parent group's NGROUP value is what gets passed as a_Group.
			param.put("a_Group", record.getValue("NGROUP"));
			record.setChildList(doSelect(param, sSqlGroupChild, SQL_SELECT_CHILD, false, false, "NGROUP", "VNAME"));
		}

		return record.getChildList();
	}

	/************************************************************
	 * Установка параметров
	 **********************************************************/
	@Override
	protected boolean setParameter(PreparedStatement ps, int sqlType, ArrayList<Object> _param, DbRecord _record) {
		// Only ULjException is caught; the casts assume _param holds Integer values (a String for
		// the discount group) and _record holds Integer ids and Float amounts.
		try {
			switch (sqlType) {
			// ------- Обработка списка заказов, покупок ---------

			// Параметры выборки.
			case SQL_SELECT_TOTALSUM:
				// The total needs the document id at _param index 0, except in MODE_NSI, where
				// nothing is bound.
				if (!sShowType.equals(MODE_NSI))
					ps.set("a_docid", ((Integer) _param.get(0)).intValue());
				break;

			case SQL_SELECT_FINDDISCOUNT:
				if (!sShowType.equals(MODE_NSI)) {
					// Here the group goes in as a String, with the order id at index 1 as an
					// Integer.
					ps.set("a_Group", (String) _param.get(0));
					ps.set("a_OrderId", ((Integer) _param.get(1)).intValue());
				}
				break;

			case SQL_DELETE_ALL:
				// Deletes by document id alone, taken from OrderId rather than from _param.
				ps.set("a_oper_id", OrderId.intValue()); // Удаление
				break;

			// Выборка списка товаров
			case SQL_SELECT:
				// _param index 0 is the group id and index 1 the order id; e.g. MODE_VIEW sets
				// only a_OrderId, MODE_NSI only a_Group, and any other mode both.
				if (!sShowType.equals(MODE_VIEW)) {
					ps.set("a_Group", ((Integer) _param.get(0)).intValue());
				}

				if (!sShowType.equals(MODE_NSI)) {
					ps.set("a_OrderId", ((Integer) _param.get(1)).intValue());
				}
				break;

			// Параметры добавления, обновления, удаления заказа.

			// Добавление
			case SQL_INSERT:
				// Insert and update bind the same seven values: OrderId, the goods NID, both
				// quantities, both prices and the price id.
				ps.set("a_oper_id", OrderId.intValue());
				ps.set("a_goods_id", ((Integer) _record.getValue("NID")).intValue());
				ps.set("a_qty", ((Float) _record.getValue("OD_QTY")).floatValue());
				ps.set("a_qtydefect", ((Float) _record.getValue("OD_QTYDEFECT")).floatValue());
				ps.set("a_price", ((Float) _record.getValue("OD_PRICE")).floatValue());
				ps.set("a_pricedefect", ((Float) _record.getValue("OD_PRICEDEFECT")).floatValue());
				ps.set("a_price_id", ((Integer) _record.getValue("OD_PRICE_ID")).intValue());

				break;

			// Обновление
			case SQL_UPDATE:
				ps.set("a_oper_id", OrderId.intValue());
				ps.set("a_goods_id", ((Integer) _record.getValue("NID")).intValue());
				ps.set("a_qty", ((Float) _record.getValue("OD_QTY")).floatValue());
				ps.set("a_qtydefect", ((Float) _record.getValue("OD_QTYDEFECT")).floatValue());
				ps.set("a_price", ((Float) _record.getValue("OD_PRICE")).floatValue());
				ps.set("a_pricedefect", ((Float) _record.getValue("OD_PRICEDEFECT")).floatValue());
				ps.set("a_price_id", ((Integer) _record.getValue("OD_PRICE_ID")).intValue());

				break;

			// Удаление конкретной товарной позиции.
			case SQL_DELETE:
				// A single line is identified by goods id together with document id.
				ps.set("a_goods_id", ((Integer) _record.getValue("NID")).intValue());
				ps.set("a_oper_id", OrderId.intValue());
				break;

			// Новые параметры
			case SQL_SELECT_INVENTORY_PRICE:
				// Index 1 is bound as the integer a_price; in MODE_VIEW neither value is set.
				if (!sShowType.equals(MODE_VIEW)) {
					ps.set("a_Group", ((Integer) _param.get(0)).intValue());
					ps.set("a_price", ((Integer) _param.get(1)).intValue());
				}
				break;

			default:
				break;
			}
		} catch (ULjException e1) {
			db.sqlError(e1);

		}
		db.sqlError(null);
		// Returns true in every case.
		return true;

	}

	/************************************************************
	 * Метод для обработки значений выбранных записей
	 **********************************************************/
	@Override
	protected void postSelect(DbRecord _curRow, ArrayList<DbRecord> _records) {
	}

	/************************************************************
	 * Сохраняет изменения позиции документа: добавление,
	 * обновление или удаление.
	 **********************************************************/
	@Override
	public int updateRecord(int position) {
		// position indexes getRecords(); an out-of-range value throws before any SQL runs.
		DbRecord _curRow = getRecords().get(position);
		String action = "";
		try {
			Float fOldQty = (Float) _curRow.getValue("OD_QTY");
			Float fOldDef = (Float) _curRow.getValue("OD_QTYDEFECT");
			// A null or zero ORD_GOODS_ID means the line is not yet stored in the document.
			Integer itemId = (Integer) _curRow.getValue("ORD_GOODS_ID");
			if (itemId == null || itemId.equals(0)) {
				// A new line with no quantity and no defect quantity is not written; e.g. OD_QTY 0
				// and OD_QTYDEFECT null return 0 without any SQL.
				if ((fOldQty == null || fOldQty.equals(0f)) && (fOldDef == null || fOldDef.equals(0f)))
					return 0;
				action = "INSERT";
			} else {
				// A stored line whose quantities are both cleared is deleted, otherwise it is
				// updated.
				if ((fOldQty == null || fOldQty.equals(0f)) && (fOldDef == null || fOldDef.equals(0f)))
					action = "DELETE";
				else
					action = "UPDATE";
			}
		} catch (NullPointerException e) {
			// A NullPointerException while reading the row is treated as a new line.
			action = "INSERT";
		} catch (Exception e) {
			// Any other exception leaves the action empty, which ends in the update branch below.
			action = "";
		}

		if (action.equals("INSERT")) {
			doSql(null, sSqlInsert, SQL_INSERT, true, _curRow);
			// Copying NID into ORD_GOODS_ID marks the line as stored; e.g. insert with OD_QTY 3,
			// then set both quantities to 0, and the next save takes DELETE and resets
			// ORD_GOODS_ID to null.
			_curRow.setValue("ORD_GOODS_ID", _curRow.getValue("NID"));
		} else if (action.equals("DELETE")) {
			doSql(null, sSqlDelete, SQL_DELETE, false, _curRow);
			_curRow.setValue("ORD_GOODS_ID", null);
		} else
			doSql(null, sSqlUpdate, SQL_UPDATE, false, _curRow);

		// The result is 0 on every path.
		return 0;
	}
}
