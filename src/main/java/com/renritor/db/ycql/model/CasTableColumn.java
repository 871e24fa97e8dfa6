/*
 * Wraps a column from driver metadata as a table attribute. The base attribute's name, type name,
 * type code, position and required flag are all filled from the metadata at construction. The
 * column also serves as its own index and key column reference, and exposes the full driver type
 * for value handling.
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.metadata.schema.ColumnMetadata;
import com.datastax.oss.driver.api.core.type.DataType;
import com.renritor.db.ycql.YcqlUtils;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.impl.struct.AbstractAttribute;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableIndexColumn;

/**
 * A table column from the driver's schema metadata. A column is also its own reference in the
 * table's key and indexes.
 */
public class CasTableColumn extends AbstractAttribute implements CasTypedObject, DBSEntityAttribute, DBSTableIndexColumn {

    private final CasTable table;
    private final ColumnMetadata metadata;

    public CasTableColumn(CasTable table, int position, ColumnMetadata metadata) {
        // The type name leaves out frozen, and the type code is the protocol code alone, so
        // list<int> gets the list code. Required is true for partition and clustering columns, and
        // length -1 with null scale and precision means none.
        super(metadata.getName().asInternal(), metadata.getType().asCql(false, true), metadata.getType().getProtocolCode(),
            position, -1, null, null, table.getMetadata().getPrimaryKey().contains(metadata), false);
        this.table = table;
        this.metadata = metadata;
    }

    public ColumnMetadata getMetadata() {
        return metadata;
    }

    @NotNull
    @Override
    public CasTable getParentObject() {
        return table;
    }

    @NotNull
    @Override
    public YcqlDataSource getDataSource() {
        return table.getDataSource();
    }

    @Property(viewable = true, order = 3)
    @Override
    public DBPDataKind getDataKind() {
        return YcqlUtils.getDataKind(metadata.getType());
    }

    @Property(viewable = true, order = 4)
    public boolean isStatic() {
        return metadata.isStatic();
    }

    @Override
    public String getDefaultValue() {
        return null;
    }

    @NotNull
    @Override
    public DataType getCasDataType() {
        return metadata.getType();
    }

    @Override
    public CasTableColumn getAttribute() {
        // A column is its own index column reference, which lets indexes return columns directly.
        return this;
    }
}
