// Stand-in for the host platform's API: a connection descriptor that opens and closes its data source.
package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DataSourceDescriptor implements DBPDataSourceContainer {
    private final String name;
    private final DBPDriver driver;
    private final DBPConnectionConfiguration configuration;
    private DBPDataSource dataSource;

    public DataSourceDescriptor(String name, DBPDriver driver, DBPConnectionConfiguration configuration) {
        this.name = name;
        this.driver = driver;
        this.configuration = configuration;
    }

    public DBPDataSource connect(DBRProgressMonitor monitor) throws DBException {
        dataSource = driver.getDataSourceProvider().openDataSource(monitor, this);
        return dataSource;
    }

    public void disconnect() {
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
    }

    @Override public String getName() { return name; }
    @Override public String getDescription() { return null; }
    @Override public DBSObject getParentObject() { return null; }
    @Override public DBPDataSource getDataSource() { return dataSource; }
    @Override public boolean isPersisted() { return true; }
    @Override public DBPDriver getDriver() { return driver; }
    @Override public DBPConnectionConfiguration getConnectionConfiguration() { return configuration; }
    /**
     * In this stub this is the same object as the stored configuration, whereas the host platform
     * returns a resolved copy, with variables substituted, while connected.
     */
    @Override public DBPConnectionConfiguration getActualConnectionConfiguration() { return configuration; }
}
