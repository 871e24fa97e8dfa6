// Stand-in for the host platform's API: the requested feature is not supported.
package org.jkiss.dbeaver.model.exec;

public class DBCFeatureNotSupportedException extends DBCException {
    public DBCFeatureNotSupportedException() { super("Feature not supported"); }

    public DBCFeatureNotSupportedException(String message) { super(message); }
}
