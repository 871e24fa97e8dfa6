/*
 * Converts values for ascii and text columns to Strings and binds them with setString. Null stays
 * null. Content objects give their NATIVE display string, and any other object gives its
 * toString(). Binding runs the value through the same conversion first.
 */
package com.renritor.db.ycql.data.handlers;

import com.renritor.db.ycql.exec.CasPreparedStatement;
import com.renritor.db.ycql.exec.CasSession;

import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * String value handler for ascii and text columns
 */
public class CasStringValueHandler extends CasBaseValueHandler {

    /**
     * Shared instance; the handler keeps no state.
     */
    public static final CasStringValueHandler INSTANCE = new CasStringValueHandler();

    @Override
    public Class<String> getValueObjectType(DBSTypedObject attribute) {
        return String.class;
    }

    @Override
    public String getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // Content (text edited in a content editor) gives its text; anything else its string form.
        if (object == null) {
            return null;
        } else if (object instanceof DBDContent) {
            return ((DBDContent) object).getDisplayString(DBDDisplayFormat.NATIVE);
        } else {
            // For example, an Integer 42 becomes "42".
            return object.toString();
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // The new bound statement from setString replaces the stored one.
        statement.updateBoundStatement(
            statement.getBoundStatement().setString(paramIndex, getValueFromObject(session, paramType, value, false, false)));
    }
}
