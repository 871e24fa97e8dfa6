// Stand-in for the host platform's API: the default catalog and schema of a context.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBCExecutionContextDefaults<CATALOG extends DBSObject, SCHEMA extends DBSObject> {
    CATALOG getDefaultCatalog();

    SCHEMA getDefaultSchema();

    boolean supportsCatalogChange();

    boolean supportsSchemaChange();

    void setDefaultCatalog(DBRProgressMonitor monitor, CATALOG catalog, SCHEMA schema) throws DBCException;

    void setDefaultSchema(DBRProgressMonitor monitor, SCHEMA schema) throws DBCException;

    boolean refreshDefaults(DBRProgressMonitor monitor, boolean useBootstrapSettings) throws DBException;

    DBCCachedContextDefaults getCachedDefault();
}
