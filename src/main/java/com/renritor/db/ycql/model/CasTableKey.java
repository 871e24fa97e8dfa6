/*
 * Presents a table's primary key as a single constraint named PRIMARY KEY, always persisted. Its
 * columns are not stored: each call to getAttributeReferences walks the metadata's primary key,
 * looks each column up in the table by internal name, and returns a new list.
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.metadata.schema.ColumnMetadata;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;

/**
 * The table's primary key: the partition key columns, then the clustering columns, in order.
 */
public class CasTableKey implements DBSEntityReferrer {

    private final CasTable table;

    public CasTableKey(CasTable table) {
        this.table = table;
    }

    @Override
    public String getName() {
        return "PRIMARY KEY";
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public CasTable getParentObject() {
        return table;
    }

    @Override
    public YcqlDataSource getDataSource() {
        return table.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @NotNull
    @Override
    public DBSEntityConstraintType getConstraintType() {
        return DBSEntityConstraintType.PRIMARY_KEY;
    }

    @Override
    public List<CasTableColumn> getAttributeReferences(DBRProgressMonitor monitor) {
        List<CasTableColumn> columns = new ArrayList<>();
        // The driver lists partition key columns first, then clustering columns, so a key of ((a,
        // b), c) yields a, b, c.
        for (ColumnMetadata column : table.getMetadata().getPrimaryKey()) {
            columns.add(table.getAttribute(monitor, column.getName().asInternal()));
        }
        return columns;
    }
}
