/*
 * One component of a tuple type, shown as an entity attribute whose name is its position. It takes
 * its type from the driver type given at construction and reaches the data source through its
 * parent tuple.
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.type.DataType;
import com.renritor.db.ycql.YcqlUtils;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.impl.struct.AbstractAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;

/**
 * One component of a tuple type, named by its 1-based position.
 */
public class YcqlTupleTypeAttribute extends AbstractAttribute implements CasTypedObject, DBSEntityAttribute {

    private final YcqlTupleType tupleType;
    private final DataType type;

    public YcqlTupleTypeAttribute(YcqlTupleType tupleType, int position, DataType type) {
        // The name is the position as text, the type name is the CQL text, the type id is the
        // driver's protocol code and the ordinal is the same position. The remaining arguments
        // give no length, scale or precision and mark the attribute neither required nor
        // generated.
        super(String.valueOf(position), type.asCql(false, true), type.getProtocolCode(), position, -1, null, null, false, false);
        this.tupleType = tupleType;
        this.type = type;
    }

    @NotNull
    @Override
    public YcqlTupleType getParentObject() {
        return tupleType;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        // Taken from the parent tuple, so every component of one tuple shares its data source.
        return tupleType.getDataSource();
    }

    @Override
    public DBPDataKind getDataKind() {
        return YcqlUtils.getDataKind(type);
    }

    @Override
    public String getDefaultValue() {
        return null;
    }

    @NotNull
    @Override
    public DataType getCasDataType() {
        return type;
    }
}
