// Stand-in for UltraLite's ResultSetMetadata, over H2's metadata. Domain types as UltraLite
// numbers them: 2 integers, 3 decimals and floating types, 6 dates, 13 timestamps, 9 strings.
package com.welredex.ultralitejni12;

import java.sql.ResultSetMetaData;
import java.sql.Types;

public class ResultSetMetadata {
    private final ResultSetMetaData md;

    ResultSetMetadata(ResultSetMetaData md) {
        this.md = md;
    }

    public int getColumnCount() throws ULjException {
        return ULjException.wrap(md::getColumnCount);
    }

    public String getWrittenName(int column) throws ULjException {
        return ULjException.wrap(() -> md.getColumnLabel(column));
    }

    public String getTableColumnName(int column) throws ULjException {
        return ULjException.wrap(() -> md.getColumnName(column));
    }

    public short getDomainType(int column) throws ULjException {
        switch (ULjException.wrap(() -> md.getColumnType(column))) {
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: case Types.BIGINT: case Types.BOOLEAN:
                return 2;
            case Types.NUMERIC: case Types.DECIMAL: case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                return 3;
            case Types.DATE:
                return 6;
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                return 13;
            default:
                return 9;
        }
    }
}
