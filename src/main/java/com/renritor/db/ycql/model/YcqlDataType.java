/*
 * Adapts a driver DataType to the platform's data type model, naming it by the type's text form
 * and numbering it by its protocol code.
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.type.DataType;

import org.jkiss.dbeaver.model.DBPDataKind;

/**
 * YCQL data type
 */
public class YcqlDataType extends YcqlAbstractDataType
{
    private final DataType dataType;

    public YcqlDataType(YcqlDataSource dataSource, DataType dataType) {
        super(dataSource);
        this.dataType = dataType;
    }

    @Override
    public String getTypeName() {
        return dataType.toString();
    }

    @Override
    public int getTypeID() {
        return dataType.getProtocolCode();
    }

    @Override
    public DBPDataKind getDataKind() {
        // The data source resolves the kind from the type name and the protocol code together.
        return getDataSource().resolveDataKind(dataType.toString(), getTypeID());
    }

}
