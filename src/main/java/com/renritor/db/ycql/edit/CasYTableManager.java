/*
 * Gives the editor read-only tables that can still be deleted, with columns, keys and indexes as
 * child kinds. The edit and create checks both return false, and building a new table throws.
 * Table lookups go to the owning keyspace's table cache.
 */
package com.renritor.db.ycql.edit;

import com.renritor.db.ycql.model.CasKeyspace;
import com.renritor.db.ycql.model.CasTable;
import com.renritor.db.ycql.model.CasTableColumn;
import com.renritor.db.ycql.model.CasTableIndex;
import com.renritor.db.ycql.model.CasTableKey;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.impl.sql.edit.struct.SQLTableManager;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.utils.CommonUtils;

/**
 * Table Manager
 */
public class CasYTableManager extends SQLTableManager<CasTable, CasKeyspace> {

    /**
     * Column, key and index classes, in that order, are reported as a table's child types.
     */
    private static final Class<? extends DBSObject>[] CHILD_TYPES = CommonUtils.array(CasTableColumn.class, CasTableKey.class, CasTableIndex.class);

    @Override
    public boolean canEditObject(CasTable object) {
        return false;
    }

    @Override
    public boolean canCreateObject(Object container) {
        // Creation is blocked here and again by the throwing factory below, so no new table is
        // produced through this manager.
        return false;
    }

    @Override
    public boolean canDeleteObject(CasTable object) {
        // Drop statements are not built here; the inherited SQLTableManager supplies them.
        return true;
    }

    @Override
    public Class<? extends DBSObject>[] getChildTypes() {
        return CHILD_TYPES;
    }

    @Override
    protected CasTable createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) throws DBException {
        // Table creation is not supported
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public DBSObjectCache<? extends DBSObject, CasTable> getObjectsCache(CasTable object) {
        return object.getKeyspace().getTableCache();
    }

}
