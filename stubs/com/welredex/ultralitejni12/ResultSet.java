// Stand-in for UltraLite's ResultSet, over an H2 result set.
package com.welredex.ultralitejni12;

import java.sql.SQLException;

public class ResultSet {
    private final java.sql.ResultSet rs;

    ResultSet(java.sql.ResultSet rs) {
        this.rs = rs;
    }

    private interface Read<T> {
        T get() throws SQLException;
    }

    private static <T> T read(Read<T> r) throws ULjException {
        try {
            return r.get();
        } catch (SQLException e) {
            throw ULjException.of(e);
        }
    }

    public boolean next() throws ULjException {
        return read(rs::next);
    }

    public int getInt(int column) throws ULjException {
        return read(() -> rs.getInt(column));
    }

    public int getInt(String column) throws ULjException {
        return read(() -> rs.getInt(column));
    }

    public String getString(int column) throws ULjException {
        return read(() -> rs.getString(column));
    }

    public java.util.Date getDate(int column) throws ULjException {
        return read(() -> rs.getDate(column));
    }

    public float getFloat(int column) throws ULjException {
        return read(() -> rs.getFloat(column));
    }

    public boolean isNull(int column) throws ULjException {
        return read(() -> rs.getObject(column) == null);
    }

    public ResultSetMetadata getResultSetMetadata() throws ULjException {
        return new ResultSetMetadata(read(rs::getMetaData));
    }

    public void close() throws ULjException {
        read(() -> { rs.close(); return null; });
    }
}
