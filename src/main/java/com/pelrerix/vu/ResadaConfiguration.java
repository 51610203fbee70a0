/*
 * Configures one setup by filling fields inherited from ConfigurationInfo in its constructor. It
 * sets four layout resources and the brand report name, registers four reports with reportManager,
 * and builds the ordered taskList of menu items. No value is computed, so changing the menu means
 * editing the order of the add calls.
 */
package com.pelrerix.vu;

import com.pelrerix.aps.CashCounterActivity_;
import com.pelrerix.aps.NsiCustomerActivity;
import com.pelrerix.aps.NsiProductActivity;
import com.pelrerix.aps.R;
import com.pelrerix.common.ConfigurationInfo;
import com.pelrerix.common.TaskItem;
import com.pelrerix.util.ReportManager;

/**
 * Each TaskItem's first argument matches the kind of its last one: ACTIVITY takes an activity
 * class, REPORT a report, CUSTOM a command string, and DELIMITER has no title, icon or target.
 */
public class ResadaConfiguration extends ConfigurationInfo {
    public ResadaConfiguration() {
        mainLayout = R.layout.main;
        orderHeader = R.layout.orderhead;
        cashCounterLayout = R.layout.cash_counter;
        productionDetail = R.layout.orderitem;
        // Matches the table name given for RepBrand below, db_report_brand.
        brandReportName = "db_report_brand";
        // Each report is registered with an id, three strings (the third empty in every call here)
        // and a title resource, and the same four ids reappear in the REPORT task items.
        reportManager.addReport("RepCust","reportdl","db_report_total","", R.string.report_customer_title);
        reportManager.addReport("RepBrand","reportdl","db_report_brand","", R.string.report_brand_title);
        reportManager.addReport("RepPlan","report_plan","db_report_plan","", R.string.report_plan_title);
        reportManager.addReport("RepPko","reportdl","db_report_pko","", R.string.report_pko_title);

        // The list starts and ends with a DELIMITER item, and further DELIMITER items split it into
        // groups.
        taskList.add(new TaskItem(TaskItem.DELIMITER, 0, 0, ""));
        // REPORT items build their own ReportInfo, whose arguments repeat those given to addReport
        // for the same id, so keeping a report in step means editing both places.
        taskList.add(new TaskItem(TaskItem.REPORT,R.string.report_plan_title, R.drawable.rs_plan, new ReportManager.ReportInfo("RepPlan","report_plan","db_report_plan","", R.string.report_plan_title)));

        taskList.add(new TaskItem(TaskItem.DELIMITER, 0, 0, ""));
        taskList.add(new TaskItem(TaskItem.ACTIVITY,R.string.bt_product, R.drawable.rs_inventory, NsiProductActivity.class));

        taskList.add(new TaskItem(TaskItem.REPORT,R.string.report_customer_title, R.drawable.rs_rep_cust, new ReportManager.ReportInfo("RepCust","reportdl","db_report_total","", R.string.report_customer_title)));
        taskList.add(new TaskItem(TaskItem.REPORT,R.string.report_pko_title, R.drawable.rs_reppko, new ReportManager.ReportInfo("RepPko","reportdl","db_report_pko","", R.string.report_pko_title)));

        taskList.add(new TaskItem(TaskItem.ACTIVITY,R.string.bt_customer, R.drawable.rs_customer, NsiCustomerActivity.class));
        taskList.add(new TaskItem(TaskItem.REPORT,R.string.report_brand_title, R.drawable.rs_rep_tm, new ReportManager.ReportInfo("RepBrand","reportdl","db_report_brand","", R.string.report_brand_title)));

        taskList.add(new TaskItem(TaskItem.ACTIVITY,R.string.bt_cash_count, R.drawable.rs_cashe_total,CashCounterActivity_.class));
        // CUSTOM items carry a command string instead of a class or a report, and the same strings
        // are used in VuConfiguration.
        taskList.add(new TaskItem(TaskItem.CUSTOM,R.string.bt_params, R.drawable.rs_setting, "F_SYNC_PARAM"));

        taskList.add(new TaskItem(TaskItem.CUSTOM,R.string.bt_sync, R.drawable.rs_sync, "F_SYNC_INET"));
        taskList.add(new TaskItem(TaskItem.CUSTOM,R.string.bt_del_all,R.drawable.rs_recycle, "F_DEL_OLD"));
        taskList.add(new TaskItem(TaskItem.DELIMITER, 0, 0, ""));

    }
}
