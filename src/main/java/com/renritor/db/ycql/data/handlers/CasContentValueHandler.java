/*
 * Handles blob-like columns by turning every fetched or supplied value into DBDContent. Byte
 * buffers, byte arrays and strings are wrapped in DBContentByteBuffer, existing
 * DBContentByteBuffer and StringContent objects are reused or copied, and other DBDValue wrappers
 * are unwrapped through their raw value and converted again. Binding writes the buffer's data with
 * the driver's ByteBuffer codec, and display uses the content's own display string.
 */
package com.renritor.db.ycql.data.handlers;

import com.datastax.oss.driver.api.core.type.codec.registry.CodecRegistry;
import com.renritor.db.ycql.exec.CasPreparedStatement;
import com.renritor.db.ycql.exec.CasSession;
import com.renritor.model.data.DBContentByteBuffer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.data.StringContent;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Content value handler
 */
public class CasContentValueHandler extends CasBaseValueHandler {

    public static final CasContentValueHandler INSTANCE = new CasContentValueHandler();

    @Override
    public Class<DBDContent> getValueObjectType(DBSTypedObject attribute) {
        return DBDContent.class;
    }

    @Nullable
    @Override
    public Object fetchValueObject(DBCSession session, DBCResultSet resultSet, DBSTypedObject type, int index) throws DBCException {
        // The base fetch already calls this class's getValueFromObject, so this second pass
        // receives DBDContent and, with copy false, returns that same object.
        return getValueFromObject(session, type, super.fetchValueObject(session, resultSet, type, index), false, false);
    }

    @Override
    public DBDContent getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        CasSession casSession = (CasSession) session;
        if (object == null) {
            // A CQL null becomes an empty content object rather than null, so callers always
            // receive a DBDContent.
            return new DBContentByteBuffer(casSession.getExecutionContext());
        } else if (object instanceof DBContentByteBuffer) {
            // With copy set, a new wrapper is built around the same getData() result in the
            // current execution context; otherwise the object itself is returned.
            return copy ? new DBContentByteBuffer(casSession.getExecutionContext(), ((DBContentByteBuffer) object).getData()) : (DBContentByteBuffer) object;
        } else if (object instanceof StringContent) {
            return copy ? new StringContent(casSession.getExecutionContext(), ((StringContent) object).getRawValue()) : (StringContent) object;
        } else if (object instanceof ByteBuffer) {
            return new DBContentByteBuffer(casSession.getExecutionContext(), (ByteBuffer) object);
        } else if (object instanceof byte[]) {
            return new DBContentByteBuffer(casSession.getExecutionContext(), ByteBuffer.wrap((byte[]) object));
        } else if (object instanceof String) {
            // Strings are stored as UTF-8 bytes: "abc" becomes a 3-byte buffer and "é" a 2-byte
            // one.
            return new DBContentByteBuffer(casSession.getExecutionContext(), ByteBuffer.wrap(((String) object).getBytes(StandardCharsets.UTF_8)));
        } else if (object instanceof DBDValue) {
            // Other value wrappers are unwrapped and retried with the same flags; a raw value of
            // an unsupported type ends in the exception below.
            return getValueFromObject(session, type, ((DBDValue) object).getRawValue(), copy, validateValue);
        } else {
            // Any other type, for example an Integer, is rejected.
            throw new DBCException("Unsupported struct type: " + object.getClass().getName());
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // The value must be a DBContentByteBuffer; a buffer with null data binds CQL null.
        if (((DBContentByteBuffer) value).getData() == null) {
            statement.updateBoundStatement(statement.getBoundStatement().setToNull(paramIndex));
        } else {
            statement.updateBoundStatement(statement.getBoundStatement().set(paramIndex, ((DBContentByteBuffer) value).getData(), CodecRegistry.DEFAULT.codecFor(ByteBuffer.class)));
        }
    }

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        if (value instanceof DBDContent) {
            String result = ((DBDContent) value).getDisplayString(format);
            // When the content has no display string, the base handler formats it as it would a
            // null value.
            if (result == null) {
                return super.getValueDisplayString(column, null, format);
            } else {
                return result;
            }
        } else {
            return super.getValueDisplayString(column, value, format);
        }
    }

}
