/*
 * Checks how lines of an order are added, changed and removed on the order detail screen, and how
 * the header tab saves. order() installs and syncs agent 17, inserts an empty order 9 for partner
 * 1001, opens it in CHOOSE mode and walks two catalogue levels down to the juices through
 * CatalogTest.open. enter() opens a product's quantity dialog as the latest alert, sets the price
 * position and quantity, confirms, and drains the looper so the total label is refreshed. Totals
 * are compared after replacing a decimal comma with a point, so the check works with either
 * decimal separator.
 */
package com.pelrerix.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderLinesTest {
    final Phone phone = new Phone();

    OrderDetailActivity order() {
        DbManagerService db = phone.installAndSync();
        // Notes '0&' is the packed form with payment digit 0 and empty text, the format RulesTest
        // checks for the header model.
        db.executeSQL("insert into operation (oper_id, oper_type, oper_date, partner_id, personnel_id, pay_type, nsum, nbonus, notes) values (9, 1, current date, 1001, 17, 0, 0, 0, '0&')");
        Intent intent = new Intent(phone.app, OrderDetailActivity.class)
                .putExtra("ORDERID", 9).putExtra("SHOWTYPE", "CHOOSE").putExtra("a_Price", 11);
        OrderDetailActivity screen = phone.start(OrderDetailActivity.class, intent);
        // Opens the two catalogue levels by name so that group's products are listed.
        CatalogTest.open(screen, "Напитки");
        CatalogTest.open(screen, "Соки");
        return screen;
    }

    static String total(OrderDetailActivity screen) {
        return ((TextView) screen.findViewById(R.id.ordDet_TotalSum)).getText().toString().trim();
    }

    /**
     * pricePosition selects a row in the dialog's price spinner; the same product has a different
     * unit price at each position.
     */
    void enter(OrderDetailActivity screen, String product, String qty, int pricePosition) {
        CatalogTest.open(screen, product);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) edit.findViewById(R.id.edq_pricelist)).setSelection(pricePosition);
        ((EditText) edit.findViewById(R.id.edq_qty)).setText(qty);
        // The left button confirms the line; idle lets the posted update refresh the total.
        edit.findViewById(R.id.btnDialog_left).performClick();
        phone.idle();
    }

    @Test
    public void quantitiesInsertUpdateAndDeleteLinesAndKeepTheTotal() {
        OrderDetailActivity screen = order();
        assertEquals("0.00", total(screen).replace(',', '.'));
        // Worked totals: 3 at position 0 give 165.00, 55 each; entering 2 at position 1 replaces
        // that line instead of adding one, giving 140.00 at 70 each; one orange juice at position
        // 0 adds 60, giving 200.00.
        enter(screen, "Сок яблочный 1л", "3", 0);
        assertEquals("165.00", total(screen).replace(',', '.'));
        enter(screen, "Сок яблочный 1л", "2", 1);
        assertEquals("140.00", total(screen).replace(',', '.'));
        enter(screen, "Сок апельсиновый 1л", "1", 0);
        // The order view lists only ordered lines, two here; the apple line keeps quantity 2,
        // price 70 and price id 13 from its second entry.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.m_ordet_order));
        assertEquals(2, screen.rec.getCount());
        assertEquals("200.00", total(screen).replace(',', '.'));
        DbRecord apple = screen.lDBProduct.findByStringVal("VNAME", "Сок яблочный");
        assertEquals(2f, apple.getValue("OD_QTY"));
        assertEquals(70f, apple.getValue("OD_PRICE"));
        assertEquals(13, apple.getValue("OD_PRICE_ID"));

        // Opening an ordered product again and confirming without typing a quantity is expected to
        // remove its line, leaving one line and 140.00.
        CatalogTest.open(screen, "Сок апельсиновый 1л");
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        edit.findViewById(R.id.btnDialog_left).performClick();
        phone.idle();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.m_ordet_order));
        assertEquals(1, screen.rec.getCount());
        assertEquals("140.00", total(screen).replace(',', '.'));
    }

    @Test
    public void aProductWithoutPriceCannotBeOrdered() {
        OrderDetailActivity screen = order();
        CatalogTest.open(screen, "Сок яблочный 1л");
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(edit.findViewById(R.id.btnDialog_left).isEnabled());
        ((Spinner) edit.findViewById(R.id.edq_pricelist)).setSelection(2);
        phone.idle();
        assertFalse(edit.findViewById(R.id.btnDialog_left).isEnabled());
    }

    @Test
    public void orderIsDeletedOnlyFromTheOrderViewAfterConfirmation() {
        OrderDetailActivity screen = order();
        enter(screen, "Сок яблочный 1л", "3", 0);
        // In the catalogue view delete-all does nothing; only from the order view does it ask, and
        // the positive answer closes the screen and leaves no matching operations for the partner.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.m_ordet_delall));
        assertFalse(screen.isFinishing());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.m_ordet_order));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.m_ordet_delall));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle();
        assertTrue(screen.isFinishing());
        assertEquals(0, CustomerTestSupport.operations(phone, 1001, 3).size());
    }

    @Test
    public void headerTabShowsTheTotalAndSavesWithTheBonusRule() {
        OrderDetailActivity screen = order();
        enter(screen, "Сок яблочный 1л", "2", 0);
        ((BottomNavigationView) screen.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_notifications);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_sendmail).getVisibility());
        assertEquals("110.00", ((EditText) screen.findViewById(R.id.ordHead_etPaySum)).getText().toString().trim().replace(',', '.'));
        EditText bonus = screen.findViewById(R.id.ordHead_etBonus);
        // A bonus of 999 is refused: the field is reset to 150.00 and the screen stays open. A
        // bonus of 20 is accepted, closes the screen and is stored as NBONUS on the partner's type
        // 1 operation.
        bonus.setText("999");
        screen.findViewById(R.id.ordHead_btOk).performClick();
        assertEquals("150.00", bonus.getText().toString());
        assertFalse(screen.isFinishing());
        bonus.setText("20");
        screen.findViewById(R.id.ordHead_btOk).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(20f, CustomerTestSupport.operations(phone, 1001, 1).get(0).getValue("NBONUS"));
        ((BottomNavigationView) screen.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.producMainLayout).getVisibility());
    }
}
