package com.renritor.db.ycql.data.handlers;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.internal.core.type.PrimitiveType;
import com.renritor.db.ycql.model.CasTypedObject;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Picks a value handler from the CQL native protocol type code of a column; any code not listed
 * falls back to the content handler.
 */
public class CasValueHandlerProvider implements DBDValueHandlerProvider {
    private static final Log log = Log.getLog(CasValueHandlerProvider.class);

    @Override
    public DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDFormatSettings preferences, DBSTypedObject typedObject) {
        // Typed objects from this driver carry the driver DataType directly; any other typed
        // object only has a numeric type ID, which is treated as a protocol code.
        DataType typeName;
        if (typedObject instanceof CasTypedObject) {
            typeName = ((CasTypedObject)typedObject).getCasDataType();
        } else {
            try {
                // No type ID: choose the handler by data kind
                if (typedObject.getTypeID() == 0) {
                    switch (typedObject.getDataKind()) {
                        case STRING: return CasStringValueHandler.INSTANCE;
                        case NUMERIC: return new CasNumberValueHandler(typedObject, new PrimitiveType(9), preferences);
                        case DATETIME: return new CasTimestampValueHandler(preferences);
                        default: return CasContentValueHandler.INSTANCE;
                    }
                }
                typeName = new PrimitiveType(typedObject.getTypeID());
            } catch (Exception e) {
                log.debug("Unknown Cassandra data type: " + typedObject.getTypeName());
                return CasContentValueHandler.INSTANCE;
            }
        }
        // Native protocol type codes
        switch (typeName.getProtocolCode()) {
            case 1: // ascii
            case 13: // varchar
                return CasStringValueHandler.INSTANCE;
            case 2: // bigint
            case 5: // counter
            case 6: // decimal
            case 7: // double
            case 8: // float
            case 9: // int
            case 19: // smallint
            case 14: // varint
            case 20: // tinyint
                // Number and timestamp handlers are built per call because they keep the typed
                // object, type or format settings; the others are shared singletons.
                return new CasNumberValueHandler(typedObject, typeName, preferences);
            case 4: // boolean
                return CasBooleanValueHandler.INSTANCE;
            case 18: // time
            case 17: // date
            case 11: // timestamp
                // time, date and timestamp all go through the timestamp handler.
                return new CasTimestampValueHandler(preferences);
            case 12: // uuid
            case 15: // timeuuid
                return CasUUIDValueHandler.INSTANCE;
            case 16: // inet
                return CasInetValueHandler.INSTANCE;
            case 48: // udt
                return CasUDTValueHandler.INSTANCE;
            case 49: // tuple
                return CasTupleValueHandler.INSTANCE;
            case 32: // list
                return CasListValueHandler.INSTANCE;
            case 34: // set
                return CasSetValueHandler.INSTANCE;
            case 33: // map
                return CasMapValueHandler.INSTANCE;
            default:
                return CasContentValueHandler.INSTANCE;
        }
    }

}
