package com.renritor.db.ycql.exec;

import com.datastax.oss.driver.api.core.CqlIdentifier;
import com.datastax.oss.driver.api.core.cql.BoundStatement;
import com.datastax.oss.driver.api.core.cql.ResultSet;
import com.datastax.oss.driver.api.core.cql.SimpleStatement;
import com.renritor.db.ycql.YcqlConstants;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.utils.CommonUtils;

/**
 * A CQL statement prepared on the server, with ? bind variables that the value handlers set.
 */
public class CasPreparedStatement implements DBCStatement {

    private final CasSession session;
    private final String query;
    private BoundStatement boundStatement;
    private ResultSet resultSet;

    public CasPreparedStatement(CasSession session, String query) throws DBCException {
        this.session = session;
        this.query = query;
        // The driver reuses a prepared statement by its text and routing keyspace, so an unqualified
        // query is prepared again after USE selects another keyspace.
        String keyspace = session.getExecutionContext().getSelectedKeyspace();
        try {
            this.boundStatement = session.getImpl().prepare(SimpleStatement.newInstance(query)
                .setRoutingKeyspace(keyspace == null ? null : CqlIdentifier.fromInternal(keyspace))).bind();
        } catch (Exception e) {
            throw new DBCException(e.getMessage(), e, session.getExecutionContext());
        }
    }

    public BoundStatement getBoundStatement() {
        return boundStatement;
    }

    /**
     * Driver bound statements are immutable: each setter gives a new one, stored here.
     */
    public void updateBoundStatement(BoundStatement boundStatement) {
        this.boundStatement = boundStatement;
    }

    @Override
    public CasSession getSession() {
        return session;
    }

    @Override
    public String getQueryString() {
        return query;
    }

    /**
     * Runs at the context's current consistency level, traced when the connection asks for it.
     * Returns true when the statement gives rows.
     */
    @Override
    public boolean executeStatement() throws DBCException {
        boolean trace = CommonUtils.toBoolean(session.getDataSource().getContainer().getActualConnectionConfiguration()
            .getProviderProperty(YcqlConstants.PROP_ENABLE_QUERY_TRACE));
        try {
            resultSet = session.getImpl().execute(boundStatement
                .setConsistencyLevel(session.getExecutionContext().getCurrentConsistencyLevel())
                .setTracing(trace));
        } catch (Exception e) {
            throw new DBCException(e.getMessage(), e, session.getExecutionContext());
        }
        return resultSet.getColumnDefinitions().size() > 0;
    }

    @Override
    public CasResultSet openResultSet() throws DBCException {
        if (resultSet == null) {
            executeStatement();
        }
        return new CasResultSet(this, resultSet);
    }

    @Override
    public void close() {
        resultSet = null;
    }
}
