// Stand-in for the host platform's API: an open connection to a database.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;

public interface DBPDataSource extends DBPObject {
    DBPDataSourceContainer getContainer();

    SQLDialect getSQLDialect();

    DBPDataSourceInfo getInfo();

    DBCExecutionContext getDefaultContext(DBRProgressMonitor monitor, boolean meta);

    void close();
}
