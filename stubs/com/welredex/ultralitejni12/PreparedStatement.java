// Stand-in for UltraLite's PreparedStatement, over H2. Named parameters (:name) are set by name,
// ? parameters by position counted from 1.
package com.welredex.ultralitejni12;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

public class PreparedStatement {
    interface Action {
        void run() throws SQLException;
    }

    private final Connection conn;
    private final java.sql.PreparedStatement stmt;
    private final List<String> names;
    private final Action action;
    private final Action after;

    PreparedStatement(Connection conn, java.sql.PreparedStatement stmt, List<String> names, Action action, Action after) {
        this.conn = conn;
        this.stmt = stmt;
        this.names = names;
        this.action = action;
        this.after = after;
    }

    private void bind(int index, Object value) throws ULjException {
        try {
            if (value instanceof java.util.Date) value = new java.sql.Date(((java.util.Date) value).getTime());
            else if (value instanceof Float) value = new BigDecimal(value.toString());
            stmt.setObject(index, value);
        } catch (SQLException e) {
            throw ULjException.of(e);
        }
    }

    private void bind(String name, Object value) throws ULjException {
        boolean found = false;
        for (int i = 0; i < names.size(); i++) {
            if (name.equalsIgnoreCase(names.get(i))) {
                bind(i + 1, value);
                found = true;
            }
        }
        if (!found) throw new ULjException(-110, "Item '" + name + "' not found", name);
    }

    public void set(int index, int value) throws ULjException { bind(index, value); }

    public void set(int index, String value) throws ULjException { bind(index, value); }

    public void set(String name, int value) throws ULjException { bind(name, value); }

    public void set(String name, float value) throws ULjException { bind(name, (Float) value); }

    public void set(String name, String value) throws ULjException { bind(name, value); }

    public void set(String name, java.util.Date value) throws ULjException { bind(name, value); }

    public void setNull(String name) throws ULjException { bind(name, null); }

    public boolean execute() throws ULjException {
        try {
            if (action != null) {
                action.run();
                return false;
            }
            boolean result = stmt.execute();
            java.sql.ResultSet keys = stmt.getGeneratedKeys();
            if (keys != null && keys.next()) conn.lastIdentity = keys.getLong(1);
            if (after != null) after.run();
            return result;
        } catch (SQLException e) {
            throw ULjException.of(e);
        }
    }

    public ResultSet executeQuery() throws ULjException {
        return new ResultSet(ULjException.wrap(stmt::executeQuery));
    }

    public void close() throws ULjException {
        if (stmt != null) ULjException.wrap(() -> { stmt.close(); return null; });
    }
}
