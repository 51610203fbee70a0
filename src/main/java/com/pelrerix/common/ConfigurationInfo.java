package com.pelrerix.common;

import com.pelrerix.util.App;
import com.pelrerix.util.ReportManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-configuration layout ids, task list and named SQL. Queries in the built-in map take
 * precedence over string resources of the same name.
 */
public abstract class ConfigurationInfo {
	

    public int mainLayout;
    public String brandReportName;
    public int cashCounterLayout;
    public int orderHeader;
    public int productionDetail;
    public Integer defaultPayType = null;
    public List<TaskItem> taskList = new ArrayList<>();
    private final Map<String, String> sqlQuerys = new HashMap<>();
    protected final ReportManager reportManager = new ReportManager();

    public ConfigurationInfo() {

        // Queries use named parameters such as :a_date and :a_partner, which callers must bind.
        sqlQuerys.put("rep_pko_select"
                , "select c.cust_name " +
                        ", \n       op.oper_id" +
                        ",\n       op.nsum " +
                        "\n from operation op inner join customer c on op.partner_id = c.cust_id " +
                        "\n where oper_type = 2 " +
                        " and oper_date = :a_date "
        );

        // Totals for today. norderCnt counts joined rows of type 1, so one order with three detail
        // lines adds 3.
        sqlQuerys.put("rep_total_itog",
                "select sum(if op.oper_type = 2 then nsum else 0 endif ) as npaySum," +
                        "sum( if op.oper_type = 1 then od.qty *od.price else 0 endif ) as norderSum," +
                        "sum ( if op.oper_type = 1 then 1 else 0 endif ) as norderCnt " +
                        " from operation op left outer join operation_detail od on op.oper_id = od.oper_id " +
                        "  where op.oper_date = current date "
        );

        sqlQuerys.put("cust_detail",
                " select " +
                        " if oper_type = 1 then 'РН ' else  'ПКО' endif " +
                        " || ' к-во док : ' || string(count(op.oper_id)) || ' на сумму : ' || " +
                        " string(  cast( if oper_type = 1 then sum(od.qty *od.price) else sum(op.nsum) endif as numeric(12,2) ) ) as info " +
                        " from operation op left outer join operation_detail od on op.oper_id = od.OPER_ID " +
                        " where op.oper_date >= current date and partner_id = :a_partner " +
                        " group by oper_type , partner_id "
        );

    }

    public ReportManager getReportManager() {
        return this.reportManager;
    }

    /**
     * queryId is a plain resource name such as "rep_pko_list", not an R.string field. With no such
     * resource, getIdentifier returns 0 and SQLQueryNotFound is thrown.
     */
    public String getSqlQuerys(final String queryId) throws SQLQueryNotFound {
        String query = this.sqlQuerys.get(queryId); //сначала мы ишем запрос в уже заданных
        if (query == null) {
            //ищем в файле какойто аналогичный ресурс(список всех имен ресурсов можно посмотреть в файла R)
            // формат R.string.queryId
            //в качестве параметра нужно передать строку в формате queryId а не R.string.queryId
            //если сформировать вида string.ИМЯ_РЕСУРСА то мы сможем получить int id -номер ресурса по его имени
            // в терминологии Android:id
            //теперь полученый id передаем в функцию получения данных из ресурсов
            int id = App.getInstance().getResources().getIdentifier(
                            queryId
                            , "string"
                            , App.getInstance().getPackageName());
            if (id != 0) query = App.getInstance().getResources().getString(id);
        }
        if (query == null) {
            throw new SQLQueryNotFound("Query " + queryId + " not found");
        }
        return query;
    }

    // при неудаче поиска выбрасываем искючение и обрабатываем его в функции вызова
    public class SQLQueryNotFound extends Exception {
        /**
         * This is a non-static inner class, so an instance needs an enclosing ConfigurationInfo,
         * as getSqlQuerys provides.
         */
        public SQLQueryNotFound(String mymsg) {
            super(mymsg);
        }
    }

}
