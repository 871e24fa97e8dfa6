// Stand-in for the host platform's API: a configured connection that holds its open data source.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBPDataSourceContainer extends DBSObject {
    DBPDriver getDriver();

    DBPConnectionConfiguration getConnectionConfiguration();

    DBPConnectionConfiguration getActualConnectionConfiguration();

    DBPDataSource getDataSource();
}
