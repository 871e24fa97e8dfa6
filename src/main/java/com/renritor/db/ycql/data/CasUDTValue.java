/*
 * Wraps a driver UdtValue read from YCQL and presents it as a composite value whose attributes
 * come from the matching CasUserType. The constructor resolves that user type through the data
 * source, using the keyspace recorded in the UDT's own type, and throws DBCException if either
 * cannot be found. A null UdtValue is allowed and leaves the type null. getAttributes lists the
 * type's attributes, and getAttributeValue reads one field by the attribute's ordinal position,
 * choosing a driver getter by protocol code and wrapping collections, JSONB and nested UDTs in the
 * module's value classes. Cloning shares the same raw value and type.
 */
package com.renritor.db.ycql.data;

import com.datastax.oss.driver.api.core.data.UdtValue;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.ListType;
import com.datastax.oss.driver.api.core.type.MapType;
import com.datastax.oss.driver.api.core.type.SetType;
import com.datastax.oss.driver.api.core.type.codec.TypeCodecs;
import com.datastax.oss.protocol.internal.ProtocolConstants;
import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.YcqlExecutionContext;
import com.renritor.db.ycql.model.CasKeyspace;
import com.renritor.db.ycql.model.CasUserType;
import com.renritor.db.ycql.model.CasUserTypeAttribute;
import com.renritor.model.data.DBContentByteBuffer;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

public class CasUDTValue extends CasAbstractValue implements DBDComposite, DBDValueCloneable {

    private static final Log log = Log.getLog(CasUDTValue.class);

    /**
     * Driver value holding the fields; null for a CQL null UDT and after release().
     */
    private UdtValue rawValue;
    /**
     * Resolved type metadata; null only when the constructor was given a null value.
     */
    private CasUserType userType;

    public CasUDTValue(YcqlExecutionContext executionContext, String keyspace, UdtValue value) throws DBCException {
        super(executionContext, keyspace);
        rawValue = value;
        if (value == null) {
            userType = null;
        } else {
            // The keyspace comes from the UDT's type, not from the keyspace argument, which only
            // goes to the superclass and on to values created in getAttributeValue.
            String keyspaceName = value.getType().getKeyspace().toString();
            CasKeyspace ks = ((YcqlDataSource)executionContext.getDataSource()).getKeyspace(keyspaceName);
            if (ks == null) {
                throw new DBCException("UDT keyspace '" + keyspaceName + "' not found");
            }
            try {
                // The lookup runs with a VoidProgressMonitor, so it reports no progress; metadata
                // errors are rethrown as DBCException with the cause kept.
                userType = ks.getUserType(new VoidProgressMonitor(), value.getType());
            } catch (DBException e) {
                throw new DBCException("Error reading user type for UDT", e);
            }
            if (userType == null) {
                throw new DBCException("Can't find user type for UDT value: " + value.getType());
            }
        }
    }

    /**
     * Copies references only: the clone and the source share one UdtValue and one CasUserType, so
     * release() on either clears just its own field.
     */
    public CasUDTValue(CasUDTValue value) {
        super(value);
        this.rawValue = value.rawValue;
        this.userType = value.userType;
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) {
        return new CasUDTValue(this);
    }

    @Override
    public UdtValue getRawValue() {
        return rawValue;
    }

    @Override
    public boolean isNull() {
        return rawValue == null;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void release() {
        // Drops the driver value; afterwards isNull() is true, toString() gives "[NULL]" and
        // getAttributeValue returns null.
        rawValue = null;
    }
    
    @Override
    public String toString() {
        if (isNull()) {
            return "[NULL]";
        }
        return rawValue.getFormattedContents();
    }

    @Override
    public CasUserType getDataType() {
        return userType;
    }

    @NotNull
    @Override
    public DBSAttributeBase[] getAttributes() {
        // An empty array, never null, comes back for a null type, a null attribute list or a
        // metadata error; errors are logged rather than thrown.
        if (userType == null) {
            return new DBSAttributeBase[0];
        }
        try {
            List<CasUserTypeAttribute> attrs = userType.getAttributes(new VoidProgressMonitor());
            if (attrs == null) {
                return new DBSAttributeBase[0];
            }
            DBSAttributeBase[] result = new DBSAttributeBase[attrs.size()];
            attrs.toArray(result);
            return result;
        } catch (DBException e) {
            log.error(e);
            return new DBSAttributeBase[0];
        }
    }

    @Nullable
    @Override
    public Object getAttributeValue(DBSAttributeBase attribute) throws DBCException {
        if (rawValue == null) {
            return null;
        }
        // Ordinal positions are 1-based while driver getters are 0-based: the third attribute,
        // ordinal 3, is read at index 2.
        int index = attribute.getOrdinalPosition() - 1;
        // The attribute must be a CasUserTypeAttribute, such as those returned by getAttributes;
        // its CQL type, not the stored Java value, picks the branch below.
        DataType type = ((CasUserTypeAttribute)attribute).getCasDataType();
        // Scalar types return the driver's Java objects. Collections are wrapped in YcqlListValue,
        // YcqlSetValue and YcqlMapValue and nested UDTs in CasUDTValue, sharing this execution
        // context and keyspace.
        switch (type.getProtocolCode()) {
            case ProtocolConstants.DataType.ASCII:
            case ProtocolConstants.DataType.VARCHAR:
                return rawValue.getString(index);
            case ProtocolConstants.DataType.TINYINT:
                return rawValue.getByte(index);
            case ProtocolConstants.DataType.SMALLINT:
                return rawValue.getShort(index);
            case ProtocolConstants.DataType.INT:
                return rawValue.getInt(index);
            case ProtocolConstants.DataType.DOUBLE:
                return rawValue.getDouble(index);
            case ProtocolConstants.DataType.DECIMAL:
                return rawValue.getBigDecimal(index);
            case ProtocolConstants.DataType.BIGINT:
            // Counters are read with the same long getter as bigint.
            case ProtocolConstants.DataType.COUNTER:
                return rawValue.getLong(index);
            case ProtocolConstants.DataType.BOOLEAN:
                return rawValue.getBoolean(index);
            case ProtocolConstants.DataType.FLOAT:
                return rawValue.getFloat(index);
            case ProtocolConstants.DataType.DATE:
                return rawValue.getLocalDate(index);
            case ProtocolConstants.DataType.TIME:
                return rawValue.getLocalTime(index);
            case ProtocolConstants.DataType.TIMESTAMP:
                return rawValue.getInstant(index);
            case ProtocolConstants.DataType.INET:
                return rawValue.getInetAddress(index);
            case ProtocolConstants.DataType.UUID:
            case ProtocolConstants.DataType.TIMEUUID:
                return rawValue.getUuid(index);
            case ProtocolConstants.DataType.VARINT:
                return rawValue.getBigInteger(index);

            case ProtocolConstants.DataType.TUPLE:
                // Tuples are returned as the driver's TupleValue without a wrapper.
                return rawValue.getTupleValue(index);

            case ProtocolConstants.DataType.JSONB:
                // The field is decoded with the JSONB codec into a string and wrapped as JSON text
                // content.
                return new YcqlContentJSON(executionContext, rawValue.get(index, TypeCodecs.JSONB));

            case ProtocolConstants.DataType.LIST:
                return new YcqlListValue(new VoidProgressMonitor(), executionContext, keyspace, (List) rawValue.getObject(index), (ListType) type);
            case ProtocolConstants.DataType.SET:
                return new YcqlSetValue(executionContext, keyspace, (Collection) rawValue.getObject(index), (SetType) type);
            case ProtocolConstants.DataType.MAP:
                return new YcqlMapValue(executionContext, keyspace, (Map) rawValue.getObject(index), (MapType) type);
            case ProtocolConstants.DataType.UDT:
                // A nested UDT runs the constructor again, so its user type must also resolve or a
                // DBCException is thrown from here.
                return new CasUDTValue(executionContext, keyspace, rawValue.getUdtValue(index));

            default:
                // Fallback to binary
                return new DBContentByteBuffer(executionContext, rawValue.getByteBuffer(index));
        }
    }

    @Override
    public void setAttributeValue(DBSAttributeBase attribute, Object value) throws DBCException {
        throw new DBCException("UDT value set not implemented yet");
    }
}
