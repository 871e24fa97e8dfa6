package com.renritor.db.ycql.data.handlers;

import com.datastax.oss.driver.api.core.type.DataTypes;
import com.renritor.db.ycql.data.CasListValue;
import com.renritor.db.ycql.exec.CasPreparedStatement;
import com.renritor.db.ycql.exec.CasSession;
import com.renritor.db.ycql.model.CasDataSource;
import com.renritor.db.ycql.model.CasExecutionContext;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * ListValueHandler
 */
public class CasListValueHandler extends CasComplexValueHandler {

    public static final CasListValueHandler INSTANCE = new CasListValueHandler();

    @Override
    public Class<CasListValue> getValueObjectType(DBSTypedObject attribute) {
        return CasListValue.class;
    }

    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        CasExecutionContext executionContext = (CasExecutionContext) session.getExecutionContext();
        // Null becomes an empty list value typed list<text> in the default keyspace instead of
        // null.
        if (object == null) {
            return new CasListValue(
                session.getProgressMonitor(),
                executionContext,
                ((CasDataSource)executionContext.getDataSource()).getDefaultKeyspaceName(), null, DataTypes.listOf(DataTypes.TEXT));
        } else if (object instanceof CasListValue) {
            // A copy is made with the current execution context; anything that is not a
            // CasListValue, including a raw driver list, is rejected.
            return copy ? new CasListValue(executionContext, (CasListValue) object) : (CasListValue) object;
        } else {
            throw new DBCException("Unsupported list type: " + object.getClass().getName());
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        CasListValue listValue = (CasListValue) value;
        // The element class is taken from the value itself and passed to the driver as the list's
        // element type.
        Class<?> componentType = ((CasListValue) value).getElementClass();
        statement.updateBoundStatement(
            statement.getBoundStatement().setList(
                paramIndex,
                listValue.makeList(),
                componentType));
    }

}
