// Stand-in for the host platform's API: a unit of work in an execution context.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCSession extends AutoCloseable {
    DBCExecutionContext getExecutionContext();

    DBPDataSource getDataSource();

    DBRProgressMonitor getProgressMonitor();

    DBCExecutionPurpose getPurpose();

    String getTaskTitle();

    DBCStatement prepareStatement(String query) throws DBCException;

    @Override
    void close();
}
