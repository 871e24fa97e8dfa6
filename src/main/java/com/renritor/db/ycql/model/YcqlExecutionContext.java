/*
 * Holds one CQL session for a YCQL data source, together with the consistency level and the
 * selected keyspace used as default catalog. connect opens the session through reconnect, runs
 * bootstrap, then registers the context with the data source; close releases the session and
 * unregisters it. invalidateContext closes the session in the before phase and opens a new one in
 * the invalidate phase. Changing the default catalog runs a USE statement on the session before
 * updating the stored keyspace name.
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.ConsistencyLevel;
import com.datastax.oss.driver.api.core.CqlIdentifier;
import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.DefaultConsistencyLevel;
import com.renritor.db.ycql.YcqlConstants;
import com.renritor.db.ycql.exec.CasSession;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCCachedContextDefaults;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContextDefaults;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCInvalidatePhase;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.impl.AbstractExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;
import org.jkiss.utils.CommonUtils;

/**
 * YCQL execution context.
 * Basically represents cluster session
 */
public class YcqlExecutionContext extends AbstractExecutionContext<YcqlDataSource, YcqlDataSource>
    implements DBCExecutionContextDefaults<CasKeyspace, DBSSchema> {

    private static final Log log = Log.getLog(YcqlExecutionContext.class);

    private CqlSession session;
    /**
     * Starts from the data source default and can be replaced in reconnect by the connection's
     * default consistency property, or later by setCurrentConsistencyLevel.
     */
    private ConsistencyLevel currentConsistencyLevel;

    /**
     * Name of the keyspace treated as the default catalog: the constructor value until
     * setDefaultCatalog succeeds with another one.
     */
    private String selectedKeyspace;

    public YcqlExecutionContext(YcqlDataSource dataSource, String purpose, String selectedKeyspace) {
        super(dataSource, purpose);
        this.currentConsistencyLevel = dataSource.getDefaultConsistencyLevel();
        this.selectedKeyspace = selectedKeyspace;
    }

    public CqlSession getSession() {
        return session;
    }

    @Override
    public void connect(DBRProgressMonitor monitor) throws DBCException {
        // Start and finish calls bracket the whole setup, and the finally block makes finish run
        // even when opening the session or bootstrap fails.
        DBExecUtils.startContextInitiation(this.getDataSource().getContainer());
        try {
            monitor.subTask("Open cluster session");
            // The session is opened first so bootstrap runs with a live session; registration
            // comes last, so a failure at either step leaves the context unregistered, and every
            // exception is rewrapped as DBCException.
            reconnect(monitor);

            // Init context bootstrap, update default active object names
            initContextBootstrap(monitor, true);

            this.getDataSource().addExecutionContext(this);
        } catch (Exception e) {
            throw new DBCException(e, this);
        } finally {
            DBExecUtils.finishContextInitiation(this.getDataSource().getContainer());
        }
    }

    @Override
    public CasSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle) {
        return new CasSession(monitor, purpose, taskTitle, this);
    }

    @Override
    public void checkContextAlive(DBRProgressMonitor monitor) {

    }

    @Override
    public boolean isConnected() {
        return true;
    }

    public void invalidateContext(DBRProgressMonitor monitor, DBCInvalidatePhase phase) throws DBException {
        // Invalidation happens in phases: BEFORE_INVALIDATE drops the session and INVALIDATE opens
        // a new one; other phases do nothing here.
        if (phase == DBCInvalidatePhase.BEFORE_INVALIDATE) {
            synchronized (this) {
                if (session != null) {
                    session.close();
                    session = null;
                }
            }
        }
        if (phase == DBCInvalidatePhase.INVALIDATE) {
            reconnect(monitor);
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            if (session != null) {
                session.close();
                session = null;
            }
            super.closeContext();
        }
        // Removal from the data source happens outside the lock, after the session is closed.
        this.getDataSource().removeExecutionContext(this);
    }

    public void reconnect(DBRProgressMonitor monitor) throws DBException {
        // Any previous session is closed first, then the cluster is configured and the data
        // source's session becomes this context's session.
        if (session != null) {
            session.close();
            session = null;
        }

        getDataSource().configureCluster(monitor);
        session = getDataSource().getCQLSession();

        // Read default CL
        String defCL = this.getDataSource().getContainer().getActualConnectionConfiguration().getProviderProperty(YcqlConstants.PROP_DEFAULT_CL);
        // An empty or missing property keeps the current level; a name that is not a
        // DefaultConsistencyLevel constant, such as lowercase quorum, is only logged at debug
        // level.
        if (!CommonUtils.isEmpty(defCL)) {
            try {
                currentConsistencyLevel = DefaultConsistencyLevel.valueOf(defCL);
            } catch (IllegalArgumentException e) {
                log.debug("Bad default consistency level: " + defCL);
            }
        }
    }

    public ConsistencyLevel getCurrentConsistencyLevel() {
        return currentConsistencyLevel;
    }

    public void setCurrentConsistencyLevel(ConsistencyLevel currentConsistencyLevel) {
        this.currentConsistencyLevel = currentConsistencyLevel;
    }

    @Override
    public DBCExecutionContextDefaults getContextDefaults()
    {
        // The context itself supplies the catalog defaults.
        return this;
    }


    public String getSelectedKeyspace() {
        return selectedKeyspace;
    }

    @Override
    public CasKeyspace getDefaultCatalog() {
        // Looked up by name on each call, so the result follows selectedKeyspace.
        return this.getDataSource().getKeyspace(selectedKeyspace);
    }

    @Override
    public DBSSchema getDefaultSchema() {
        return null;
    }

    @Override
    public boolean supportsCatalogChange() {
        return true;
    }

    @Override
    public boolean supportsSchemaChange() {
        return false;
    }

    @Override
    public void setDefaultCatalog(DBRProgressMonitor monitor, CasKeyspace keyspace, DBSSchema schema) throws DBCException {
        CasKeyspace oldSelectedEntity = getDefaultCatalog();
        // Reference comparison: selecting the keyspace that is already the default does nothing
        // and fires no event.
        if (oldSelectedEntity == keyspace) {
            return;
        }
        try {
            // fromInternal takes the name as stored, and asCql(true) quotes it only when needed,
            // so a mixed-case name like MyKs is written as "MyKs" in the USE statement.
            CqlIdentifier cqlId = CqlIdentifier.fromInternal(keyspace.getName());
            // Checking session metadata first gives a clear message for a missing keyspace; that
            // exception is itself caught below and rewrapped.
            if (!this.getSession().getMetadata().getKeyspace(cqlId).isPresent()) {
                throw new DBCException("Keyspace '" + keyspace.getName() + "' is not found");
            }
            getSession().execute("USE " + cqlId.asCql(true));
            // The stored name changes only after USE succeeds.
            selectedKeyspace = keyspace.getName();
        } catch (Exception e) {
            throw new DBCException("Can't change default keyspace: " + e.getMessage(), e, this);
        }
        // The selection change is fired only on success, with the old and new keyspace.
        DBUtils.fireObjectSelectionChange(oldSelectedEntity, keyspace, this);
    }

    @Override
    public void setDefaultSchema(DBRProgressMonitor monitor, DBSSchema schema) throws DBCException {
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public boolean refreshDefaults(DBRProgressMonitor monitor, boolean useBootstrapSettings) throws DBException {
        return true;
    }

    @Override
    public DBCCachedContextDefaults getCachedDefault() {
        // Cached defaults carry only the keyspace name, with no schema.
        return new DBCCachedContextDefaults(selectedKeyspace, null);
    }
}
