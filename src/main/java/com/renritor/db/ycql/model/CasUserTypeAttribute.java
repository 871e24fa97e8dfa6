/*
 * Represents one field of a user-defined type as an entity attribute. The name, CQL type text,
 * type ID and position go to the attribute superclass. The data kind is mapped from the driver
 * type, and the data source is taken from the owning type rather than stored here.
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.type.DataType;
import com.renritor.db.ycql.YcqlUtils;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.impl.struct.AbstractAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;

public class CasUserTypeAttribute extends AbstractAttribute implements CasTypedObject, DBSEntityAttribute {

    private final CasUserType userType;
    private final DataType type;

    public CasUserTypeAttribute(CasUserType userType, int position, String name, DataType type) {
        // The protocol code of the driver type serves as the value type ID, so fields of the same
        // CQL type share an ID. Length is passed as -1.
        super(name, type.asCql(false, true), type.getProtocolCode(), position, -1, null, null, false, false);
        this.userType = userType;
        this.type = type;
    }

    @NotNull
    @Override
    public CasUserType getParentObject() {
        return userType;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        // Goes through the parent, so the attribute always reports the same data source as its
        // type.
        return userType.getDataSource();
    }

    @Override
    public DBPDataKind getDataKind() {
        // The kind is recomputed from the driver type on each call and is not cached.
        return YcqlUtils.getDataKind(type);
    }

    @Nullable
    @Override
    public String getDefaultValue() {
        // Fields of a user-defined type carry no default value here.
        return null;
    }

    @NotNull
    @Override
    public DataType getCasDataType() {
        return type;
    }

}
