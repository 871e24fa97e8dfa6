// Stand-in for the host platform's API: queued object changes, saved through an execution context.
package org.jkiss.dbeaver.model.edit;

import java.util.Map;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBECommandContext {
    interface Command {
        void persist(DBRProgressMonitor monitor, DBCExecutionContext executionContext) throws DBException;
    }

    DBCExecutionContext getExecutionContext();

    void addCommand(Command command);

    void saveChanges(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException;
}
