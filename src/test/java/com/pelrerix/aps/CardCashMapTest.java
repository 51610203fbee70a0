/*
 * Robolectric tests that drive three screens on seeded data and check what they show and store.
 * The customer card is reached from the customer list. The cash counter sums banknotes against the
 * day's payments and costs and writes its totals back to the database. The customer map is fed
 * only by intent extras. Each test builds its own Phone and, where data is needed, syncs the
 * database through it before starting screens.
 */
package com.pelrerix.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrerix.aps.model.DbCashCosts;
import com.pelrerix.aps.model.DbCashCounter;
import com.pelrerix.aps.screen.customerdebt.CustomerDebtActivity_;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardCashMapTest {
    final Phone phone = new Phone();

    /**
     * Trims the text and turns a decimal comma into a point, so asserts hold whichever separator
     * the formatting used; for example "120,00" becomes "120.00".
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim().replace(',', '.');
    }

    @Test
    public void customerCardShowsDescriptionDebtAndThe1cDocuments() {
        phone.installAndSync();
        NsiCustomerActivity list = phone.start(NsiCustomerActivity.class, new Intent(phone.app, NsiCustomerActivity.class));
        // A long press makes customer 1001 current, so the view menu item then starts the card for
        // it.
        CustomerTest.select(list, 1001);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.m_nsicust_view));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomerDebtActivity_.class.getName(), intent.getComponent().getClassName());
        CustomerDebtActivity_ card = phone.start(CustomerDebtActivity_.class, intent);
        // The debt label is filled asynchronously, so the test polls until it has text before
        // comparing.
        phone.waitFor(() -> text(card, R.id.tvCustDebt).length() > 0);
        assertEquals(card.getString(R.string.lbl_debt, 600f), ((TextView) card.findViewById(R.id.tvCustDebt)).getText().toString());
        assertEquals("ООО Ромашка", text(card, R.id.tvCustName));
        RecyclerView rows = card.findViewById(R.id.listinfo);
        // The description tab shows five rows for this customer.
        assertEquals(5, rows.getAdapter().getItemCount());

        ((BottomNavigationView) card.findViewById(R.id.navig)).setSelectedItemId(R.id.navigation_debt);
        // Switching to the debt tab replaces the rows. The three rows are one heading row at
        // position 0, whose name column holds the doc-name label, plus two documents.
        phone.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        phone.idle();
        View head = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(card.getString(R.string.lbl_head_docname), ((TextView) head.findViewById(R.id.repct_name)).getText().toString());
        View first = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("РН-0001", ((TextView) first.findViewById(R.id.repct_name)).getText().toString());
        assertEquals("01.12", ((TextView) first.findViewById(R.id.repct_date)).getText().toString());
        // The call-schedule control is hidden on the debt tab and shown again when the description
        // tab returns.
        assertEquals(View.GONE, card.findViewById(R.id.ucCallSch).getVisibility());

        ((BottomNavigationView) card.findViewById(R.id.navig)).setSelectedItemId(R.id.navigation_description);
        phone.idle();
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, card.findViewById(R.id.ucCallSch).getVisibility());
    }

    @Test
    public void cashCounterSumsBanknotesPaymentsAndCostsAndStoresThem() {
        DbManagerService db = phone.installAndSync();
        // Adds a payment (type 2) of 120 dated today for customer 1001, which the counter shows as
        // collected cash.
        db.executeSQL("insert into operation (oper_type, oper_date, partner_id, nsum) values (2, current date, 1001, 120)");
        ActivityController<CashCounterActivity_> screen = Robolectric.buildActivity(CashCounterActivity_.class,
                new Intent(phone.app, CashCounterActivity_.class)).setup();
        CashCounterActivity_ cash = screen.get();
        phone.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("120.00", text(cash, R.id.et_incassa));
        ((EditText) cash.findViewById(R.id.et_100)).setText("3");
        ((EditText) cash.findViewById(R.id.et_5)).setText("2");
        // The banknote counts drive the sums. Three 100 notes give 300 and two 5 notes give 10,
        // for a total of 310. The difference is 310 minus the 120 collected, which is 190.
        assertEquals("300.0", text(cash, R.id.tv_sum100));
        assertEquals("310.0", text(cash, R.id.et_total));
        assertEquals("190.00", text(cash, R.id.et_difer));

        // Opening costs shows the list and hides the editor until add is pressed.
        cash.findViewById(R.id.bt_costs).performClick();
        assertEquals(View.VISIBLE, cash.findViewById(R.id.lv_costs).getVisibility());
        assertEquals(View.GONE, cash.findViewById(R.id.editContainer).getVisibility());
        cash.findViewById(R.id.bt_add).performClick();
        cash.etNotes.setText("Бензин");
        cash.btSave.performClick();
        // Saving a cost with notes but no sum is refused with an error on the sum field.
        assertNotNull(cash.etCostSum.getError());
        cash.etCostSum.setText("40.5");
        cash.btSave.performClick();
        assertEquals("40.50", text(cash, R.id.et_costs));
        // A 40.5 cost lowers the difference: 190 − 40.5 = 149.5.
        assertEquals("149.50", text(cash, R.id.et_difer));
        phone.idle();
        RecyclerView costs = cash.findViewById(R.id.lv_costs);
        // Clicking the stored cost reloads it into the editor. Saving 50 then replaces it, so
        // costs read 50.00 rather than 90.50.
        costs.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Бензин", cash.etNotes.getText().toString());
        cash.etCostSum.setText("50");
        cash.btSave.performClick();
        assertEquals("50.00", text(cash, R.id.et_costs));

        // The save menu item finishes the screen. The controller is paused before the tables are
        // read directly.
        assertTrue(shadowOf(cash).clickMenuItem(R.id.m_pay_save));
        assertTrue(cash.isFinishing());
        screen.pause();
        DbCashCounter counter = new DbCashCounter(db);
        HashMap<String, Object> p = new HashMap<>();
        p.put("a_daccount", new java.sql.Date(System.currentTimeMillis()));
        // Reads today's counter rows keyed by DACCOUNT. Exactly one row must exist, holding three
        // 100 notes and manager 17.
        List<DbRecord> rows = counter.doSelect(p, counter.sSqlSelect, 0, false, true, "DACCOUNT", "DACCOUNT");
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).getValue("N100"));
        assertEquals(17, rows.get(0).getValue("NMANAGER"));
        List<DbRecord> stored = new DbCashCosts(db).getTodayCosts(new java.util.Date());
        assertEquals(1, stored.size());
        // Only the edited cost is stored, with value 50.
        assertEquals(50f, stored.get(0).getValue("NUM_VALUE1"));
    }

    @Test
    public void mapShowsTheCustomerMarkerZoomedOrNothingWithoutCoordinates() {
        // The map fragment here renders as a TextView that lists markers and the camera. Given
        // coordinates, it shows the customer's marker and zooms to 18.
        Intent intent = new Intent(phone.app, CustomerMapsActivity.class)
                .putExtra(CustomerMapsActivity.PARAM_CUSTOMER, "ИП Петров")
                .putExtra(CustomerMapsActivity.PARAM_LATITUDE, 55.751244)
                .putExtra(CustomerMapsActivity.PARAM_LONGITUDE, 37.618423);
        CustomerMapsActivity map = phone.start(CustomerMapsActivity.class, intent);
        String shown = ((TextView) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
        assertEquals("marker ИП Петров (55.751244, 37.618423)\ncamera (55.751244, 37.618423) zoom 18.0", shown);

        // The same intent is reused with latitude alone set to 0.0. That counts as having no
        // coordinates, so no marker is drawn and the camera sits at zoom 2.
        intent.putExtra(CustomerMapsActivity.PARAM_LATITUDE, 0.0);
        CustomerMapsActivity none = phone.start(CustomerMapsActivity.class, intent);
        shown = ((TextView) none.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
        assertFalse(shown.contains("marker"));
        assertTrue(shown.endsWith("zoom 2.0"));
    }
}
