/*
 * A compound view showing seven weekday labels that the user taps to select one day or, with
 * multipleSelect on, several. init inflates the layout, binds the labels and attaches click
 * handlers. The selection lives in selectedSet as position tags "1" to "7", and redrawViews
 * repaints each label's background from that set. getSelectedDay and setSelectedDay convert the
 * set to and from a comma-separated string.
 */
package com.pelrerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrerix.aps.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.SortedSet;
import java.util.TreeSet;

public class DayOfWeekSelector extends LinearLayout {

    /**
     * Label i shows the weekday at position i counted from the locale's first day of the week, not
     * a fixed Calendar day.
     */
    TextView[] tvD = new TextView[7];

    /**
     * TreeSet keeps strings in sorted order, which for the tags "1" to "7" equals numeric order,
     * so days chosen by clicks come out ascending.
     */
    SortedSet<String> selectedSet = new TreeSet<>();
    Context context;
    boolean multipleSelect = false;

    public DayOfWeekSelector(Context context) {
        super(context);
        this.context = context;
        init();
    }



    public DayOfWeekSelector(Context context, AttributeSet attribute) {
        super(context, attribute);
        this.context = context;
        init();
    }

    public DayOfWeekSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void redrawViews() {
        for (TextView v : tvD) {
            String d = (String) v.getTag();
            if (selectedSet.contains(d)) {
                v.setBackgroundResource(R.drawable.rounded_corner_selected);
            } else {
                v.setBackgroundResource(R.drawable.rounded_corner);
            }
        }
    }


    public String getSelectedDay() {
        String result="";
        for (String days : selectedSet) {
            if (!result.isEmpty()) result += ",";
            result += days;
        }
        return result;

    }

    /**
     * Adds to the current selection without clearing it and without checking multipleSelect, so
     * several days can be set even in single mode.
     */
    public void setSelectedDay(String selectedDay) {
        for (String days : selectedDay.split(",")) {
            selectedSet.add(days);
        }
        redrawViews();
    }

    public boolean isMultipleSelect() {
        return multipleSelect;
    }

    public void setMultipleSelect(boolean multipleSelect) {
        this.multipleSelect = multipleSelect;
    }

    private void init() {
        Calendar calendar = Calendar.getInstance();

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_day_of_week, this);
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] dayNames = symbols.getShortWeekdays();
        int firstDay = calendar.getFirstDayOfWeek();

        // In the layout editor the labels are not looked up, so the tvD entries stay null.
        if (!this.isInEditMode()) {
            for (int i = 0; i < 7; i++) {
                int viewId = context.getResources().getIdentifier("tvD" + String.valueOf(i + 1), "id", context.getPackageName());
                tvD[i] = findViewById(viewId);
                // wrap the weekday index back into the range 1..7
                int curDay = (firstDay + i - 1) % 7 + 1;
                tvD[i].setText(dayNames[curDay]);
                // The tag is the position, not the weekday, so with Monday first, tag "1" means
                // Monday.
                tvD[i].setTag(String.valueOf(i + 1));
                tvD[i].setOnClickListener(v -> {
                    String d = (String) v.getTag();
                    // Tapping an unselected label selects it, clearing the others first in single
                    // mode; tapping a selected one deselects it, so the selection can become
                    // empty.
                    if (!selectedSet.contains(d)) {
                        if (multipleSelect) {
                            selectedSet.add(d);
                        } else {
                            selectedSet.clear();
                        }
                        selectedSet.add(d);
                    } else {
                        selectedSet.remove(d);
                    }
                    redrawViews();
                });

            }
        }
    }

}
