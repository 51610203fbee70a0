/*
 * Checks data and validation rules of shared model and utility classes, mostly on records and
 * views built by hand instead of whole screens. Typed DbRecord fields are parsed, formatted,
 * parcelled and bound to tagged form views; the order header packs payment type and notes into one
 * field; promotions, date input and configured queries are checked against their limits. The
 * Base64 codec is fed one unit per read, and server error codes are mapped to messages. Tests that
 * need a database install agent 17 through Phone; a Phone is built even where it goes unused,
 * since its constructor marks external storage as mounted.
 */
package com.pelrerix.aps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.os.Parcel;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelrerix.aps.model.DbDocHeader;
import com.pelrerix.common.ConfigurationInfo;
import com.pelrerix.common.TaskItem;
import com.pelrerix.aps.model.DbProductsAndGroups;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbRecord;
import com.pelrerix.util.DateInput;
import com.pelrerix.util.ReportManager;
import com.pelrerix.util.SyncParam;
import com.pelrerix.util.ViewHolder;
import com.pelrerix.vu.ResadaConfiguration;
import com.pelrerix.vu.VuConfiguration;
import com.welredex.ultralitejni12.support.Base64;
import com.welredex.ultralitejni12.ULjException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The constructor takes "id" and "name", and getName later returns the NAME value; ID holds an
     * int, NAME text, SUM a float and DAY a date, each with its own parse and format rules below.
     */
    static DbRecord record() {
        DbRecord r = new DbRecord("id", "name");
        r.addValue("ID", (short) 2, 7);
        r.addValue("NAME", (short) 9, "Сок Яблочный");
        r.addValue("SUM", (short) 3, 0f);
        r.addValue("DAY", (short) 6, null);
        return r;
    }

    @Test
    public void fieldsParseAndFormatByType() {
        DbRecord r = record();
        // Numeric text parses; text that is not a number leaves 0, and a zero int formats as an
        // empty string.
        r.setValue("ID", "42");
        assertEquals(42, r.getValue("ID"));
        r.setValue("ID", "4x");
        assertEquals(0, r.getValue("ID"));
        assertEquals("", r.toString("ID"));
        r.setValue("ID", 1234);
        // With the "###" pattern, 1234 prints as "1234".
        assertEquals("1234", r.toString("ID", "###"));
        // Empty and non-numeric text both give 0f, zero is shown as "", and 12.5 is shown with two
        // decimals as "12.50".
        r.setValue("SUM", "");
        assertEquals(0f, r.getValue("SUM"));
        assertEquals("", r.toString("SUM"));
        r.setValue("SUM", "12.5");
        assertEquals("12.50", r.toString("SUM"));
        r.setValue("SUM", "abc");
        assertEquals(0f, r.getValue("SUM"));
        // A dd.MM.yyyy string becomes a java.sql.Date and formats back unchanged; an unparsable
        // date falls back to today.
        r.setValue("DAY", "05.02.2026");
        assertTrue(r.getValue("DAY") instanceof java.sql.Date);
        assertEquals("05.02.2026", r.toString("DAY"));
        r.setValue("DAY", "not a date");
        assertEquals(android.text.format.DateFormat.format("dd.MM.yyyy", new java.util.Date()).toString(), r.toString("DAY"));
    }

    @Test
    public void recordsSurviveTheParcelAndMatchMasksByName() {
        DbRecord r = record();
        r.setValue("DAY", "05.02.2026");
        // After writing, setDataPosition(0) rewinds the parcel; without it createFromParcel would
        // start reading after the written data. The name, all four fields, the float and the date
        // must come back.
        Parcel p = Parcel.obtain();
        r.writeToParcel(p, 0);
        p.setDataPosition(0);
        DbRecord back = (DbRecord) DbRecord.CREATOR.createFromParcel(p);
        assertEquals("Сок Яблочный", back.getName());
        assertEquals(4, back.size());
        assertEquals(7, back.getValue("ID"));
        assertEquals(0f, back.getValue("SUM"));
        assertEquals("05.02.2026", back.toString("DAY"));
        // A lower-case part of the name matches its capitalised form; a mask that does not occur,
        // an empty mask and null all give false.
        assertTrue(r.compareMask("ябл"));
        assertFalse(r.compareMask("груш"));
        assertFalse(r.compareMask(""));
        assertFalse(r.compareMask(null));
    }

    @Test
    public void formsBindTaggedViewsBothWays() {
        Phone phone = new Phone();
        phone.install("17");
        SyncParam sp = new SyncParam(phone.db());
        sp.doSelect(null);
        // ACTIVE and KIND are added to the column info and to the row, so the form mapping finds
        // columns the table lacks and the row holds values for them.
        sp.recInfo.addValue("ACTIVE", (short) 9, null);
        DbRecord row = sp.getRecords().get(0);
        row.addValue("ACTIVE", (short) 9, "Y");
        row.addValue("KIND", (short) 2, 1);
        sp.recInfo.addValue("KIND", (short) 2, null);

        Dialog dialog = new Dialog(phone.app);
        LinearLayout form = new LinearLayout(phone.app);
        EditText wifi = new EditText(phone.app);
        wifi.setId(101);
        // A tag binds a view to a column as "#DB_" plus the column name; the toggle's "=Y;N"
        // prefix gives the stored values for checked and unchecked, and the spinner stores its
        // selected position. The untagged view and the two-character tag must be passed over
        // without error.
        wifi.setTag("#DB_IPWIFI");
        ToggleButton active = new ToggleButton(phone.app);
        active.setId(102);
        active.setTag("=Y;N#DB_ACTIVE");
        Spinner kind = new Spinner(phone.app);
        kind.setId(103);
        kind.setTag("#DB_KIND");
        kind.setAdapter(new ArrayAdapter<>(phone.app, android.R.layout.simple_spinner_item, new String[]{"a", "b", "c"}));
        TextView plain = new TextView(phone.app);
        TextView shortTag = new TextView(phone.app);
        shortTag.setTag("ab");
        form.addView(shortTag);
        form.addView(wifi);
        form.addView(active);
        form.addView(kind);
        form.addView(plain);
        dialog.setContentView(form);
        // The form is mapped, then filled from the row: the wifi field gets the row's IPWIFI
        // value, the spinner position 1 and the toggle is checked for Y.
        sp.mapToForm(form);
        sp.fillForm(dialog, row);
        assertEquals("21", wifi.getText().toString());
        assertEquals(1, kind.getSelectedItemPosition());
        assertTrue(active.isChecked());
        new ViewHolder().findAllElement(form);

        // After the edits readForm writes back the typed text, "N" for the unchecked toggle and
        // position 2.
        wifi.setText("10.0.0.1");
        active.setChecked(false);
        kind.setSelection(2);
        sp.readForm(dialog, row);
        assertEquals("10.0.0.1", row.getValue("IPWIFI"));
        assertEquals("N", row.getValue("ACTIVE"));
        assertEquals(2, row.getValue("KIND"));
        // With a different MLUSER the row is inserted as a second syncParam row, so the select
        // then returns two rows.
        row.setValue("MLUSER", 18);
        sp.doSql((ArrayList<Object>) null, sp.sSqlInsert, 2000, false, row);
        assertEquals(2, sp.doSelect(null).size());
    }

    @Test
    public void orderNotesPackThePaymentDigitWithTheText() {
        Phone phone = new Phone();
        // The header model gets no database here; only its field helpers are used.
        DbDocHeader doc = new DbDocHeader(phone.app, null);
        DbRecord row = new DbRecord("OPER_ID", "NOTES");
        // NOTES holds a payment digit and text split by '&': "2&к обеду" sets the pay spinner to
        // position 2 and the notes field to the text after the separator.
        row.addValue("NOTES", (short) 9, "2&к обеду");
        EditText notes = new EditText(phone.app);
        Spinner pay = new Spinner(phone.app);
        pay.setAdapter(new ArrayAdapter<>(phone.app, android.R.layout.simple_spinner_item, new String[]{"a", "b", "c"}));
        doc.fillComputedField(notes, row, "NOTES");
        doc.fillComputedField(pay, row, "PAYMENTTYPE");
        assertEquals("к обеду", notes.getText().toString());
        assertEquals(2, pay.getSelectedItemPosition());

        // Each part is rewritten alone: new notes keep digit 2, and choosing position 1 keeps the
        // text, giving "1&вечером".
        notes.setText("вечером");
        doc.parseComputeItem(notes, row, "NOTES");
        assertEquals("2&вечером", row.getValue("NOTES"));
        pay.setSelection(1);
        doc.parseComputeItem(pay, row, "PAYMENTTYPE");
        assertEquals("1&вечером", row.getValue("NOTES"));
        // A value without the separator shows empty notes and is written back as "0&".
        row.setValue("NOTES", "x");
        doc.fillComputedField(notes, row, "NOTES");
        assertEquals("", notes.getText().toString());
        doc.parseComputeItem(notes, row, "NOTES");
        assertEquals("0&", row.getValue("NOTES"));
    }

    /**
     * Offsets are whole days from now, 86400000 ms each; null leaves that end of the period open.
     */
    static DbRecord stock(String name, Integer fromDays, Integer tillDays) {
        DbRecord r = new DbRecord("NID", "VNAME");
        r.addValue("VSTOCK", (short) 9, name);
        r.addValue("DSTOCK_FROM", (short) 6, fromDays == null ? null : new java.util.Date(System.currentTimeMillis() + fromDays * 86400000L));
        r.addValue("DSTOCK_TILL", (short) 6, tillDays == null ? null : new java.util.Date(System.currentTimeMillis() + tillDays * 86400000L));
        return r;
    }

    @Test
    public void aPromotionCountsOnlyWithinItsDates() {
        // A named promotion with no dates counts; with dates it counts only while now lies between
        // them, so one starting tomorrow or one that ended yesterday does not; an empty name does
        // not count even inside its dates.
        assertTrue(DbProductsAndGroups.isStock(stock("3+1", null, null)));
        assertTrue(DbProductsAndGroups.isStock(stock("3+1", -1, 1)));
        assertFalse(DbProductsAndGroups.isStock(stock("3+1", 1, 5)));
        assertFalse(DbProductsAndGroups.isStock(stock("3+1", -5, -1)));
        assertFalse(DbProductsAndGroups.isStock(stock("", -1, 1)));
    }

    @Test
    public void dateInputRefusesPastDaysOnlyWhenAsked() {
        // Built but not set up, the activity serves only as the context for the dialog and the
        // target view.
        AgentPreSaleActivity host = Robolectric.buildActivity(AgentPreSaleActivity.class).get();
        TextView target = new TextView(host);
        Object[] got = new Object[1];
        // The third argument turns on refusing past days; the callback stores the chosen date for
        // the asserts.
        DateInput strict = new DateInput(host, target, true, (sender, date) -> got[0] = date);
        strict.show();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) strict.findViewById(R.id.dateinp_Date)).updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        // Yesterday is refused with msg_date_error as a toast, the dialog stays open and the
        // callback is not called; today is accepted, closes the dialog and writes dd.MM.yyyy into
        // the target.
        strict.findViewById(R.id.dateinp_btOk).performClick();
        assertEquals(host.getString(R.string.msg_date_error), ShadowToast.getTextOfLatestToast());
        assertTrue(strict.isShowing());
        assertNull(got[0]);
        Calendar today = Calendar.getInstance();
        ((DatePicker) strict.findViewById(R.id.dateinp_Date)).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        strict.findViewById(R.id.dateinp_btOk).performClick();
        assertFalse(strict.isShowing());
        assertEquals(android.text.format.DateFormat.format("dd.MM.yyyy", today).toString(), target.getText().toString());

        // With the check off and no callback, a past date is still written to the target.
        DateInput free = new DateInput(host, target, false, null);
        free.show();
        ((DatePicker) free.findViewById(R.id.dateinp_Date)).updateDate(2020, 0, 5);
        free.findViewById(R.id.dateinp_btOk).performClick();
        assertEquals("05.01.2020", target.getText().toString());
    }

    @Test
    public void configurationsRunTheirOwnBrandReportAndRefuseUnknownQueries() throws Exception {
        // Only the constructor's storage setting is needed here.
        new Phone();
        // In both configurations each brand report tile must carry that configuration's own
        // brandReportName as its query; one configuration's report list is then checked the same
        // way.
        for (ConfigurationInfo config : new ConfigurationInfo[]{new ResadaConfiguration(), new VuConfiguration()}) {
            for (TaskItem task : config.taskList) {
                if (task.getAction() == TaskItem.REPORT && task.getText() == R.string.report_brand_title)
                    assertEquals(config.brandReportName, ((ReportManager.ReportInfo) task.getUserData()).getReportSql());
            }
        }
        ConfigurationInfo resada = new ResadaConfiguration();
        for (ReportManager.ReportInfo report : resada.getReportManager().getReportList()) {
            if (report.getReportNameId() == R.string.report_brand_title)
                assertEquals(resada.brandReportName, report.getReportSql());
        }
        // An unknown query name must throw SQLQueryNotFound; returning normally fails the test.
        try {
            resada.getSqlQuerys("no_such_query");
            fail();
        } catch (ConfigurationInfo.SQLQueryNotFound expected) {
        }
    }

    @Test
    public void base64TakesShortReadsAndTheUrlSafeAlphabet() throws Exception {
        // 0xfb, 0xff, 'M' give the 6-bit groups 62, 63, 61 and 13, and 62 and 63 are the two
        // values whose characters differ between the standard and URL-safe alphabets; five bytes
        // also leave a partial last group.
        byte[] data = {(byte) 0xfb, (byte) 0xff, 'M', 'a', 'n'};
        InputStream bytes = new InputStream() {
            int i;

            public int read() {
                return i < data.length ? data[i++] & 0xff : -1;
            }

            // Returns one byte per call, so the encoder has to keep reading until -1 instead of
            // expecting a full buffer.
            public int read(byte[] b, int off, int len) {
                int c = read();
                if (c == -1) return -1;
                b[off] = (byte) c;
                return 1;
            }
        };
        StringWriter text = new StringWriter();
        // The true flag selects the URL-safe alphabet; the result must equal the JDK URL encoder's
        // output.
        Base64.encode(bytes, text, true);
        assertEquals(java.util.Base64.getUrlEncoder().encodeToString(data), text.toString());

        String standard = java.util.Base64.getEncoder().encodeToString(data);
        Reader chars = new Reader() {
            int i;

            // One char per call forces the decoder to gather short reads as well; the input uses
            // the standard alphabet with '+' and '/'.
            public int read(char[] c, int off, int len) {
                if (i >= standard.length()) return -1;
                c[off] = standard.charAt(i++);
                return 1;
            }

            public void close() {
            }
        };
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        Base64.decode(chars, back);
        assertArrayEquals(data, back.toByteArray());
    }

    @Test
    public void syncErrorsMapTheServersDetailCode() {
        Phone phone = new Phone();
        phone.install("17");
        DbManagerService db = phone.db();
        // Code -1497 with detail 4001 or 2002 maps to the matching string resource; an unlisted
        // detail sets ErrMessage to null, and no detail leaves the previous message as it was.
        db.sqlError(new ULjException(-1497, "server", "17", "4001"));
        assertEquals(phone.app.getString(R.string.sql_4001), db.ErrMessage);
        db.sqlError(new ULjException(-1497, "server", "17", "2002"));
        assertEquals(phone.app.getString(R.string.sql_2002), db.ErrMessage);
        db.sqlError(new ULjException(-1497, "server", "17", "9999"));
        assertNull(db.ErrMessage);
        db.ErrMessage = "kept";
        db.sqlError(new ULjException(-1497, "server", "17"));
        assertEquals("kept", db.ErrMessage);
        // Any other code copies the exception's message and code into ErrMessage and sqlstate;
        // null resets them to "" and 0.
        db.sqlError(new ULjException(-85, "no network"));
        assertEquals("no network", db.ErrMessage);
        assertEquals(-85, db.sqlstate);
        db.sqlError(null);
        assertEquals("", db.ErrMessage);
        assertEquals(0, db.sqlstate);
    }
}
