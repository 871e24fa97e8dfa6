/*
 * Wraps one table from driver schema metadata for the host's navigator and data viewer. The
 * constructor turns every column and index in the metadata into a wrapper at once, so the column
 * list, index cache and primary key are fixed for the object's life and later lookups never go
 * back to the driver. readData builds a SELECT over the table's qualified name, lets the host's
 * filter shape it, and streams each row of the result set into the receiver through a session
 * statement.
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.metadata.schema.ColumnMetadata;
import com.datastax.oss.driver.api.core.metadata.schema.IndexMetadata;
import com.datastax.oss.driver.api.core.metadata.schema.TableMetadata;
import com.renritor.db.ycql.YcqlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPQualifiedObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityType;
import org.jkiss.dbeaver.model.struct.cache.BasicObjectCache;

/**
 * A table of a keyspace, read from the driver's schema metadata. It is also the data container
 * that reads the table's rows.
 */
public class CasTable implements DBSEntity, DBSDataContainer, DBPQualifiedObject, YcqlCQLObject {

    private final CasKeyspace keyspace;
    private final TableMetadata metadata;
    /**
     * Filled once in the constructor and handed out as is by getAttributes, so callers share this
     * list.
     */
    private final List<CasTableColumn> columns = new ArrayList<>();
    private final BasicObjectCache<CasTable, CasTableIndex> indexCache = new BasicObjectCache<>();
    private final CasTableKey primaryKey;

    public CasTable(CasKeyspace keyspace, TableMetadata metadata) {
        this.keyspace = keyspace;
        this.metadata = metadata;
        // Attribute positions are 1-based, in the driver's column order (primary key first)
        int position = 1;
        for (ColumnMetadata column : metadata.getColumns().values()) {
            columns.add(new CasTableColumn(this, position++, column));
        }
        List<CasTableIndex> indexes = new ArrayList<>();
        for (IndexMetadata index : metadata.getIndexes().values()) {
            indexes.add(new CasTableIndex(this, index));
        }
        // The index cache is complete from the start, so getIndexes only returns what was read
        // here.
        indexCache.setCache(indexes);
        // The key holds only the table; its columns are looked up when asked for.
        primaryKey = new CasTableKey(this);
    }

    @Property(viewable = true, order = 1)
    @Override
    public String getName() {
        // Read from the metadata each time, in internal (unquoted) form.
        return metadata.getName().asInternal();
    }

    @Override
    public String getDescription() {
        return null;
    }

    public CasKeyspace getKeyspace() {
        return keyspace;
    }

    @Override
    public CasKeyspace getParentObject() {
        return keyspace;
    }

    @Override
    public YcqlDataSource getDataSource() {
        return keyspace.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        // Always true: a table object is only built from driver metadata.
        return true;
    }

    public TableMetadata getMetadata() {
        return metadata;
    }

    @NotNull
    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.TABLE;
    }

    @Override
    public List<CasTableColumn> getAttributes(@NotNull DBRProgressMonitor monitor) {
        return columns;
    }

    @Override
    public CasTableColumn getAttribute(@NotNull DBRProgressMonitor monitor, @NotNull String attributeName) {
        return DBUtils.findObject(columns, attributeName);
    }

    @Override
    public List<CasTableKey> getConstraints(@NotNull DBRProgressMonitor monitor) {
        // Only the primary key: the table has no other constraints to report.
        return List.of(primaryKey);
    }

    @Override
    public Collection<? extends DBSEntityAssociation> getAssociations(@NotNull DBRProgressMonitor monitor) {
        // Null: no associations are read for a table.
        return null;
    }

    @Override
    public Collection<? extends DBSEntityAssociation> getReferences(@NotNull DBRProgressMonitor monitor) {
        return null;
    }

    public BasicObjectCache<CasTable, CasTableIndex> getIndexCache() {
        return indexCache;
    }

    public Collection<CasTableIndex> getIndexes(DBRProgressMonitor monitor) throws DBException {
        return indexCache.getAllObjects(monitor, this);
    }

    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        // The keyspace and table names joined by the dialect and quoted where needed, e.g.
        // shop.orders.
        return DBUtils.getFullQualifiedName(getDataSource(), keyspace, this);
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) {
        return metadata.describe(true);
    }

    /**
     * Reads the table's rows, filtered and ordered by the host's filter, into the receiver.
     */
    @Override
    public long readData(@NotNull DBCSession session, @NotNull DBDDataReceiver dataReceiver, DBDDataFilter dataFilter) throws DBException {
        // Starts from SELECT * FROM keyspace.table, e.g. SELECT * FROM shop.orders, and
        // transformCQL adds the filter to that text.
        String cql = YcqlUtils.transformCQL(getDataSource(), "SELECT * FROM " + getFullyQualifiedName(DBPEvaluationContext.DML), dataFilter);
        long rowCount = 0;
        // The statement is executed before its result set is opened; try-with-resources closes the
        // result set first, then the statement, even if a fetch fails.
        try (DBCStatement statement = session.prepareStatement(cql)) {
            statement.executeStatement();
            try (DBCResultSet resultSet = statement.openResultSet()) {
                dataReceiver.fetchStart(session, resultSet);
                while (resultSet.nextRow()) {
                    // Each row goes to the receiver and is counted, so the value returned is the
                    // number of rows handed over, e.g. 3 for a result of three rows.
                    dataReceiver.fetchRow(session, resultSet);
                    rowCount++;
                }
            }
        }
        return rowCount;
    }
}
