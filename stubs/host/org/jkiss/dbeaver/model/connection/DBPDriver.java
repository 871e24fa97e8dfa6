// Stand-in for the host platform's API: a driver entry and its data source provider.
package org.jkiss.dbeaver.model.connection;

public interface DBPDriver {
    String getId();

    String getName();

    DBPDataSourceProvider getDataSourceProvider();
}
