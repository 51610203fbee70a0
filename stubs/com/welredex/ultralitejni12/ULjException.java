// Stand-in for UltraLite's ULjException (the library is not served by any registry): an error with
// UltraLite's error code and its numbered parameters, counted from 1.
package com.welredex.ultralitejni12;

public class ULjException extends Exception {
    private final int errorCode;
    private final String[] parameters;

    public ULjException(int errorCode, String message, String... parameters) {
        super(message);
        this.errorCode = errorCode;
        this.parameters = parameters;
    }

    static ULjException of(java.sql.SQLException e) {
        ULjException u = new ULjException(-e.getErrorCode(), e.getMessage());
        u.initCause(e);
        return u;
    }

    interface Sql<T> {
        T run() throws java.sql.SQLException;
    }

    /** Runs H2 work, reporting its errors as UltraLite's. */
    static <T> T wrap(Sql<T> work) throws ULjException {
        try {
            return work.run();
        } catch (java.sql.SQLException e) {
            throw of(e);
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getParameterCount() {
        return parameters.length;
    }

    public String getParameter(short index) {
        return parameters[index - 1];
    }
}
