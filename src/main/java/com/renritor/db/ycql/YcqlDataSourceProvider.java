/*
 * Connects YcqlDataSource to the platform's provider framework. The constructor names the managed
 * data source class, getConnectionURL builds a display URL from the connection settings, and
 * openDataSource creates a new YcqlDataSource from the caller's monitor and container on every
 * call.
 */
package com.renritor.db.ycql;

import com.renritor.db.ycql.model.YcqlDataSource;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.impl.AbstractDataSourceProvider;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class YcqlDataSourceProvider extends AbstractDataSourceProvider<YcqlDataSource> {
    public YcqlDataSourceProvider() {
        super(YcqlDataSource.class);
    }

    @Override
    public long getFeatures() {
        return 2L;
    }

    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        return "cql://" +
            connectionInfo.getHostName() + ":" +
            connectionInfo.getHostPort() + "/" +
            connectionInfo.getDatabaseName();
    }

    @NotNull
    @Override
    public YcqlDataSource openDataSource(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBException {
        return new YcqlDataSource(monitor, container);
    }

}
