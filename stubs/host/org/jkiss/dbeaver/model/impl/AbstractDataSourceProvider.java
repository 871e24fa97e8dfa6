// Stand-in for the host platform's API: base of data source providers, knowing the data source class.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.connection.DBPDataSourceProvider;

public abstract class AbstractDataSourceProvider<T extends DBPDataSource> implements DBPDataSourceProvider {
    private final Class<T> dataSourceClass;

    protected AbstractDataSourceProvider(Class<T> dataSourceClass) { this.dataSourceClass = dataSourceClass; }

    public Class<T> getDataSourceClass() { return dataSourceClass; }
}
