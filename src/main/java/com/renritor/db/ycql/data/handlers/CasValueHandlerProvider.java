/*
 * Picks the value handler for a column or parameter type. Typed objects from this driver carry a
 * driver DataType directly. Other objects are mapped through their type ID, or by data kind when
 * that ID is 0, and a switch then maps the resulting protocol code to a handler. Number and
 * timestamp handlers are built per call because they take the format settings; the rest are shared
 * instances, and unknown types fall back to the content handler.
 */
package com.renritor.db.ycql.data.handlers;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.DataTypes;
import com.datastax.oss.driver.internal.core.type.PrimitiveType;
import com.datastax.oss.protocol.internal.ProtocolConstants;
import com.renritor.db.ycql.model.CasTypedObject;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CasValueHandlerProvider implements DBDValueHandlerProvider {
    private static final Log log = Log.getLog(CasValueHandlerProvider.class);

    @Override
    public DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDFormatSettings preferences, DBSTypedObject typedObject) {
        DataType dataType;
        // Driver-backed objects skip the type-ID path entirely, so their protocol code always
        // comes from the driver's own type.
        if (typedObject instanceof CasTypedObject) {
            dataType = ((CasTypedObject)typedObject).getCasDataType();
        } else {
            try {
                // No type ID: choose the handler by data kind
                if (typedObject.getTypeID() == 0) {
                    switch (typedObject.getDataKind()) {
                        case STRING: return CasStringValueHandler.INSTANCE;
                        // A numeric value without a type ID is handled as a driver INT.
                        case NUMERIC: return new CasNumberValueHandler(typedObject, DataTypes.INT, preferences);
                        case DATETIME: return new CasTimestampValueHandler(preferences);
                        default: return CasContentValueHandler.INSTANCE;
                    }
                }
                // The type ID is read as a protocol data type code. For example, an ID equal to
                // ProtocolConstants.DataType.INT selects the number handler below.
                dataType = new PrimitiveType(typedObject.getTypeID());
            } catch (Exception e) {
                log.debug("Unknown Cassandra data type: " + typedObject.getTypeName());
                return CasContentValueHandler.INSTANCE;
            }
        }
        switch (dataType.getProtocolCode()) {
            case ProtocolConstants.DataType.ASCII:
            case ProtocolConstants.DataType.VARCHAR:
                return CasStringValueHandler.INSTANCE;
            case ProtocolConstants.DataType.BIGINT:
            case ProtocolConstants.DataType.COUNTER:
            case ProtocolConstants.DataType.DECIMAL:
            case ProtocolConstants.DataType.DOUBLE:
            case ProtocolConstants.DataType.FLOAT:
            case ProtocolConstants.DataType.INT:
            case ProtocolConstants.DataType.SMALLINT:
            case ProtocolConstants.DataType.VARINT:
            case ProtocolConstants.DataType.TINYINT:
                // Each request gets a new handler holding this typed object, its driver type and
                // the given format settings, so numeric columns do not share state.
                return new CasNumberValueHandler(typedObject, dataType, preferences);
            case ProtocolConstants.DataType.BOOLEAN:
                return CasBooleanValueHandler.INSTANCE;
            case ProtocolConstants.DataType.TIME:
            case ProtocolConstants.DataType.DATE:
            case ProtocolConstants.DataType.TIMESTAMP:
                // Times of day, dates and timestamps all share the timestamp handler, which
                // receives the format settings.
                return new CasTimestampValueHandler(preferences);
            case ProtocolConstants.DataType.UUID:
            case ProtocolConstants.DataType.TIMEUUID:
                return CasUUIDValueHandler.INSTANCE;
            case ProtocolConstants.DataType.INET:
                return CasInetValueHandler.INSTANCE;
            case ProtocolConstants.DataType.UDT:
                return CasUDTValueHandler.INSTANCE;
            case ProtocolConstants.DataType.TUPLE:
                return CasTupleValueHandler.INSTANCE;
            case ProtocolConstants.DataType.LIST:
                return CasListValueHandler.INSTANCE;
            case ProtocolConstants.DataType.SET:
                return CasSetValueHandler.INSTANCE;
            case ProtocolConstants.DataType.MAP:
                return CasMapValueHandler.INSTANCE;
            default:
                // Protocol codes not listed above, such as BLOB or CUSTOM, use the content
                // handler.
                return CasContentValueHandler.INSTANCE;
        }
    }

}
