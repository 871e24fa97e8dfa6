/*
 * Lets existing indexes be dropped but not created. Create requests throw and add no actions. A
 * drop builds one statement that prefixes the keyspace to the index's qualified name, and lookups
 * use the owning table's index cache.
 */
package com.renritor.db.ycql.edit;

import com.renritor.db.ycql.model.CasTable;
import com.renritor.db.ycql.model.CasTableIndex;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

/**
 * Index manager
 */
public class CasYIndexManager extends SQLObjectEditor<CasTableIndex, CasTable>
{

    @Override
    public boolean canDeleteObject(CasTableIndex object) {
        return true;
    }

    @Override
    protected CasTableIndex createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException {
        // Building a new index always throws, and the create-actions method below adds nothing.
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) {

    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) {
        CasTableIndex index = command.getObject();
        // For an index in keyspace ks this gives DROP INDEX ks. followed by the index's fully
        // qualified DDL name, with the keyspace quoted as DBUtils quotes identifiers.
        actions.add(
            new SQLDatabasePersistAction("Drop index", "DROP INDEX " + DBUtils.getQuotedIdentifier(index.getTable().getKeyspace()) + "." + index.getFullyQualifiedName(DBPEvaluationContext.DDL)));
    }

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        // Returns 1, where the other index and keyspace managers return 4.
        return 1L;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, CasTableIndex> getObjectsCache(CasTableIndex object) {
        // Uses the same table-level index cache as the other index manager.
        return object.getTable().getIndexCache();
    }

}
