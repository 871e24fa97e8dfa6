/*
 * Handles tuple columns, whose values are YcqlTupleValue wrappers. getValueFromObject takes null,
 * an existing wrapper or a raw driver TupleValue, and tags any wrapper it builds with the
 * session's execution context and the data source's default keyspace. bindParameter converts the
 * value the same way and binds its raw TupleValue.
 */
package com.renritor.db.ycql.data.handlers;

import com.datastax.oss.driver.api.core.data.TupleValue;
import com.renritor.db.ycql.data.YcqlTupleValue;
import com.renritor.db.ycql.exec.CasPreparedStatement;
import com.renritor.db.ycql.exec.CasSession;
import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.YcqlExecutionContext;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * TupleValueHandler
 */
public class CasTupleValueHandler extends CasComplexValueHandler {

    /**
     * Shared instance; the handler keeps no per-instance state.
     */
    public static final CasTupleValueHandler INSTANCE = new CasTupleValueHandler();

    @Override
    public Class<YcqlTupleValue> getValueObjectType(DBSTypedObject attribute) {
        return YcqlTupleValue.class;
    }

    @Override
    public YcqlTupleValue getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // Null becomes a NULL tuple value, and a driver TupleValue is wrapped with its tuple type.
        YcqlExecutionContext executionContext = (YcqlExecutionContext) session.getExecutionContext();
        // The session's data source must be a YcqlDataSource. Its default keyspace, not the
        // column's own keyspace, goes into any wrapper built here.
        String keyspace = ((YcqlDataSource) session.getDataSource()).getDefaultKeyspaceName();
        if (object == null) {
            return new YcqlTupleValue(executionContext, keyspace, null);
        } else if (object instanceof YcqlTupleValue) {
            // With copy true a new wrapper is made from the given one; otherwise the same instance
            // is returned.
            return copy ? new YcqlTupleValue((YcqlTupleValue) object) : (YcqlTupleValue) object;
        } else if (object instanceof TupleValue) {
            return new YcqlTupleValue(executionContext, keyspace, (TupleValue) object);
        } else {
            // Any other class, including a plain Java list or array, fails with the class name in
            // the message.
            throw new DBCException("Unsupported tuple type: " + object.getClass().getName());
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        YcqlTupleValue tupleValue = getValueFromObject(session, paramType, value, false, false);
        // A null input becomes a wrapper built with a null TupleValue, and its raw value is what
        // gets bound. The new bound statement replaces the stored one.
        statement.updateBoundStatement(statement.getBoundStatement().setTupleValue(paramIndex, tupleValue.getRawValue()));
    }
}
