/*
 * Upgrades the schema to version 2 by rebuilding the operation_ext table. The table is first
 * dropped from the res_pda publication, then dropped, recreated with its new columns, and added
 * back to the publication; it has to leave the publication before it can be dropped. The
 * statements run in list order, and each one is closed in a finally block. The first ULjException
 * stops the remaining statements and passes to the caller.
 */
package com.pelrerix.dbmg.asa;

import com.welredex.ultralitejni12.Connection;
import com.welredex.ultralitejni12.PreparedStatement;
import com.welredex.ultralitejni12.ULjException;

import java.util.ArrayList;
import java.util.List;

public class UpgradeScript {

    public static UpgradeScript getInstance() {
        return new UpgradeScript();
    }

    public void upV2(Connection con) throws ULjException {
        List<String> sqlCommands = new ArrayList<>();
        sqlCommands.add("alter publication res_pda drop table operation_ext");
        sqlCommands.add("drop  TABLE operation_ext");

        // nRecord takes its values from a global autoincrement default with a partition size of
        // 1000000.
        sqlCommands.add("CREATE TABLE operation_ext ( "+
                        "nRecord integer not null default global autoincrement(1000000),"+
                        " oper_id integer not null,"+
                        "nkey1 integer null,"+
                        "vnotes varchar(100) null,"+
                        "string_value1 varchar(200) null,"+
                        "string_value2 varchar(200) null,"+
                        "string_value3 varchar(200) null,"+
                        "long_value1 integer null,"+
                        "long_value2 integer null,"+
                        "long_value3 integer null,"+
                        "num_value1 numeric(12,4) null,"+
                        "num_value2 numeric(12,4) null,"+
                        "num_value3 numeric(12,4) null,"+
                        " PRIMARY KEY (nRecord)"+
                        "    ) ");
        sqlCommands.add("alter publication res_pda add table operation_ext");



        for (String sql : sqlCommands) {
            PreparedStatement ps = con.prepareStatement(sql);
            try {
                ps.execute();
            } finally {
                ps.close();
            }
        }
    }

}
