// Stand-in for the host platform's API: a command context that runs its queue in order on save.
package org.jkiss.dbeaver.model.impl.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class BasicCommandContext implements DBECommandContext {
    private final DBCExecutionContext executionContext;
    private final List<Command> commands = new ArrayList<>();

    public BasicCommandContext(DBCExecutionContext executionContext) { this.executionContext = executionContext; }

    @Override public DBCExecutionContext getExecutionContext() { return executionContext; }

    @Override public void addCommand(Command command) { commands.add(command); }

    @Override
    public void saveChanges(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        while (!commands.isEmpty()) {
            commands.get(0).persist(monitor, executionContext);
            commands.remove(0);
        }
    }
}
