// Stand-in for the host platform's API: receives the rows a data container reads.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;

public interface DBDDataReceiver {
    void fetchStart(DBCSession session, DBCResultSet resultSet) throws DBCException;

    void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException;
}
