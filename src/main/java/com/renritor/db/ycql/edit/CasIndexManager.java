/*
 * Builds the CQL for creating and dropping secondary indexes and keeps them in the table's index
 * cache. A new index starts as a placeholder on its container table. At save time its columns and
 * custom flag are turned into a single CREATE statement, while a drop uses the index's fully
 * qualified name.
 */
package com.renritor.db.ycql.edit;

import com.renritor.db.ycql.model.CasTable;
import com.renritor.db.ycql.model.CasTableIndex;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableIndexColumn;
import org.jkiss.utils.CommonUtils;

/**
 * Index manager
 */
public class CasIndexManager extends SQLObjectEditor<CasTableIndex, CasTable>
{

    @Override
    public boolean canCreateObject(Object container) {
        return true;
    }

    @Override
    public boolean canDeleteObject(CasTableIndex object) {
        return true;
    }

    @Override
    protected CasTableIndex createDatabaseObject(
        DBRProgressMonitor monitor,
        DBECommandContext context,
        Object container,
        Object copyFrom,
        Map<String, Object> options)
    {
        // The container is cast without a check, so it must be a CasTable. The index starts with
        // the placeholder name new_index.
        return new CasTableIndex((CasTable) container, "new_index", false);
    }

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) {
        CasTableIndex index = command.getObject();
        boolean custom = index.isCustom();
        StringBuilder sql = new StringBuilder("CREATE ");
        if (custom) {
            sql.append("CUSTOM ");
        }
        // For a custom index idx on ks.t over columns a and b, this line plus the loop below give
        // CREATE CUSTOM INDEX idx ON ks.t (a,b), with identifiers quoted as DBUtils decides.
        sql.append("INDEX ").append(DBUtils.getQuotedIdentifier(index)).append(" ON ").append(DBUtils.getObjectFullName(index.getTable(), DBPEvaluationContext.DDL)).append(" (");
        boolean firstColumn = true;
        // A null column list is treated as empty, which leaves the statement with empty
        // parentheses.
        for (DBSTableIndexColumn indexColumn : CommonUtils.safeCollection(index.getAttributeReferences(monitor))) {
            // A comma goes before every column except the first, so no separator trails the list.
            if (!firstColumn) {
                sql.append(",");
            }
            sql.append(DBUtils.getQuotedIdentifier(indexColumn));
            firstColumn = false;
        }
        sql.append(")");

        String indexClassName = index.getIndexClassName();
        // The USING clause is added only for custom indexes with a non-empty class name. The class
        // name is quoted as a string literal, not as an identifier.
        if (custom && CommonUtils.isNotEmpty(indexClassName)) {
            sql.append(" USING ").append(SQLUtils.quoteString(index.getDataSource(), indexClassName));
        }

        actions.add(
                new SQLDatabasePersistAction("Create index", sql.toString()));
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) {
        actions.add(
                new SQLDatabasePersistAction("Drop index", "DROP INDEX " + command.getObject().getFullyQualifiedName(DBPEvaluationContext.DDL)));
    }

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        return 4L;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, CasTableIndex> getObjectsCache(CasTableIndex object)
    {
        // Lookups and updates go through the owning table's index cache.
        return object.getTable().getIndexCache();
    }

}
