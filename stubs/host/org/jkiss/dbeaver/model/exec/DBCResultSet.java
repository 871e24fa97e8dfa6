// Stand-in for the host platform's API: the rows a statement returned.
package org.jkiss.dbeaver.model.exec;

public interface DBCResultSet extends AutoCloseable {
    DBCSession getSession();

    boolean nextRow() throws DBCException;

    Object getAttributeValue(int index) throws DBCException;

    DBCResultSetMetaData getMeta() throws DBCException;

    @Override
    void close();
}
