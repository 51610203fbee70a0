/*
 * Key names for the fields of a price request: email, customer id and name, group and sub-group
 * lists, manager and price id.
 */
package com.pelrerix.common;

public class RequestConst {
    public static class PriceRequest {
        public static String eMail = "email";
        public static String customerId = "custid";
        public static String customerName = "custname";
        public static String groupList = "grouplist";
        public static String subgroupList = "subgrouplist";
        public static String manager = "manager";
        public static String priceId = "priceid";
    }
}
