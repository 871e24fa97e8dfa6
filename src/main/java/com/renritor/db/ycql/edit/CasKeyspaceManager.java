/*
 * Creates and drops keyspaces and keeps them in the data source's keyspace cache. A new keyspace
 * gets a default name and a SimpleStrategy replication map. The create statement appends that
 * keyspace's replication text verbatim after WITH REPLICATION.
 */
package com.renritor.db.ycql.edit;

import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.CasKeyspace;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

public class CasKeyspaceManager extends SQLObjectEditor<CasKeyspace, YcqlDataSource>
{

    @Override
    public long getMakerOptions(DBPDataSource dataSource)
    {
        return 4L;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, CasKeyspace> getObjectsCache(CasKeyspace object)
    {
        return object.getDataSource().getKeyspaceCache();
    }

    @Override
    protected CasKeyspace createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) {
        // Insertion order is kept, so the map iterates class first and replication_factor second.
        Map<String, String> replication = new LinkedHashMap<>();
        replication.put("class", "SimpleStrategy");
        // The default is three replicas; the factor is stored as a string, like every value in
        // this map.
        replication.put("replication_factor", "3");

        return new CasKeyspace((YcqlDataSource) container, "NewKeyspace", replication);
    }


    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) {
        CasKeyspace keyspace = command.getObject();
        // With the defaults this reads CREATE KEYSPACE IF NOT EXISTS, then the name as DBUtils
        // quotes it, then WITH REPLICATION =, then on the next line whatever getReplication
        // returns. That text must therefore be a valid CQL map. IF NOT EXISTS makes creating an
        // existing name a no-op.
        String cql = "CREATE KEYSPACE IF NOT EXISTS " + DBUtils.getQuotedIdentifier(keyspace) + " WITH REPLICATION =\n" + keyspace.getReplication();
        actions.add(
            new SQLDatabasePersistAction("Create keyspace", cql));
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) {
        CasKeyspace keyspace = command.getObject();
        actions.add(
            new SQLDatabasePersistAction("Drop keyspace", "DROP KEYSPACE " + DBUtils.getQuotedIdentifier(keyspace)));
    }
}
