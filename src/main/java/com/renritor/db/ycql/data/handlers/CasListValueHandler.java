/*
 * Handles list columns as YcqlListValue objects. A null input becomes a YcqlListValue with no
 * contents, typed list<text> in the data source's default keyspace; an existing YcqlListValue is
 * returned or copied into the session's execution context; any other object is rejected. Binding
 * turns the value back into a Java list with makeList and passes its element class so the driver
 * can pick a codec.
 */
package com.renritor.db.ycql.data.handlers;

import com.datastax.oss.driver.api.core.type.DataTypes;
import com.renritor.db.ycql.data.YcqlListValue;
import com.renritor.db.ycql.exec.CasPreparedStatement;
import com.renritor.db.ycql.exec.CasSession;
import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.YcqlExecutionContext;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * ListValueHandler
 */
public class CasListValueHandler extends CasComplexValueHandler {

    public static final CasListValueHandler INSTANCE = new CasListValueHandler();

    @Override
    public Class<YcqlListValue> getValueObjectType(DBSTypedObject attribute) {
        return YcqlListValue.class;
    }

    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        YcqlExecutionContext executionContext = (YcqlExecutionContext) session.getExecutionContext();
        if (object == null) {
            // The placeholder type is always list<text>, whatever the column's declared element
            // type, and the session's progress monitor is handed to the constructor.
            return new YcqlListValue(
                session.getProgressMonitor(),
                executionContext,
                ((YcqlDataSource)executionContext.getDataSource()).getDefaultKeyspaceName(), null, DataTypes.listOf(DataTypes.TEXT));
        } else if (object instanceof YcqlListValue) {
            // A copy is made with the current execution context; anything that is not a
            // YcqlListValue, including a raw driver list, is rejected.
            return copy ? new YcqlListValue(executionContext, (YcqlListValue) object) : (YcqlListValue) object;
        } else {
            throw new DBCException("Unsupported list type: " + object.getClass().getName());
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // Only a YcqlListValue is accepted; null never reaches here because the base class binds
        // it directly.
        YcqlListValue listValue = (YcqlListValue) value;
        statement.updateBoundStatement(
            statement.getBoundStatement().setList(
                paramIndex,
                listValue.makeList(),
                listValue.getElementClass()));
    }

}
