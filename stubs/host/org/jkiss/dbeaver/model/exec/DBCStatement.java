// Stand-in for the host platform's API: a statement of a session.
package org.jkiss.dbeaver.model.exec;

public interface DBCStatement extends AutoCloseable {
    DBCSession getSession();

    String getQueryString();

    boolean executeStatement() throws DBCException;

    DBCResultSet openResultSet() throws DBCException;

    @Override
    void close();
}
