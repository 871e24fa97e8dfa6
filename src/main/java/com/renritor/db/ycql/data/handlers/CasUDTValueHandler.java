/*
 * Handles user-defined type columns, whose values are CasUDTValue wrappers. getValueFromObject
 * accepts null, an existing wrapper or a raw driver UdtValue. Any wrapper it builds carries the
 * session's execution context and the data source's default keyspace. bindParameter converts the
 * value the same way and binds the wrapper's raw UdtValue with setUdtValue.
 */
package com.renritor.db.ycql.data.handlers;

import com.datastax.oss.driver.api.core.data.UdtValue;
import com.renritor.db.ycql.data.CasUDTValue;
import com.renritor.db.ycql.exec.CasPreparedStatement;
import com.renritor.db.ycql.exec.CasSession;
import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.YcqlExecutionContext;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * UDTValueHandler
 */
public class CasUDTValueHandler extends CasComplexValueHandler {

    /**
     * Shared instance; the handler keeps no per-instance state.
     */
    public static final CasUDTValueHandler INSTANCE = new CasUDTValueHandler();

    @Override
    public Class<CasUDTValue> getValueObjectType(DBSTypedObject attribute) {
        return CasUDTValue.class;
    }

    @Override
    public CasUDTValue getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // Null becomes a NULL UDT value, and a driver UdtValue is wrapped with its user type.
        YcqlExecutionContext executionContext = (YcqlExecutionContext) session.getExecutionContext();
        // The session's data source must be a YcqlDataSource. The keyspace used is its default,
        // not the one the column belongs to.
        String keyspace = ((YcqlDataSource) session.getDataSource()).getDefaultKeyspaceName();
        if (object == null) {
            return new CasUDTValue(executionContext, keyspace, null);
        } else if (object instanceof CasUDTValue) {
            // With copy true a new wrapper is made from the given one; otherwise the same instance
            // is returned.
            return copy ? new CasUDTValue((CasUDTValue) object) : (CasUDTValue) object;
        } else if (object instanceof UdtValue) {
            return new CasUDTValue(executionContext, keyspace, (UdtValue) object);
        } else {
            // Any other class, such as a Map of field values, fails with the class name in the
            // message.
            throw new DBCException("Unsupported UDT type: " + object.getClass().getName());
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        CasUDTValue udtValue = getValueFromObject(session, paramType, value, false, false);
        // The bound value is the wrapper's raw UdtValue, and the new bound statement replaces the
        // stored one.
        statement.updateBoundStatement(statement.getBoundStatement().setUdtValue(paramIndex, udtValue.getRawValue()));
    }
}
