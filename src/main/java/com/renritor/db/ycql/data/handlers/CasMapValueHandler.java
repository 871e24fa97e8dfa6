/*
 * Handles map columns as YcqlMapValue objects. A null input becomes an empty map value typed from
 * the table column's metadata when the type is a CasTableColumn, and map<text,text> otherwise; an
 * existing YcqlMapValue is returned or copied; anything else is rejected. Binding rebuilds a Java
 * map with makeMap and passes the key and value classes to the driver. For display, each entry is
 * a two-attribute composite, key first and value second, and each part is formatted by the value
 * handler the data source finds for that attribute.
 */
package com.renritor.db.ycql.data.handlers;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.DataTypes;
import com.datastax.oss.driver.api.core.type.MapType;
import com.renritor.db.ycql.data.YcqlMapValue;
import com.renritor.db.ycql.exec.CasPreparedStatement;
import com.renritor.db.ycql.exec.CasSession;
import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.YcqlExecutionContext;
import com.renritor.db.ycql.model.CasTableColumn;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * MapValueHandler
 */
public class CasMapValueHandler extends CasComplexValueHandler {

    private static final Log log = Log.getLog(CasMapValueHandler.class);

    public static final CasMapValueHandler INSTANCE = new CasMapValueHandler();

    @Override
    public Class<YcqlMapValue> getValueObjectType(DBSTypedObject attribute) {
        return YcqlMapValue.class;
    }

    @Override
    public YcqlMapValue getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        YcqlDataSource dataSource = (YcqlDataSource) session.getDataSource();
        if (object == null) {
            // Example: a CasTableColumn declared map<int, text> yields that type, while a typed
            // object that is not a table column falls back to map<text, text>.
            DataType dt = DataTypes.mapOf(DataTypes.TEXT, DataTypes.TEXT);
            if (type instanceof CasTableColumn) {
                dt = ((CasTableColumn) type).getMetadata().getType();
            }
            return new YcqlMapValue((YcqlExecutionContext) session.getExecutionContext(), dataSource.getDefaultKeyspaceName(), null, (MapType) dt);
        } else if (object instanceof YcqlMapValue) {
            // Only YcqlMapValue is accepted; copy decides whether a new instance is made.
            return copy ? new YcqlMapValue((YcqlMapValue) object) : (YcqlMapValue) object;
        } else {
            throw new DBCException("Unsupported map type: " + object.getClass().getName());
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // The value must be a YcqlMapValue; the key and value classes let the driver choose codecs
        // for both sides.
        YcqlMapValue mapValue = (YcqlMapValue) value;
        statement.updateBoundStatement(
            statement.getBoundStatement().setMap(
                paramIndex,
                mapValue.makeMap(),
                mapValue.getKeyClass(),
                mapValue.getValueClass()));
    }

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        if (value instanceof YcqlMapValue) {
            try {
                YcqlMapValue map = (YcqlMapValue) value;
                StringBuilder str = new StringBuilder();
                str.append('{');
                // Example: entries 1 to 'a' and 2 to 'b' in a map<int,text> render as
                // {1:'a',2:'b'}, with commas only between entries.
                for (int i = 0; i < map.getItemCount(); i++) {
                    if (i > 0) str.append(',');
                    DBDComposite item = map.getItem(i);
                    DBSAttributeBase[] attrs = item.getAttributes();
                    // attrs[0] is the entry's key and attrs[1] its value.
                    appendAttributeValue(str, map, item, attrs[0]);
                    str.append(':');
                    appendAttributeValue(str, map, item, attrs[1]);
                }
                str.append('}');
                return str.toString();
            } catch (DBCException e) {
                // A failure reading an entry is logged and its message is shown in place of the
                // whole map.
                log.error(e);
                return e.getMessage();
            }
        }
        return super.getValueDisplayString(column, value, format);
    }

    private void appendAttributeValue(StringBuilder str, YcqlMapValue map, DBDComposite item, DBSAttributeBase attr) throws DBCException {
        // Only STRING-kind keys or values are wrapped in single quotes; the text inside is passed
        // on unchanged.
        if (attr.getDataKind() == DBPDataKind.STRING) str.append('\'');
        DBDValueHandler valueHandler = DBUtils.findValueHandler(map.getDataSource(), attr);
        // Each part is rendered in NATIVE format whatever format the caller asked for, and nested
        // collections or UDTs are formatted by their own handlers.
        str.append(valueHandler.getValueDisplayString(attr, item.getAttributeValue(attr), DBDDisplayFormat.NATIVE));
        if (attr.getDataKind() == DBPDataKind.STRING) str.append('\'');
    }
}
