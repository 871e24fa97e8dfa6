/*
 * Handles boolean columns: values from the result set or the editor are converted to Boolean with
 * CommonUtils.toBoolean, with null kept as null, and are bound with the driver's setBoolean. One
 * shared INSTANCE is exposed for use.
 */
package com.renritor.db.ycql.data.handlers;

import com.renritor.db.ycql.exec.CasPreparedStatement;
import com.renritor.db.ycql.exec.CasSession;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.jkiss.utils.CommonUtils;

/**
 * Boolean value handler
 */
public class CasBooleanValueHandler extends CasBaseValueHandler {

    public static final CasBooleanValueHandler INSTANCE = new CasBooleanValueHandler();

    @Override
    public Class<Boolean> getValueObjectType(DBSTypedObject attribute) {
        return Boolean.class;
    }

    @Override
    public Boolean getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        return object == null ? null : CommonUtils.toBoolean(object);
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // The parameter goes through the same conversion as fetched values, so a non-Boolean
        // object is converted before it is bound; a null result binds CQL null.
        Boolean valueFromObject = getValueFromObject(session, paramType, value, false, false);
        if (valueFromObject == null) {
            statement.updateBoundStatement(statement.getBoundStatement().setToNull(paramIndex));
        } else {
            statement.updateBoundStatement(statement.getBoundStatement().setBoolean(paramIndex, valueFromObject));
        }
    }
}
