// Stand-in for the host platform's API: an object whose rows can be read.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCSession;

public interface DBSDataContainer extends DBSObject {
    long readData(DBCSession session, DBDDataReceiver dataReceiver, DBDDataFilter dataFilter) throws DBException;
}
