// Stand-in for UltraLite's ResultSet, over an H2 result set.
package com.welredex.ultralitejni12;

public class ResultSet {
    private final java.sql.ResultSet rs;

    ResultSet(java.sql.ResultSet rs) {
        this.rs = rs;
    }

    public boolean next() throws ULjException {
        return ULjException.wrap(rs::next);
    }

    public int getInt(int column) throws ULjException {
        return ULjException.wrap(() -> rs.getInt(column));
    }

    public int getInt(String column) throws ULjException {
        return ULjException.wrap(() -> rs.getInt(column));
    }

    public String getString(int column) throws ULjException {
        return ULjException.wrap(() -> rs.getString(column));
    }

    public java.util.Date getDate(int column) throws ULjException {
        return ULjException.wrap(() -> rs.getDate(column));
    }

    public float getFloat(int column) throws ULjException {
        return ULjException.wrap(() -> rs.getFloat(column));
    }

    public boolean isNull(int column) throws ULjException {
        return ULjException.wrap(() -> rs.getObject(column) == null);
    }

    public ResultSetMetadata getResultSetMetadata() throws ULjException {
        return new ResultSetMetadata(ULjException.wrap(rs::getMetaData));
    }

    public void close() throws ULjException {
        ULjException.wrap(() -> { rs.close(); return null; });
    }
}
