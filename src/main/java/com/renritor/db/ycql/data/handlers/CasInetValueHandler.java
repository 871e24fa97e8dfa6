/*
 * Handles inet columns. InetAddress values pass through unchanged; anything else is turned into
 * text, stripped of leading slashes and resolved with InetAddress.getByName, with an empty string
 * meaning null. Binding expects an InetAddress already.
 */
package com.renritor.db.ycql.data.handlers;

import com.renritor.db.ycql.exec.CasPreparedStatement;
import com.renritor.db.ycql.exec.CasSession;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Inet value handler
 */
public class CasInetValueHandler extends CasBaseValueHandler {

    public static final CasInetValueHandler INSTANCE = new CasInetValueHandler();

    @Override
    public Class<InetAddress> getValueObjectType(DBSTypedObject attribute) {
        return InetAddress.class;
    }

    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        if (object == null) {
            return null;
        } else if (object instanceof InetAddress) {
            return object;
        } else {
            String str = object.toString();
            if (str.isEmpty()) {
                return null;
            }
            try {
                while(str.startsWith("/"))
                    str = str.substring(1);
                return InetAddress.getByName(str);
            } catch (UnknownHostException e) {
                throw new DBCException("Can't construct InetAddress", e);
            }
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        if (value == null) {
            statement.updateBoundStatement(statement.getBoundStatement().setToNull(paramIndex));
        } else {
            // Strings are not parsed here; the value must already be an InetAddress.
            statement.updateBoundStatement(statement.getBoundStatement().setInetAddress(paramIndex, (InetAddress) value));
        }
    }
}
