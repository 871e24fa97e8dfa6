// Stand-in for the host platform's API: the plug-in's entry point that opens data sources.
package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPDataSourceProvider {
    long getFeatures();

    String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo);

    DBPDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException;
}
