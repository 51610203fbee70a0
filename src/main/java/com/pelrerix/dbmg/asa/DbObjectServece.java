package com.pelrerix.dbmg.asa;

import com.welredex.ultralitejni12.Connection;
import com.welredex.ultralitejni12.PreparedStatement;
import com.welredex.ultralitejni12.ULjException;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;



/**
 * Runs SQL against an UltraLite connection, binding named parameters taken from a map.
 */
public class DbObjectServece {

    /**
     * Only String, Integer, java.sql.Date and Float values are bound, each under its map key, and
     * a null value is bound as null; values of other types are passed over.
     */
    protected boolean setParameter(PreparedStatement ps, Map<String, Object> params) {
        // A null map means no parameters, so the statement still runs.
        if (params == null) return true;
        for (Map.Entry<String, Object> param : params.entrySet()) {
            try {
                if (param.getValue() == null) {
                    ps.setNull(param.getKey());
                } else if (param.getValue().getClass() == String.class) {
                    ps.set(param.getKey(), (String) param.getValue());
                } else if (param.getValue().getClass() == Integer.class) {
                    ps.set(param.getKey(), ((Integer) param.getValue()).intValue());
                } else if (param.getValue().getClass() == Date.class) {
                    ps.set(param.getKey(), (Date) param.getValue());
                } else if (param.getValue().getClass() == Float.class) {
                    ps.set(param.getKey(), ((Float) param.getValue()).floatValue());
                }
            } catch (ULjException ignored) {
            }
        }

        return true;
    }


    /**
     * Returns the new identity only when isNewRow is set; otherwise it returns 0, and -1 when
     * prepare or execute throws ULjException.
     */
    public int doSql(Connection conn, final HashMap<String, Object> param, final String sql, final boolean isNewRow, DbRecord rec) {
        int newid = 0;
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
            if (setParameter(ps, param)) {
                ps.execute();
                if (isNewRow) {
                    // Read right after execute on the same connection, so it refers to this
                    // insert.
                    newid = (int) conn.getLastIdentity();
                } else {
                    newid = 0;
                }

            }

        } catch (ULjException e) {
            newid = -1;
        } finally {
            DbObject.close(ps, null);
        }
        return newid;
    }

}
