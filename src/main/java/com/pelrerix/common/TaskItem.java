/*
 * Describes one entry of a task menu and runs it: action picks the kind, text and image are
 * resource ids that TaskItemAdapter shows, and userData carries what the action needs. doAction
 * reads userData as a Class to start for ACTIVITY, as a ReportManager.ReportInfo whose view and
 * SQL are passed to ReportTemplateActivity for REPORT, and as a String handed to the caller's
 * OnCustomActionEvent for CUSTOM.
 */
package com.pelrerix.common;

import android.app.Activity;
import android.content.Intent;

import com.pelrerix.aps.ReportTemplateActivity;
import com.pelrerix.util.ReportManager;

public class TaskItem {
    public static final int ACTIVITY = 0;
    public static final int REPORT = 1;
    public static final int CUSTOM = 2;
    public static final int DELIMITER = 3;

    private int action;
    private int text;
    private int image;
    private Object userData;

    public TaskItem(int action, int text, int image, Object userData) {
        this.action = action;
        this.text = text;
        this.image = image;
        this.userData = userData;
    }

    public int getAction() {
        return action;
    }

    public int getText() {
        return text;
    }

    public int getImage() {
        return image;
    }

    public Object getUserData() {
        return userData;
    }

    /**
     * DELIMITER and unknown actions do nothing; event is used only for CUSTOM, so it may be null
     * for the other kinds.
     */
    public void doAction(Activity sender, OnCustomActionEvent event) {
        //выбираем что делать
        switch (action) {
            case ACTIVITY: //Call Activity
                doActivity(sender);
                break;
            case REPORT: //Call Report
                doReport(sender);
                break;
            case CUSTOM: //Call Custom - функция которая ответственна за это реализуется вне, а мы только сообщим
                event.onAction((String) userData);
                break;
        }
    }

    public interface OnCustomActionEvent {
        void onAction(String userData);
    }

    private void doActivity(Activity sender) {
        // userData must be an Activity class here, or the cast throws.
        Intent intent = new Intent(sender, (Class) userData);
        sender.startActivity(intent);

    }

    private void doReport(Activity sender) {

        ReportManager.ReportInfo row = (ReportManager.ReportInfo) userData;
        Intent intent = new Intent(sender, ReportTemplateActivity.class);
        intent.putExtra("REPORTDATA", "Report");
        intent.putExtra("REPORTVIEW", row.getReportView());
        intent.putExtra("REPORTSQL", row.getReportSql());

        sender.startActivity(intent);
    }
}
