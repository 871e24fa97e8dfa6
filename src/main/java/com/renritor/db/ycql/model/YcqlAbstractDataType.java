/*
 * Gives data types a YcqlDataSource owner by passing it up to AbstractDataType.
 */
package com.renritor.db.ycql.model;

import org.jkiss.dbeaver.model.impl.struct.AbstractDataType;

public abstract class YcqlAbstractDataType extends AbstractDataType<YcqlDataSource>
{

    public YcqlAbstractDataType(YcqlDataSource dataSource) {
        super(dataSource);
    }
}
