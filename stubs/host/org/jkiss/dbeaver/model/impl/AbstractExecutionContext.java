// Stand-in for the host platform's API: base of execution contexts of a data source.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractExecutionContext<DATASOURCE extends DBPDataSource, INSTANCE> implements DBCExecutionContext {
    protected final DATASOURCE dataSource;
    protected final String purpose;
    private boolean initialized;
    private boolean closed;

    protected AbstractExecutionContext(DATASOURCE dataSource, String purpose) {
        this.dataSource = dataSource;
        this.purpose = purpose;
    }

    public abstract void connect(DBRProgressMonitor monitor) throws DBException;

    @Override public DATASOURCE getDataSource() { return dataSource; }

    @Override public String getContextName() { return purpose; }

    // The host would run the connection's bootstrap queries here; the stand-in configures none.
    protected void initContextBootstrap(DBRProgressMonitor monitor, boolean autoCommit) throws DBException { initialized = true; }

    public boolean isInitialized() { return initialized; }

    protected void closeContext() { closed = true; }

    public boolean isClosed() { return closed; }
}
