/*
 * Registry of report definitions keyed by their data name. Each ReportInfo holds the data, view,
 * SQL and total-column strings plus a name resource id. The static constants are string keys for
 * those same four parts.
 */
package com.pelrerix.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportManager {
		
		public static final String REPORTVIEW = "REPORTVIEW";
		public static final String REPORTDATA = "REPORTDATA";
		public static final String REPORTSQL = "REPORTSQL";
		public static final String TOTALCOLUMN = "TOTALCOLUMN";
		
		/**
		 * A HashMap, so getReportList returns reports in no set order.
		 */
		private Map<String,ReportInfo> reportList = new HashMap<String,ReportInfo>();
		
		/**
		 * Holds the values given to its constructor and exposes them through getters.
		 */
		public static class ReportInfo{
			
			String reportData;
			String reportView;
			String reportSql;
			String totalColumn;
			int reportNameId;
			
			
			public ReportInfo(String reportData, String reportView, String reportSql, String totalColumn,int reportNameId){
				      this.reportData = reportData;
				      this.reportView = reportView;
				      this.reportSql = reportSql;
				      this.totalColumn = totalColumn;
				      this.reportNameId = reportNameId;
			}
			
			public String getReportData() {
				return reportData;
			}

			public String getReportView() {
				return reportView;
			}

			public String getReportSql() {
				return reportSql;
			}
			

			public String getTotalColumn() {
				return totalColumn;
			}

			public int getReportNameId() {
				return reportNameId;
			}

		}
			
		public void addReport(String reportData, String reportView, String reportSql, String totalColumn,int reportNameId){
			
			// The first registration wins: a later addReport with the same reportData is ignored,
			// even if its other values differ.
			ReportInfo report = reportList.get(reportData);
			
			if(report == null){
				
				reportList.put(reportData, new ReportInfo(reportData, reportView, reportSql, totalColumn, reportNameId));
				
			}
			
		}		
		
		public List<ReportInfo> getReportList() {
			// Returns a new list, so callers can change it without touching the registry, but the
			// ReportInfo objects in it are shared.
			return new ArrayList<ReportInfo>(reportList.values());
		}	
		
}
