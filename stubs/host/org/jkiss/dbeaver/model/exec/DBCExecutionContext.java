// Stand-in for the host platform's API: a connection context in which sessions run.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCExecutionContext {
    DBPDataSource getDataSource();

    String getContextName();

    boolean isConnected();

    DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle);

    void checkContextAlive(DBRProgressMonitor monitor) throws DBException;

    void invalidateContext(DBRProgressMonitor monitor, DBCInvalidatePhase phase) throws DBException;

    void close();

    DBCExecutionContextDefaults<?, ?> getContextDefaults();
}
