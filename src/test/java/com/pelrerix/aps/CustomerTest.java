/*
 * Robolectric tests of the customer list and the flows started from it. They cover debt and bonus
 * icons, today's documents, search, saving a GPS fix, creating an order header, opening and
 * editing documents, entering payments and mailing a price list. Each test begins with
 * customers(), which syncs the database and waits until the debt map holds three entries, since
 * row debts and icons are read from it. Results are checked by querying the tables afterwards
 * through the model classes and CustomerTestSupport.
 */
package com.pelrerix.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrerix.aps.model.DbCustomer;
import com.pelrerix.aps.model.DbDocHeader;
import com.pelrerix.aps.repository.RepoCustomer1c_;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbRecord;
import com.pelrerix.util.ChooseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
    final Phone phone = new Phone();

    /**
     * Returns only after the debt map has one entry per seeded customer; asserting earlier could
     * race the asynchronous debt load.
     */
    NsiCustomerActivity customers() {
        phone.installAndSync();
        NsiCustomerActivity screen = phone.start(NsiCustomerActivity.class, new Intent(phone.app, NsiCustomerActivity.class));
        phone.waitFor(() -> RepoCustomer1c_.getInstance_(phone.app).getMapDebt().size() == 3);
        return screen;
    }

    /**
     * CUST_ID is compared by equals with an autoboxed Integer, so a row matches only when the
     * stored value is an Integer.
     */
    static int position(NsiCustomerActivity screen, int custId) {
        for (int i = 0; i < screen.rec.getCount(); i++) if (screen.rec.getItem(i).getValue("CUST_ID").equals(custId)) return i;
        throw new AssertionError("no customer " + custId);
    }

    /**
     * A long press makes the customer current; the menu actions that follow act on it.
     */
    static void select(NsiCustomerActivity screen, int custId) {
        ListView list = screen.findViewById(R.id.nsicust_lvCustomer);
        screen.onItemLongClick(list, null, position(screen, custId), 0);
    }

    /**
     * types works as a bit mask on oper_type. Passing 1 gets orders, 2 gets payments, and 3 gets
     * both.
     */
    List<DbRecord> operations(int custId, int types) {
        return CustomerTestSupport.operations(phone, custId, types);
    }

    @Test
    public void customerListShowsDebtIconsTodaysDocumentsAndStoresTheLocation() {
        NsiCustomerActivity screen = customers();
        // Two payments of 300 and 200 are added for 1001 today; the list still holds three
        // customers.
        phone.db().executeSQL("insert into operation (oper_type, oper_date, partner_id, nsum) values (2, current date, 1001, 300)");
        phone.db().executeSQL("insert into operation (oper_type, oper_date, partner_id, nsum) values (2, current date, 1001, 200)");
        assertEquals(3, screen.rec.getCount());
        ListView list = screen.findViewById(R.id.nsicust_lvCustomer);
        View row = list.getChildAt(position(screen, 1001));
        assertEquals("600.00", ((TextView) row.findViewById(R.id.NsiCustRec_debt)).getText().toString());
        // The bonus icon shows for 1001 and stays hidden for 1002.
        assertEquals(View.VISIBLE, row.findViewById(R.id.cust_img_bonus).getVisibility());
        assertEquals(View.GONE, list.getChildAt(position(screen, 1002)).findViewById(R.id.cust_img_bonus).getVisibility());

        // Tapping add-order expands the row's control area with today's summary: two payment
        // documents for 500, the 300 plus the 200 just inserted.
        row.findViewById(R.id.tvcAddOrder).performClick();
        phone.idle();
        row = list.getChildAt(position(screen, 1001));
        assertEquals(View.VISIBLE, row.findViewById(R.id.controlLayout).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.tvCustInfo1)).getText().toString().startsWith("ПКО к-во док : 2 на сумму : 500"));

        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("петр", false);
        // Search filtering is asynchronous, so counts are awaited: one match, then all three on an
        // empty query.
        phone.waitFor(() -> screen.rec.getCount() == 1);
        search.setQuery("", false);
        phone.waitFor(() -> screen.rec.getCount() == 3);

        LocationManager lm = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
        // Enabling GPS makes ItapLocationProvider request from it. Confirming the dialog starts
        // the single update, and simulateLocation delivers the fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        list.getChildAt(position(screen, 1003)).findViewById(R.id.ivGps).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.9375);
        here.setLongitude(30.3086);
        shadowOf(lm).simulateLocation(here);
        phone.idle();
        DbRecord stored = new DbCustomer(phone.app, phone.db()).findByObjectValue("CUST_ID", 1003,
                new DbCustomer(phone.app, phone.db()).doSelect(null));
        // The stored values are floats, so they are compared with a 0.0001 tolerance.
        assertEquals(59.9375f, (Float) stored.getValue("LATITUDE"), 0.0001f);
        assertEquals(30.3086f, (Float) stored.getValue("LONGITUDE"), 0.0001f);
    }

    @Test
    public void newOrderClampsTooBigBonusThenSavesAndOpensTheLines() {
        NsiCustomerActivity screen = customers();
        ListView list = screen.findViewById(R.id.nsicust_lvCustomer);
        // A plain click on a customer opens the order header dialog, which shows a bonus allowance
        // of 150.00 for 1001.
        list.performItemClick(null, position(screen, 1001), 0);
        Dialog header = ShadowDialog.getLatestDialog();
        assertTrue(header instanceof OrderHeaderDlg);
        assertEquals("150.00", ((TextView) header.findViewById(R.id.ordHead_tvBonusAllow)).getText().toString());
        EditText bonus = header.findViewById(R.id.ordHead_etBonus);
        // A bonus of 500 is over the allowance. OK keeps the dialog open, clamps the field to
        // 150.00, and no document of either type is stored.
        bonus.setText("500");
        header.findViewById(R.id.ordHead_btOk).performClick();
        assertTrue(header.isShowing());
        assertEquals("150.00", bonus.getText().toString());
        assertTrue(operations(1001, 3).isEmpty());

        // A valid bonus of 100 with notes closes the dialog and saves one order. Its id 17000001
        // is the first key in agent 17's range, and NOTES holds "0&" followed by the typed text.
        bonus.setText("100");
        ((EditText) header.findViewById(R.id.ordHead_etNotes)).setText("к обеду");
        header.findViewById(R.id.ordHead_btOk).performClick();
        phone.idle();
        assertFalse(header.isShowing());
        List<DbRecord> saved = operations(1001, 1);
        assertEquals(1, saved.size());
        assertEquals(17000001, saved.get(0).getId());
        assertEquals(100f, saved.get(0).getValue("NBONUS"));
        assertEquals("0&к обеду", saved.get(0).getValue("NOTES"));
        // The saved order opens its lines screen, carrying the order id and price list 11.
        Intent lines = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), lines.getComponent().getClassName());
        assertEquals(17000001, lines.getIntExtra("ORDERID", 0));
        assertEquals(11, lines.getIntExtra("a_Price", 0));
    }

    @Test
    public void openAndEditListTheCustomersDocuments() {
        NsiCustomerActivity screen = customers();
        DbManagerService db = phone.db();
        // Order 7 and payment 8 are inserted for 1002. Open then lists only the order, while
        // header edit lists both.
        db.executeSQL("insert into operation (oper_id, oper_type, oper_date, partner_id, nsum, nbonus, pay_type, notes) values (7, 1, current date, 1002, 0, 0, 0, '0&')");
        db.executeSQL("insert into operation (oper_id, oper_type, oper_date, partner_id, nsum) values (8, 2, current date, 1002, 40)");
        select(screen, 1002);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.m_nsicust_open));
        ChooseDialog choose = (ChooseDialog) ShadowDialog.getLatestDialog();
        ListView docs = choose.findViewById(R.id.cmn_listDialog);
        assertEquals(1, docs.getAdapter().getCount());
        docs.performItemClick(null, 0, 0);
        phone.idle();
        assertEquals(7, shadowOf(screen).getNextStartedActivity().getIntExtra("ORDERID", 0));

        select(screen, 1002);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.m_nsicust_headedit));
        choose = (ChooseDialog) ShadowDialog.getLatestDialog();
        docs = choose.findViewById(R.id.cmn_listDialog);
        assertEquals(2, docs.getAdapter().getCount());
        docs.performItemClick(null, 0, 0);
        phone.idle();
        Dialog header = ShadowDialog.getLatestDialog();
        assertTrue(header instanceof OrderHeaderDlg);
        // Editing the header of order 7 reopens the dialog with the partner field disabled, so the
        // customer cannot be changed.
        assertEquals(7, ((OrderHeaderDlg) header).orderId);
        assertFalse(header.findViewById(R.id.ordhead_partner).isEnabled());

        select(screen, 1002);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.m_nsicust_headedit));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.cmn_listDialog)).performItemClick(null, 1, 0);
        phone.idle();
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomerPaymentActivity_.class.getName(), payment.getComponent().getClassName());
        assertEquals(8, payment.getIntExtra("id", 0));
        assertEquals(1, payment.getIntExtra("action", -1));
    }

    @Test
    public void paymentNeedsSumAndCustomerAndIsStoredAsTypeTwo() {
        NsiCustomerActivity screen = customers();
        select(screen, 1003);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.m_nsicust_add_payment));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        CustomerPaymentActivity_ pay = phone.start(CustomerPaymentActivity_.class, intent);
        assertEquals("Магазин Лето", ((TextView) pay.findViewById(R.id.pay_customer)).getText().toString());
        // Save with an empty sum sets an error and keeps the screen open.
        assertTrue(shadowOf(pay).clickMenuItem(R.id.m_pay_save));
        assertNotNull(((EditText) pay.findViewById(R.id.pay_sum)).getError());
        assertFalse(pay.isFinishing());
        ((EditText) pay.findViewById(R.id.pay_sum)).setText(".");
        ((EditText) pay.findViewById(R.id.pay_sum)).setError(null);
        assertTrue(shadowOf(pay).clickMenuItem(R.id.m_pay_save));
        assertNotNull(((EditText) pay.findViewById(R.id.pay_sum)).getError());
        assertFalse(pay.isFinishing());
        ((EditText) pay.findViewById(R.id.pay_sum)).setText("250.5");
        shadowOf(pay).clickMenuItem(R.id.m_pay_save);
        assertTrue(pay.isFinishing());
        List<DbRecord> saved = operations(1003, 2);
        assertEquals(1, saved.size());
        assertEquals(250.5f, saved.get(0).getValue("NSUM"));

        // Action 1 with the stored id loads the payment back, with its sum shown as "250.5".
        Intent edit = new Intent(phone.app, CustomerPaymentActivity_.class).putExtra("action", 1).putExtra("id", saved.get(0).getId());
        CustomerPaymentActivity_ again = phone.start(CustomerPaymentActivity_.class, edit);
        assertEquals("250.5", ((EditText) again.findViewById(R.id.pay_sum)).getText().toString());

        // A payment screen started with no customer refuses to save even a valid sum, and marks
        // the customer field instead.
        CustomerPaymentActivity_ anyone = phone.start(CustomerPaymentActivity_.class, new Intent(phone.app, CustomerPaymentActivity_.class));
        ((EditText) anyone.findViewById(R.id.pay_sum)).setText("10");
        shadowOf(anyone).clickMenuItem(R.id.m_pay_save);
        assertNotNull(((EditText) anyone.findViewById(R.id.pay_customer)).getError());
        assertFalse(anyone.isFinishing());
    }

    @Test
    public void priceListMailGoesToTheServiceAndSavesTheNewAddress() throws Exception {
        NsiCustomerActivity screen = customers();
        select(screen, 1001);
        // The mail panel shows four price lists and is prefilled with the customer's stored
        // contact address.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.m_nsicust_sendmail));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_sendmail).getVisibility());
        assertEquals(4, ((android.widget.Spinner) screen.findViewById(R.id.csp_price)).getAdapter().getCount());
        EditText email = screen.findViewById(R.id.ed_email);
        assertEquals("romashka@mail.example", email.getText().toString());
        email.setText("buyer@shop.example");
        android.widget.ExpandableListView groups = screen.findViewById(R.id.lv_select_group);
        View first = groups.getExpandableListAdapter().getGroupView(0, false, null, groups);
        // Ticking the first group and sending hides the panel. A toast follows once the send
        // completes, naming price list 11 and the new address.
        first.findViewById(R.id.sm_row_cbSelect).performClick();
        screen.findViewById(R.id.bt_sendMail).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.fl_sendmail).getVisibility());
        phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Прайс-лист"));
        assertEquals("Прайс-лист 11 отправлен на buyer@shop.example", ShadowToast.getTextOfLatestToast());
        String outbox = new String(Files.readAllBytes(Paths.get("target/stand-in/outbox.tsv")), "UTF-8");
        // The line written to the outbox file carries the address, customer 1001, price list 11
        // and a group list beginning with group 1.
        assertTrue(outbox.contains("email=buyer@shop.example\tcustid=1001\tpriceid=11\tgrouplist=1,"));
        DbCustomer stored = new DbCustomer(phone.app, phone.db());
        HashMap<String, Object> p = new HashMap<>();
        p.put("a_cust_id", 1001);
        // The new address replaces the customer's CONTACT in the database.
        assertEquals("buyer@shop.example", stored.doSelect(p, stored.sSqlDescription, 0, false, false, "CUST_ID", "CUST_NAME").get(0).getValue("CONTACT"));

        select(screen, 1001);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.m_nsicust_sendmail));
        // Back while the panel is open returns to the main layout instead of finishing the
        // activity.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nsicust_mainlayout).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
