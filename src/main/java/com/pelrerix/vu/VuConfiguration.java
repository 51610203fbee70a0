/*
 * Configures a second setup in the same way as ResadaConfiguration, with its own order layouts, a
 * default pay type of 2 and a different brand report table. Its task list is shorter: four
 * activity and command items first, then the reports.
 */
package com.pelrerix.vu;

import com.pelrerix.aps.NsiCustomerActivity;
import com.pelrerix.aps.NsiProductActivity;
import com.pelrerix.aps.R;
import com.pelrerix.common.ConfigurationInfo;
import com.pelrerix.common.TaskItem;
import com.pelrerix.util.ReportManager;

public class VuConfiguration extends ConfigurationInfo{
    public VuConfiguration() {
        mainLayout=R.layout.main;
        orderHeader=R.layout.orderhead_vu;
        cashCounterLayout=R.layout.cash_counter;
        productionDetail=R.layout.orderitem_vu;
        defaultPayType=2;
        brandReportName="db_report_brand_vu";
        // The REPORT items below build their own ReportInfo objects, whose ids and tables are set
        // apart from these registrations.
        reportManager.addReport("RepBrand","reportdl","db_report_total","", R.string.report_customer_title);
        reportManager.addReport("RepBrand1","reportdl","db_report_brand_vu","", R.string.report_brand_title);
        // Unlike ResadaConfiguration, the list here does not open with a DELIMITER, so the first
        // entry is an activity.
        taskList.add(new TaskItem(TaskItem.ACTIVITY,R.string.bt_customer, R.drawable.customer, NsiCustomerActivity.class));
        taskList.add(new TaskItem(TaskItem.ACTIVITY,R.string.bt_product, R.drawable.inventory, NsiProductActivity.class));
        taskList.add(new TaskItem(TaskItem.CUSTOM,R.string.bt_sync, R.drawable.order, "F_SYNC_INET"));
        taskList.add(new TaskItem(TaskItem.CUSTOM,R.string.bt_params, R.drawable.ic_comment_black_48dp, "F_SYNC_PARAM"));
        // Two DELIMITER items in a row sit between the command entries and the report entries.
        taskList.add(new TaskItem(TaskItem.DELIMITER, 0, 0, ""));
        taskList.add(new TaskItem(TaskItem.DELIMITER, 0, 0, ""));
        taskList.add(new TaskItem(TaskItem.REPORT,R.string.report_customer_title, R.drawable.repcust, new ReportManager.ReportInfo("RepCust","reportdl","db_report_total","", R.string.report_customer_title)));
        taskList.add(new TaskItem(TaskItem.REPORT,R.string.report_brand_title, R.drawable.repcust, new ReportManager.ReportInfo("RepBrand","reportdl","db_report_brand_vu","", R.string.report_brand_title)));
    }
}
