// Stand-in for the host platform's API: an object manager of tables with default CREATE/DROP TABLE.
package org.jkiss.dbeaver.model.impl.sql.edit.struct;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

public abstract class SQLTableManager<OBJECT extends DBSEntity, CONTAINER extends DBSObject> extends SQLObjectEditor<OBJECT, CONTAINER> {

    public abstract Class<? extends DBSObject>[] getChildTypes();

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) throws DBException {
        OBJECT table = command.getObject();
        StringJoiner columns = new StringJoiner(", ", " (", ")");
        for (DBSEntityAttribute attribute : CommonUtils.safeCollection(table.getAttributes(monitor))) {
            // Each column is written as just its quoted name and type name; the host's table
            // manager also writes column modifiers such as nullability and defaults.
            columns.add(DBUtils.getQuotedIdentifier(attribute) + " " + attribute.getTypeName());
        }
        actions.add(new SQLDatabasePersistAction("Create table", "CREATE TABLE " + DBUtils.getObjectFullName(table, DBPEvaluationContext.DDL) + columns));
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) {
        actions.add(new SQLDatabasePersistAction("Drop table", "DROP TABLE " + DBUtils.getObjectFullName(command.getObject(), DBPEvaluationContext.DDL)));
    }
}
