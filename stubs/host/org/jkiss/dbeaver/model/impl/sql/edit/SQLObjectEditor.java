// Stand-in for the host platform's API: an object manager; creates and deletes objects as queued commands.
package org.jkiss.dbeaver.model.impl.sql.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

public abstract class SQLObjectEditor<OBJECT extends DBSObject, CONTAINER extends DBSObject> {

    public boolean canCreateObject(Object container) { return true; }

    public boolean canDeleteObject(OBJECT object) { return true; }

    public boolean canEditObject(OBJECT object) { return true; }

    public long getMakerOptions(DBPDataSource dataSource) { return 0; }

    public abstract DBSObjectCache<? extends DBSObject, OBJECT> getObjectsCache(OBJECT object);

    protected abstract OBJECT createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException;

    protected abstract void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) throws DBException;

    protected abstract void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) throws DBException;

    public OBJECT createNewObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException {
        if (!canCreateObject(container)) throw new DBCFeatureNotSupportedException("Objects can't be created here");
        OBJECT object = createDatabaseObject(monitor, context, container, copyFrom, options);
        context.addCommand(new ObjectCreateCommand(object, options));
        return object;
    }

    public void deleteObject(DBECommandContext context, OBJECT object, Map<String, Object> options) throws DBException {
        if (!canDeleteObject(object)) throw new DBCFeatureNotSupportedException("Object '" + object.getName() + "' can't be deleted");
        context.addCommand(new ObjectDeleteCommand(object, options));
    }

    protected abstract class ObjectCommand implements DBECommandContext.Command {
        private final OBJECT object;
        private final Map<String, Object> options;

        private ObjectCommand(OBJECT object, Map<String, Object> options) {
            this.object = object;
            this.options = options;
        }

        public OBJECT getObject() { return object; }

        @Override
        public void persist(DBRProgressMonitor monitor, DBCExecutionContext context) throws DBException {
            List<DBEPersistAction> actions = new ArrayList<>();
            boolean create = this instanceof SQLObjectEditor.ObjectCreateCommand;
            if (create) addObjectCreateActions(monitor, context, actions, (ObjectCreateCommand) this, options);
            else addObjectDeleteActions(monitor, context, actions, (ObjectDeleteCommand) this, options);
            for (DBEPersistAction action : actions) {
                try (DBCSession session = context.openSession(monitor, DBCExecutionPurpose.UTIL, action.getTitle());
                     DBCStatement statement = session.prepareStatement(action.getScript())) {
                    statement.executeStatement();
                }
            }
            DBSObjectCache<? extends DBSObject, OBJECT> cache = getObjectsCache(object);
            if (cache == null) return;
            if (create) cache.cacheObject(object);
            else cache.removeObject(object, false);
        }
    }

    public class ObjectCreateCommand extends ObjectCommand {
        protected ObjectCreateCommand(OBJECT object, Map<String, Object> options) { super(object, options); }
    }

    public class ObjectDeleteCommand extends ObjectCommand {
        protected ObjectDeleteCommand(OBJECT object, Map<String, Object> options) { super(object, options); }
    }
}
