/*
 * Wraps a driver TupleValue so that its fields can be shown and edited as the attributes of a
 * composite. The attribute list comes from the YcqlTupleType that the data source caches for the
 * tuple's driver type. getAttributeValue reads a field with the typed getter chosen by the
 * attribute's protocol code and wraps lists, sets, maps, nested tuples, UDTs, JSONB and any other
 * type in their own value objects. setAttributeValue takes those objects apart again and writes
 * them through the matching setter, first creating the tuple when the value was NULL.
 */
package com.renritor.db.ycql.data;

import com.datastax.oss.driver.api.core.data.TupleValue;
import com.datastax.oss.driver.api.core.data.UdtValue;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.ListType;
import com.datastax.oss.driver.api.core.type.MapType;
import com.datastax.oss.driver.api.core.type.SetType;
import com.datastax.oss.driver.api.core.type.codec.TypeCodecs;
import com.datastax.oss.protocol.internal.ProtocolConstants;
import com.renritor.db.ycql.YcqlUtils;
import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.YcqlExecutionContext;
import com.renritor.db.ycql.model.YcqlTupleType;
import com.renritor.db.ycql.model.YcqlTupleTypeAttribute;
import com.renritor.model.data.DBContentByteBuffer;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

/**
 * CAS tuple value
 */
public class YcqlTupleValue extends YcqlAbstractValue implements DBDComposite, DBDValueCloneable {

    private static final Log log = Log.getLog(YcqlTupleValue.class);
    private TupleValue rawValue;
    /**
     * Null when the tuple was read as NULL; filled in by the first setAttributeValue on such a
     * value.
     */
    private YcqlTupleType tupleType;

    public YcqlTupleValue(YcqlExecutionContext executionContext, String keyspace, TupleValue value) throws DBCException {
        super(executionContext, keyspace);
        this.rawValue = value;
        // A NULL tuple gets no type, so getAttributes returns an empty array for it.
        this.tupleType = value == null ? null :
            ((YcqlDataSource) executionContext.getDataSource()).getCachedTupleType(value.getType());
    }

    /**
     * Shares the same TupleValue and type object with the source instead of copying them.
     */
    public YcqlTupleValue(YcqlTupleValue value) {
        super(value);
        this.rawValue = value.rawValue;
        this.tupleType = value.tupleType;
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) {
        return new YcqlTupleValue(this);
    }

    @Override
    public TupleValue getRawValue() {
        return rawValue;
    }

    @Override
    public boolean isNull() {
        return rawValue == null;
    }

    @Override
    public boolean isModified() {
        // Reports unmodified in every case, even after setAttributeValue has changed a field.
        return false;
    }

    @Override
    public void release() {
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
    public YcqlTupleType getDataType() {
        return tupleType;
    }

    @Override
    public DBSAttributeBase[] getAttributes() {
        // A missing type, a null attribute list or a DBException, which is logged, all yield an
        // empty array rather than an exception.
        if (tupleType == null) {
            return new DBSAttributeBase[0];
        }
        try {
            List<YcqlTupleTypeAttribute> attrs = tupleType.getAttributes(new VoidProgressMonitor());
            if (attrs == null) {
                return new DBSAttributeBase[0];
            }
            // Copied into an array of the exact size that the DBDComposite contract returns.
            DBSAttributeBase[] result = new DBSAttributeBase[attrs.size()];
            attrs.toArray(result);
            return result;
        } catch (DBException e) {
            log.error(e);
            return new DBSAttributeBase[0];
        }
    }

    @Override
    public Object getAttributeValue(DBSAttributeBase attribute) throws DBCException {
        // A NULL tuple reads every attribute as null.
        if (rawValue == null) {
            return null;
        }
        // Tuple attribute ordinals start at 1, while the driver's field index starts at 0: ordinal
        // 1 reads field 0.
        int index = attribute.getOrdinalPosition() - 1;
        // The attribute must be a YcqlTupleTypeAttribute; its CQL type, not the Java class of the
        // stored value, decides which getter is used.
        DataType type = ((YcqlTupleTypeAttribute)attribute).getCasDataType();
        // The protocol code picks the typed getter. setAttributeValue takes back what is returned
        // here, except JSONB content.
        switch (type.getProtocolCode()) {
            case ProtocolConstants.DataType.ASCII:
            case ProtocolConstants.DataType.VARCHAR:
                return rawValue.getString(index);
            case ProtocolConstants.DataType.BIGINT:
                return rawValue.getLong(index);
            case ProtocolConstants.DataType.BOOLEAN:
                return rawValue.getBool(index);
            // Counter fields are read as a long, the same as bigint.
            case ProtocolConstants.DataType.COUNTER:
                return rawValue.getLong(index);
            case ProtocolConstants.DataType.DECIMAL:
                return rawValue.getBigDecimal(index);
            case ProtocolConstants.DataType.DOUBLE:
                return rawValue.getDouble(index);
            case ProtocolConstants.DataType.FLOAT:
                return rawValue.getFloat(index);
            case ProtocolConstants.DataType.INT:
                return rawValue.getInt(index);
            case ProtocolConstants.DataType.TIMESTAMP:
                // Read as an Instant; setAttributeValue takes it or a java.util.Date.
                return rawValue.getInstant(index);
            case ProtocolConstants.DataType.UUID:
            case ProtocolConstants.DataType.TIMEUUID:
                return rawValue.getUuid(index);
            case ProtocolConstants.DataType.VARINT:
                return rawValue.getBigInteger(index);
            case ProtocolConstants.DataType.INET:
                return rawValue.getInetAddress(index);
            case ProtocolConstants.DataType.DATE:
                return rawValue.getLocalDate(index);
            case ProtocolConstants.DataType.TIME:
                return rawValue.getLocalTime(index);
            case ProtocolConstants.DataType.SMALLINT:
                return rawValue.getShort(index);
            case ProtocolConstants.DataType.TINYINT:
                return rawValue.getByte(index);
            case ProtocolConstants.DataType.LIST:
                // Collections are read with the Java classes YcqlUtils.getClassFromType derives
                // from their CQL element types, then wrapped, so the editor works on
                // YcqlListValue, YcqlSetValue or YcqlMapValue objects.
                return new YcqlListValue(
                    new VoidProgressMonitor(), executionContext, keyspace,
                    rawValue.getList(index, YcqlUtils.getClassFromType(((ListType)type).getElementType()).getRawType()),
                    (ListType) type);
            case ProtocolConstants.DataType.SET:
                return new YcqlSetValue(
                    executionContext, keyspace,
                    rawValue.getSet(index, YcqlUtils.getClassFromType(((SetType)type).getElementType()).getRawType()),
                    (SetType)type);
            case ProtocolConstants.DataType.MAP:
                return new YcqlMapValue(
                    executionContext, keyspace,
                    rawValue.getMap(index, YcqlUtils.getClassFromType(((MapType)type).getKeyType()).getRawType(),
                        YcqlUtils.getClassFromType(((MapType)type).getValueType()).getRawType()),
                    (MapType) type);
            // JSONB is read through the JSONB codec and wrapped in YcqlContentJSON.
            case ProtocolConstants.DataType.JSONB:
                return new YcqlContentJSON(executionContext, rawValue.get(index, TypeCodecs.JSONB));
            case ProtocolConstants.DataType.TUPLE:
                // A nested tuple becomes another YcqlTupleValue with its own cached type, so
                // nesting is handled one level per call.
                return new YcqlTupleValue(executionContext, keyspace, rawValue.getTupleValue(index));
            case ProtocolConstants.DataType.UDT:
                return new CasUDTValue(executionContext, keyspace, rawValue.getUdtValue(index));
            default:
                // Any other protocol code is exposed as raw bytes in a DBContentByteBuffer.
                return new DBContentByteBuffer(executionContext, rawValue.getByteBuffer(index));
        }
    }

    @Override
    public void setAttributeValue(DBSAttributeBase attribute, Object value) throws DBCException {
        // Writing into a NULL tuple first creates an empty tuple of the attribute's tuple type,
        // which a tuple read as NULL takes as its own.
        if (rawValue == null) {
            tupleType = ((YcqlTupleTypeAttribute) attribute).getParentObject();
            rawValue = tupleType.getMetadata().newValue();
        }

        int index = attribute.getOrdinalPosition() - 1;

        // A null input clears the field whatever its type, before any cast is tried.
        if (value == null) {
            rawValue.setToNull(index);
            return;
        }

        DataType type = ((YcqlTupleTypeAttribute)attribute).getCasDataType();
        // Each branch casts to the Java type its getter returns; a different type, such as an
        // Integer for a bigint field, fails the cast.
        switch (type.getProtocolCode()) {
            case ProtocolConstants.DataType.ASCII:
            case ProtocolConstants.DataType.VARCHAR:
                // The setter's result replaces rawValue, so the field always holds the instance
                // the driver hands back.
                rawValue = rawValue.setString(index, (String) value);
                break;
            case ProtocolConstants.DataType.BIGINT:
                rawValue = rawValue.setLong(index, (Long) value);
                break;
            case ProtocolConstants.DataType.BOOLEAN:
                rawValue = rawValue.setBoolean(index, (Boolean) value);
                break;
            case ProtocolConstants.DataType.COUNTER:
                rawValue.setLong(index, (Long) value);
                break;
            case ProtocolConstants.DataType.DECIMAL:
                rawValue = rawValue.setBigDecimal(index, (BigDecimal) value);
                break;
            case ProtocolConstants.DataType.DOUBLE:
                rawValue = rawValue.setDouble(index, (Double) value);
                break;
            case ProtocolConstants.DataType.FLOAT:
                rawValue = rawValue.setFloat(index, (Float) value);
                break;
            case ProtocolConstants.DataType.INT:
                rawValue = rawValue.setInt(index, (Integer) value);
                break;
            case ProtocolConstants.DataType.TIMESTAMP:
                rawValue = rawValue.setInstant(index, value instanceof Instant ? (Instant) value : ((Date) value).toInstant());
                break;
            case ProtocolConstants.DataType.UUID:
            case ProtocolConstants.DataType.TIMEUUID:
                rawValue = rawValue.setUuid(index, (UUID) value);
                break;
            case ProtocolConstants.DataType.VARINT:
                rawValue = rawValue.setBigInteger(index, (BigInteger) value);
                break;
            case ProtocolConstants.DataType.INET:
                rawValue = rawValue.setInetAddress(index, (InetAddress) value);
                break;
            case ProtocolConstants.DataType.DATE:
                rawValue = rawValue.setLocalDate(index, (LocalDate) value);
                break;
            case ProtocolConstants.DataType.TIME:
                rawValue = rawValue.setLocalTime(index, (LocalTime) value);
                break;
            case ProtocolConstants.DataType.SMALLINT:
                rawValue = rawValue.setShort(index, (Short) value);
                break;
            case ProtocolConstants.DataType.TINYINT:
                rawValue = rawValue.setByte(index, (Byte) value);
                break;
            case ProtocolConstants.DataType.LIST:
                // Collection branches take the wrapper object that getAttributeValue returns, with
                // the element classes it knows.
                rawValue = rawValue.setList(index, ((YcqlListValue) value).makeList(), ((YcqlListValue) value).getElementClass());
                break;
            case ProtocolConstants.DataType.SET:
                rawValue = rawValue.setSet(index, ((YcqlSetValue) value).makeSet(), ((YcqlSetValue) value).getElementClass());
                break;
            case ProtocolConstants.DataType.MAP:
                rawValue = rawValue.setMap(index, ((YcqlMapValue) value).makeMap(), ((YcqlMapValue) value).getKeyClass(), ((YcqlMapValue) value).getValueClass());
                break;
            case ProtocolConstants.DataType.TUPLE:
                // Nested tuple and UDT values arrive wrapped and are unwrapped with
                // YcqlUtils.unwrapValue before the cast.
                rawValue = rawValue.setTupleValue(index, (TupleValue) YcqlUtils.unwrapValue(value));
                break;
            case ProtocolConstants.DataType.UDT:
                rawValue = rawValue.setUdtValue(index, (UdtValue) YcqlUtils.unwrapValue(value));
                break;
            default:
                // Every other type, JSONB included, must unwrap to a ByteBuffer.
                rawValue = rawValue.setByteBuffer(index, (ByteBuffer) YcqlUtils.unwrapValue(value));
        }

    }
}
