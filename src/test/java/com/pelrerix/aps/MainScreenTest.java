/*
 * Drives the agent app's main screen under Robolectric. Each test installs an agent through the
 * shared Phone helper, arranges database rows with raw SQL, starts the main activity, then taps
 * tiles in the task grid or rows in the report list by adapter position. A tap either starts
 * another activity, read back from the shadow's started-activity queue, or opens a dialog, fetched
 * as the latest shadow dialog and clicked through. Synchronisation tests point the settings at
 * port 2440 on this machine and poll with Phone.waitFor, because the result dialog appears only
 * after the tap has returned.
 */
package com.pelrerix.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrerix.common.TaskItemAdapter;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.util.ReportManager;
import com.pelrerix.util.SyncParamDlg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    // positions in ResadaConfiguration.taskList
    static final int PLAN = 1, PRODUCTS = 3, CUSTOMERS = 6, PARAMS = 9, SYNC = 10, DELETE_OLD = 11;

    /**
     * JUnit builds a new test instance per test method, so each test gets its own Phone and its
     * own service controller.
     */
    final Phone phone = new Phone();

    /**
     * Phone.start also drains the main looper, so work posted during start-up has run before a
     * test taps anything.
     */
    AgentPreSaleActivity mainScreen() {
        return phone.start(AgentPreSaleActivity.class, new Intent(phone.app, AgentPreSaleActivity.class));
    }

    static void tap(AgentPreSaleActivity main, int position) {
        RecyclerView grid = main.findViewById(R.id.rvTest);
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // the position must be one the grid has laid out; the click goes through the item's own
        // listener as a real tap would.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void mainScreenShowsTasksAndReportsAndAsksBeforeLeaving() {
        // Agent 17 is the number the sync tests expect the local server to accept; the failure
        // test uses 99 instead.
        phone.install("17");
        AgentPreSaleActivity main = mainScreen();
        assertTrue(main.getTitle().toString().endsWith("v 1.02.35"));
        // Expects 13 tiles in the task grid and four rows in the report list; the tile constants
        // index into the same adapter.
        assertEquals(13, ((RecyclerView) main.findViewById(R.id.rvTest)).getAdapter().getItemCount());
        ListView reports = main.findViewById(R.id.lvMenuList);
        assertEquals(4, reports.getAdapter().getCount());
        tap(main, PRODUCTS);
        // getNextStartedActivity removes the intent it returns, so each assert sees only the start
        // caused by the click just before it.
        assertEquals(NsiProductActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        reports.performItemClick(null, 0, 0);
        assertEquals(ReportTemplateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The brand report is found by its title resource, not by position; only that row is
        // clicked, and its intent must name the brand query in REPORTSQL. If no row has that title
        // the loop asserts nothing.
        for (int i = 0; i < reports.getAdapter().getCount(); i++) {
            if (((ReportManager.ReportInfo) reports.getAdapter().getItem(i)).getReportNameId() != R.string.report_brand_title) continue;
            reports.performItemClick(null, i, i);
            assertEquals("db_report_brand", shadowOf(main).getNextStartedActivity().getStringExtra("REPORTSQL"));
        }
        RecyclerView grid = main.findViewById(R.id.rvTest);
        TaskItemAdapter tasks = (TaskItemAdapter) grid.getAdapter();
        // A holder made by hand is bound to position 0 and then to PLAN, as the grid does when it
        // recycles a holder; name and image must still be visible after the second bind.
        TaskItemAdapter.ViewHolder holder = tasks.onCreateViewHolder(grid, 0);
        tasks.onBindViewHolder(holder, 0);
        tasks.onBindViewHolder(holder, PLAN);
        assertEquals(View.VISIBLE, holder.mTaskName.getVisibility());
        assertEquals(View.VISIBLE, holder.mTaskImage.getVisibility());

        // Back shows a confirmation first; only the positive button finishes the activity and
        // stops the database service.
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before checking that the activity is finishing.
        phone.idle();
        assertTrue(main.isFinishing());
        assertEquals(DbManagerService.class.getName(), shadowOf(phone.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void syncSettingsAreShownAndSaved() {
        phone.install("17");
        AgentPreSaleActivity main = mainScreen();
        tap(main, PARAMS);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof SyncParamDlg);
        // The dialog is prefilled from the installed settings: the user field holds the agent
        // number and the port field 2440.
        assertEquals("17", ((EditText) dlg.findViewById(R.id.mlParm_mlUser)).getText().toString());
        assertEquals("2440", ((EditText) dlg.findViewById(R.id.mlParm_nPort)).getText().toString());
        ((EditText) dlg.findViewById(R.id.mlParm_ipInet)).setText("localhost");
        ((EditText) dlg.findViewById(R.id.mlParm_ipWifi)).setText("wifi.local");
        ((EditText) dlg.findViewById(R.id.mlParm_nPort)).setText("2441");
        // Saving closes the dialog; the values are then read from the syncParam table through a
        // new SyncParam, so the check goes through the database rather than the form.
        dlg.findViewById(R.id.mlParm_btSave).performClick();
        assertFalse(dlg.isShowing());
        assertTrue(phone.db().loadIni());
        assertEquals("localhost", read(phone, "ipinet"));
        assertEquals("wifi.local", read(phone, "ipwifi"));
        assertEquals("2441", read(phone, "nPort"));
    }

    /**
     * Reads one column of the first syncParam row; the name is upper-cased to match the record's
     * keys, and String.valueOf turns a null value into "null" instead of throwing.
     */
    static String read(Phone phone, String column) {
        com.pelrerix.util.SyncParam sp = new com.pelrerix.util.SyncParam(phone.db());
        sp.doSelect(null);
        return String.valueOf(sp.getRecords().get(0).getValue(column.toUpperCase()));
    }

    @Test
    public void synchronisationBringsReferenceDataSendsOperationsAndOffersTheNewVersion() throws Exception {
        phone.install("17");
        DbManagerService db = phone.db();
        // Points synchronisation at this machine and adds an unsent operation for partner 1001
        // with sum 77.5, which the upload has to carry.
        db.executeSQL("update syncParam set ipinet = 'localhost', nPort = 2440");
        db.executeSQL("insert into operation (oper_type, oper_date, partner_id, nsum) values (2, current date, 1001, 77.5)");
        AgentPreSaleActivity main = mainScreen();
        tap(main, SYNC);
        // A failure dialog never matches this condition, so on failure the wait runs out and
        // waitFor throws its AssertionError.
        phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(main.getString(R.string.sync_success)));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(done).getMessage().toString();
        // The message must report the amount received, recognised by the receive label and the Kb
        // unit.
        assertTrue(message, message.contains(main.getString(R.string.sync_receive).trim()) && message.contains("Kb"));
        // The downloaded parameters set VERSIONCODE to 10236, and the customer table must hold
        // three rows.
        assertEquals("10236", db.getParamValue("VERSIONCODE"));
        com.pelrerix.aps.model.DbCustomer customers = new com.pelrerix.aps.model.DbCustomer(main, db);
        assertEquals(3, customers.doSelect(null).size());
        // Upload files for agent 17 start with "17-"; the file whose name sorts last is taken as
        // the newest, and it must contain partner 1001 between tabs, taken from the inserted
        // operation.
        File[] uploads = new File("target/stand-in/upload").listFiles((d, n) -> n.startsWith("17-"));
        String last = "";
        for (File f : uploads) if (f.getName().compareTo(last) > 0) last = f.getName();
        assertTrue(new String(Files.readAllBytes(new File("target/stand-in/upload", last).toPath()), "UTF-8").contains("\t1001\t"));

        // Closing the success dialog leads to a second alert whose title is title_new_version
        // formatted with 10236.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.format(main.getString(R.string.title_new_version), 10236), shadowOf(offer).getTitle().toString());
    }

    @Test
    public void synchronisationFailsWithTheReasonForAnUnknownUserOrNoServer() {
        // The server rejects agent 99, and the failure message must end with the sql_4001 text,
        // the mapping RulesTest checks for detail code 4001.
        phone.install("99");
        DbManagerService db = phone.db();
        db.executeSQL("update syncParam set ipinet = 'localhost', nPort = 2440");
        AgentPreSaleActivity main = mainScreen();
        tap(main, SYNC);
        phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(main.getString(R.string.sync_failed)));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(main.getString(R.string.sql_4001)));

        // Nothing answers on port 1, so a direct synchronize call returns false and ErrMessage
        // starts with the communication error text instead of a mapped server code.
        db.executeSQL("update syncParam set nPort = 1");
        assertFalse(db.synchronize(null, "INET"));
        assertTrue(db.ErrMessage, db.ErrMessage.startsWith("Communication error"));
    }

    @Test
    public void deletingOldDataKeepsRecentOperations() {
        phone.install("17");
        DbManagerService db = phone.db();
        // Operation 1 is 30 days old and has a detail line; operation 2 is dated today. After the
        // cleanup only operation 2 may remain for type 1 and partner 1001.
        db.executeSQL("insert into operation (oper_id, oper_type, oper_date, partner_id) values (1, 1, dateadd(day, -30, current date), 1001)");
        db.executeSQL("insert into operation_detail (oper_id, goods_id, qty, price) values (1, 101, 1, 10)");
        db.executeSQL("insert into operation (oper_id, oper_type, oper_date, partner_id) values (2, 1, current date, 1001)");
        AgentPreSaleActivity main = mainScreen();
        tap(main, DELETE_OLD);
        // Confirms the deletion prompt; the result appears in a snackbar whose text view is found
        // through the design library's id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle();
        TextView snack = main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(main.getString(R.string.msg_data_deleted), snack.getText().toString());
        com.pelrerix.aps.model.DbDocHeader docs = new com.pelrerix.aps.model.DbDocHeader(main, db);
        java.util.HashMap<String, Object> p = new java.util.HashMap<>();
        p.put("a_operType", 1);
        p.put("ClientSpId", 1001);
        // Lists type 1 documents of partner 1001 through the header model's list query; ErrMessage
        // is used as the assert message so a query error shows in the failure.
        java.util.List<com.pelrerix.dbmg.asa.DbRecord> left = docs.doSelect(p, docs.sSqlSelectList, 0, false, false, "OPER_ID", "VSHOWNAME");
        assertEquals(docs.ErrMessage, 1, left.size());
        assertEquals(2, left.get(0).getId());
    }

    @Test
    public void reportsShowTodayAndReloadForAnotherDate() {
        // installAndSync loads the reference data the reports join against. Operation 5 today
        // sells two units at 55, so the brand row named Садовый must show NFACT 110.
        phone.installAndSync();
        phone.db().executeSQL("insert into operation (oper_id, oper_type, oper_date, partner_id) values (5, 1, current date, 1001)");
        phone.db().executeSQL("insert into operation_detail (oper_id, goods_id, qty, price) values (5, 101, 2, 55)");
        AgentPreSaleActivity main = mainScreen();
        tap(main, PLAN);
        // The PLAN tile only requests the report activity; the test starts that intent itself
        // through Phone.start so it can inspect the report.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ReportTemplateActivity report = phone.start(ReportTemplateActivity.class, intent);
        ListView list = report.findViewById(R.id.cmn_listDialog);
        // header, three brands, the total
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(110f, report.dbReport.findByStringVal("VNAME", "Садовый").getValue("NFACT"));

        // Retrieve opens a date dialog; choosing the first day of the month two months back
        // reloads the report for a date that excludes today's sale, so NFACT falls to 0 and the
        // date field starts with "01.".
        report.findViewById(R.id.bt_report_retrieve).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Calendar.add moves the year back when needed, e.g. February minus two months gives
        // December of the year before.
        c.add(Calendar.MONTH, -2);
        ((DatePicker) pick.findViewById(R.id.dateinp_Date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
        pick.findViewById(R.id.dateinp_btOk).performClick();
        assertEquals(0f, report.dbReport.findByStringVal("VNAME", "Садовый").getValue("NFACT"));
        assertTrue(((TextView) report.findViewById(R.id.ed_Date)).getText().toString().startsWith("01."));
    }

    @Test
    public void everyReportQueryAndItsTotalRuns() {
        phone.installAndSync();
        // Each query runs through a full report activity; the plan query uses its own layout and
        // the others share reportdl. Each must end with sqlstate 0 and at least one record, and
        // the failure message names the query and its ErrMessage.
        for (String sql : new String[]{"db_report_total", "db_report_brand", "db_report_brand_vu", "db_report_plan", "db_report_pko"}) {
            Intent intent = new Intent(phone.app, ReportTemplateActivity.class)
                    .putExtra("REPORTDATA", "Report").putExtra("REPORTSQL", sql)
                    .putExtra("REPORTVIEW", sql.equals("db_report_plan") ? "report_plan" : "reportdl");
            ReportTemplateActivity report = phone.start(ReportTemplateActivity.class, intent);
            assertEquals(sql + ": " + report.dbReport.ErrMessage, 0, report.dbReport.sqlstate);
            assertFalse(sql, report.dbReport.getRecords().isEmpty());
        }
    }
}
