/*
 * Wraps a driver ResultSet as both the rows and their metadata. The constructor builds one Column
 * per column definition, numbered from 0 in definition order. nextRow advances a driver row
 * iterator and keeps the current row. getAttributeValue reads cells from that row by the same
 * 0-based index. A cell can only be read after nextRow has returned true; once the rows are
 * exhausted or close has run, the current row is null.
 */
package com.renritor.db.ycql.exec;

import com.datastax.oss.driver.api.core.cql.ColumnDefinition;
import com.datastax.oss.driver.api.core.cql.ResultSet;
import com.datastax.oss.driver.api.core.cql.Row;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.ListType;
import com.datastax.oss.driver.api.core.type.MapType;
import com.datastax.oss.driver.api.core.type.SetType;
import com.datastax.oss.driver.api.core.type.codec.TypeCodecs;
import com.datastax.oss.protocol.internal.ProtocolConstants;
import com.renritor.db.ycql.YcqlUtils;
import com.renritor.db.ycql.data.CasUDTValue;
import com.renritor.db.ycql.data.YcqlContentJSON;
import com.renritor.db.ycql.data.YcqlListValue;
import com.renritor.db.ycql.data.YcqlMapValue;
import com.renritor.db.ycql.data.YcqlSetValue;
import com.renritor.db.ycql.data.YcqlTupleValue;
import com.renritor.db.ycql.model.CasTypedObject;
import com.renritor.db.ycql.model.YcqlExecutionContext;
import com.renritor.model.data.DBContentByteBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCResultSetMetaData;
import org.jkiss.dbeaver.model.impl.struct.AbstractAttribute;

/**
 * The rows of an executed statement. Values come in the forms the value handlers accept.
 */
public class CasResultSet implements DBCResultSet, DBCResultSetMetaData {

    private final CasPreparedStatement statement;
    /**
     * Advancing this driver iterator can reach the server, so nextRow wraps any failure in a
     * DBCException.
     */
    private final Iterator<Row> rows;
    private final List<Column> columns = new ArrayList<>();
    private Row row;

    public CasResultSet(CasPreparedStatement statement, ResultSet resultSet) {
        this.statement = statement;
        this.rows = resultSet.iterator();
        // Positions start at 0, matching the index getAttributeValue and the driver row getters
        // take.
        int position = 0;
        for (ColumnDefinition definition : resultSet.getColumnDefinitions()) {
            columns.add(new Column(definition, position++));
        }
    }

    @Override
    public CasSession getSession() {
        return statement.getSession();
    }

    @Override
    public boolean nextRow() throws DBCException {
        try {
            // After the last row, row becomes null, so this and later calls return false.
            row = rows.hasNext() ? rows.next() : null;
        } catch (Exception e) {
            throw new DBCException(e.getMessage(), e, getSession().getExecutionContext());
        }
        return row != null;
    }

    /**
     * Collections, user types and tuples come wrapped in their editable values, JSONB as JSON
     * content and blobs as binary content; a NULL cell is null.
     */
    @Override
    public Object getAttributeValue(int index) throws DBCException {
        // The NULL check comes first, so none of the wrappers below is built around a missing
        // cell.
        if (row.isNull(index)) {
            return null;
        }
        YcqlExecutionContext context = getSession().getExecutionContext();
        // The keyspace comes from the cell's column definition. The complex handlers use the data
        // source's default keyspace instead.
        String keyspace = columns.get(index).definition.getKeyspace().asInternal();
        // The type is read from the row, and its protocol code chooses the Java form returned.
        DataType type = row.getType(index);
        switch (type.getProtocolCode()) {
            case ProtocolConstants.DataType.LIST:
                // Only the list wrapper also receives the session's progress monitor.
                return new YcqlListValue(getSession().getProgressMonitor(), context, keyspace, (List<?>) row.getObject(index), (ListType) type);
            case ProtocolConstants.DataType.SET:
                return new YcqlSetValue(context, keyspace, (Set<?>) row.getObject(index), (SetType) type);
            case ProtocolConstants.DataType.MAP:
                return new YcqlMapValue(context, keyspace, (Map<?, ?>) row.getObject(index), (MapType) type);
            case ProtocolConstants.DataType.UDT:
                return new CasUDTValue(context, keyspace, row.getUdtValue(index));
            case ProtocolConstants.DataType.TUPLE:
                return new YcqlTupleValue(context, keyspace, row.getTupleValue(index));
            case ProtocolConstants.DataType.JSONB:
                // JSONB is decoded with the driver's JSONB codec before being wrapped as JSON
                // content.
                return new YcqlContentJSON(context, row.get(index, TypeCodecs.JSONB));
            case ProtocolConstants.DataType.BLOB:
                return new DBContentByteBuffer(context, row.getByteBuffer(index));
            default:
                // Other types come back in the driver's default Java class. For example, an int
                // cell gives an Integer, which the number handler returns unchanged.
                return row.getObject(index);
        }
    }

    @Override
    public CasResultSet getMeta() {
        // The result set is its own metadata, so getMeta().getAttributes() gives the column list
        // built in the constructor.
        return this;
    }

    @Override
    public List<Column> getAttributes() {
        // Returns the internal list itself; callers index it by the same positions as the cells.
        return columns;
    }

    @Override
    public void close() {
        // Only the current row is cleared; the iterator is left as it is.
        row = null;
    }

    /**
     * One column of the result, typed by the driver's column definition.
     */
    public static class Column extends AbstractAttribute implements DBCAttributeMetaData, CasTypedObject {

        private final ColumnDefinition definition;

        Column(ColumnDefinition definition, int position) {
            // The name is the internal identifier, the type name is its CQL text, and the protocol
            // code is passed as the type ID that the value handlers switch on. Max length is -1.
            super(definition.getName().asInternal(), definition.getType().asCql(false, true), definition.getType().getProtocolCode(),
                position, -1, null, null, false, false);
            this.definition = definition;
        }

        @Override
        public DBPDataKind getDataKind() {
            // The data kind is derived from the driver type by YcqlUtils.
            return YcqlUtils.getDataKind(definition.getType());
        }

        @Override
        public DataType getCasDataType() {
            return definition.getType();
        }
    }
}
