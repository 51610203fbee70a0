/*
 * Date picker dialog that writes the chosen day into the given TextView as dd.MM.yyyy and passes
 * "OK" plus a Date set to 23:59:59 of that day to an optional MessageListener. With checkdate on,
 * days before today are refused with a toast and the dialog stays open. Cancel closes it and
 * changes nothing.
 */
package com.pelrerix.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrerix.aps.R;
import com.pelrerix.common.MessageListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateInput extends Dialog implements View.OnClickListener {

    Date SelectDate;
    DatePicker dpDate;
    Context context;
    Button bOk, bCancel;
    final boolean checkdate;
    TextView etSrc;

    public DateInput(Context _context, TextView _src, boolean _checkdate, MessageListener listener) {
        super(_context);
        context = _context;
        etSrc = _src;
        checkdate = _checkdate;
        // Today at 00:00:00 in the default time zone, the lower bound for checkdate. Milliseconds
        // are left as they were.
        SelectDate = new Date(System.currentTimeMillis());
        SelectDate.setHours(0);
        SelectDate.setMinutes(0);
        SelectDate.setSeconds(0);
        setContentView(
                context.getResources().getIdentifier("dateinput", "layout", context.getPackageName()));


        bOk = findViewById(context.getResources()
                .getIdentifier("dateinp_btOk", "id", context.getPackageName()));
        bCancel = findViewById(context.getResources()
                .getIdentifier("dateinp_btCancel", "id", context.getPackageName()));
        dpDate = findViewById(context.getResources()
                .getIdentifier("dateinp_Date", "id", context.getPackageName()));
        bOk.setOnClickListener(v -> {
                    int _dd = dpDate.getDayOfMonth();
                    // DatePicker months start at 0, so 1 is added to get the calendar month.
                    int _mm = dpDate.getMonth() + 1;
                    int _yy = dpDate.getYear();
                    // Builds a zero-padded string: day 5 with picker month 2 gives "05.03."
                    // followed by the four-digit year.
                    String s = "";
                    if (_dd < 10) s = s + "0";
                    s = s + Integer.toString(_dd) + ".";
                    if (_mm < 10) s = s + "0";
                    s = s + Integer.toString(_mm) + "." + Integer.toString(_yy);
                    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                    try {
                        // Parsing gives midnight of the chosen day. Moving it to 23:59:59 makes
                        // today pass the check against today's midnight.
                        Date td = format.parse(s);
                        td.setHours(23);
                        td.setMinutes(59);
                        td.setSeconds(59);
                        if (checkdate) {
                            // Picking today gives 23:59:59 today, which is later than midnight and
                            // accepted. Picking yesterday gives 23:59:59 yesterday, which is
                            // earlier and refused. If parsing fails, the dialog stays open and
                            // nothing changes.
                            if (td.getTime() < SelectDate.getTime()) {
                                Toast.makeText(context, context.getString(R.string.msg_date_error), Toast.LENGTH_LONG).show();
                            } else {
                                etSrc.setText(s);
                                if (listener != null) listener.onMessage("OK", td);
                                closeDlg();
                            }
                        } else {

                            etSrc.setText(s);
                            if (listener != null) listener.onMessage("OK", td);
                            closeDlg();
                        }
                    } catch (ParseException e) {
                    }
                }
        );

        bCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDlg();
                    }
                }
        );

    }

    /**
     * Uses cancel rather than dismiss, so any cancel listener fires on both the OK path and the
     * Cancel path.
     */
    public void closeDlg() {
        DateInput.this.cancel();
    }


    @Override
    public void onClick(View v) {

    }
}
