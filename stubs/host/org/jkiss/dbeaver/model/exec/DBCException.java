// Stand-in for the host platform's API: an error while executing in a context.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;

public class DBCException extends DBException {
    public DBCException(String message) { super(message); }

    public DBCException(String message, Throwable cause) { super(message, cause); }

    public DBCException(Throwable cause, DBCExecutionContext context) { super(cause); }

    public DBCException(String message, Throwable cause, DBCExecutionContext context) { super(message, cause); }
}
