/*
 * Robolectric tests of first install and service start. They check creation of the database file,
 * seeding of the agent number and the schema version, and the upgrade of an older schema. They
 * also cover the paths where a missing database or a failed create leaves the service without
 * data. Results are read back through SyncParam, DbCashCosts, parameter lookups and the
 * started-service and started-activity records.
 */
package com.pelrerix.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.pelrerix.aps.model.DbCashCosts;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.util.App;
import com.pelrerix.util.LoginActivity;
import com.pelrerix.util.SyncParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    final Phone phone = new Phone();

    @Test
    public void installCreatesTheDatabaseSeedsTheAgentAndOpensTheMainScreen() {
        // Installing with agent number 17 creates the database file under external storage, and
        // login moves on to the pre-sale screen.
        LoginActivity login = phone.install("17").get();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "db/res_pda.udb").exists());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AgentPreSaleActivity.class.getName(), next.getComponent().getClassName());
        SyncParam sp = new SyncParam(phone.db());
        sp.doSelect(null);
        // The agent row is seeded with 17, and the schema version parameter is 2.
        assertEquals(17, sp.getRecords().get(0).getValue("MLUSER"));
        assertEquals("2", phone.db().getParamValue("DBVER"));
        // every table of the schema is there and global keys start in the agent's range
        for (int i = 1; i <= 16; i++) {
            String create = phone.app.getString(phone.app.getResources().getIdentifier("createtable_" + i, "string", phone.app.getPackageName()));
            // Each create statement reads "create table NAME ...", so the third
            // whitespace-separated token is the table name, and a count query on each of the
            // sixteen must succeed.
            String table = create.split("\\s+")[2];
            assertTrue(table, phone.db().executeSQL("select count(*) from " + table));
        }
        DbCashCosts costs = new DbCashCosts(phone.db());
        costs.getTodayCosts(new java.util.Date());
        costs.addNewCost("Обед", 12.5f);
        costs.updateRecord(0);
        // The first cost record is keyed 17 × 1,000,000 + 1 = 17000001.
        assertEquals(17000001, costs.getRecords().get(0).getValue("NRECORD"));
    }

    @Test
    public void aNumberThatIsNotAllDigitsIsRefused() {
        // With a number that is not all digits, initDb returns false for this argument and no
        // agent row is seeded.
        phone.install("17a");
        assertFalse(phone.db().initDb("1;x"));
        SyncParam sp = new SyncParam(phone.db());
        sp.doSelect(null);
        assertTrue(sp.getRecords().isEmpty());
    }

    @Test
    public void withTheDatabaseThereTheAppStartsTheServiceAndLoginGoesStraightOn() {
        phone.install("17");
        // With the database present, app start launches DbManagerService with an empty action. A
        // new login screen then goes straight to the pre-sale screen and finishes.
        phone.app.onCreate();
        Intent started = shadowOf(phone.app).peekNextStartedService();
        assertEquals(DbManagerService.class.getName(), started.getComponent().getClassName());
        assertEquals("", started.getStringExtra("action"));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(AgentPreSaleActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aStartWithoutTheDatabaseConnectsAndSeedsNothing() {
        // Only the agent name is stored and no database file exists, so the service ends with no
        // connection.
        phone.app.getSharedPreferences("MLUSER", 0).edit().putString("USERNAME", "17").commit();
        phone.app.startService(new Intent(phone.app, DbManagerService.class).putExtra("action", ""));
        phone.startServices();
        assertNull(phone.db().getConnection());
    }

    @Test
    public void aFailedCreateKeepsItsError() {
        phone.install("17");
        // DBCREATE on an existing database fails, and the service keeps the negative sqlstate -93.
        phone.app.startService(new Intent(phone.app, DbManagerService.class).putExtra("action", "DBCREATE"));
        phone.startServices();
        assertEquals(-93, phone.db().sqlstate);
    }

    @Test
    public void anOlderDatabaseIsUpgradedOnServiceStart() {
        DbManagerService db = phone.install("17").get() == null ? null : phone.db();
        // Rolls the version back to 1 and rebuilds operation_ext with only oper_id, taking it out
        // of the res_pda publication before dropping it.
        db.executeSQL("update systemParam set param_value = '1' where param_name = 'DBVER'");
        db.executeSQL("alter publication res_pda drop table operation_ext");
        db.executeSQL("drop table operation_ext");
        db.executeSQL("create table operation_ext (oper_id integer not null)");
        // A service start with the older version upgrades it: the version reads 2 and
        // operation_ext accepts vnotes and num_value1 again.
        phone.app.startService(new Intent(phone.app, DbManagerService.class).putExtra("action", ""));
        phone.startServices();
        assertEquals("2", db.getParamValue("DBVER"));
        assertTrue(db.executeSQL("insert into operation_ext (oper_id, vnotes, num_value1) values (1, 'x', 2.5)"));
    }
}
