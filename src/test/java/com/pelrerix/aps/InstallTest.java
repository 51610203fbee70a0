package com.pelrerix.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.util.LoginActivity;
import com.pelrerix.util.SyncParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    @Test
    public void installCreatesTheDatabaseSeedsTheAgentAndOpensTheMainScreen() {
        Phone phone = new Phone();
        LoginActivity login = phone.install("17").get();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "db/res_pda.udb").exists());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AgentPreSaleActivity.class.getName(), next.getComponent().getClassName());
        SyncParam sp = new SyncParam(phone.db());
        sp.doSelect(null);
        assertEquals(17, sp.getRecords().get(0).getValue("MLUSER"));
        assertEquals("2", phone.db().getParamValue("DBVER"));
    }
}
