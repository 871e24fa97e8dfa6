/*
 * Converts UUID column values between driver objects, display strings and bound statement
 * parameters. Reads pass UUIDs through and parse anything else from its string form. Writes parse
 * strings the same way, then set either the UUID or a null on the prepared statement's bound
 * statement.
 */
package com.renritor.db.ycql.data.handlers;

import com.renritor.db.ycql.exec.CasPreparedStatement;
import com.renritor.db.ycql.exec.CasSession;

import java.util.UUID;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasUUIDValueHandler extends CasBaseValueHandler
{

    /**
     * Stateless shared instance that the handler provider returns for both UUID and TIMEUUID
     * columns.
     */
    public static final CasUUIDValueHandler INSTANCE = new CasUUIDValueHandler();

    @Override
    public Class<UUID> getValueObjectType(DBSTypedObject attribute) {
        return UUID.class;
    }

    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        if (object == null) {
            return null;
        }
        if (object instanceof UUID) {
            return object;
        }
        // Parse from string
        final String str = object.toString();
        // An empty string, such as a cleared cell, reads as null instead of reaching the parser.
        if (str.isEmpty()) {
            return null;
        }

        return UUID.fromString(str);
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        if (value instanceof String) {
            value = UUID.fromString((String) value);
        }
        if (value == null) {
            // The driver's bound statement is immutable, so each setter returns a new one, and it
            // must be stored back through updateBoundStatement to take effect.
            statement.updateBoundStatement(statement.getBoundStatement().setToNull(paramIndex));
        } else {
            statement.updateBoundStatement(statement.getBoundStatement().setUuid(paramIndex, (UUID) value));
        }
    }
}
