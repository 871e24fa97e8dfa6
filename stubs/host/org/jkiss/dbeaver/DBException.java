// Stand-in for the host platform's API: the checked error of database operations.
package org.jkiss.dbeaver;

public class DBException extends Exception {
    public DBException(String message) { super(message); }

    public DBException(String message, Throwable cause) { super(message, cause); }

    public DBException(Throwable cause) { super(cause.getMessage(), cause); }
}
