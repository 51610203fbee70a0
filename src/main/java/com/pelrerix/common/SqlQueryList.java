package com.pelrerix.common;

/**
 * <p/>
 * Список именованных SQL запросов.
 * Для доступа к запросам используется метод ConfigurationInfo.getSqlQuerys.
 */
public final class SqlQueryList {

    /**
     * These names are keys for getSqlQuerys. rep_pko_list has no built-in entry, so a string
     * resource with that name must supply it.
     */
    public static final String REP_PKO_LIST = "rep_pko_list"; //выбрать все ПКО за день
    public static final String REP_PAYMENT_SELECT = "rep_pko_select";   //выбрать по день клиента
    public static final String REP_TOTAL_ITOG = "rep_total_itog";  //выбрать итого за день
    public static final String CUST_DETAIL = "cust_detail"; //выбрать детализацию работы с клиентом - сколько было оформлено документов. имя запроса

}
