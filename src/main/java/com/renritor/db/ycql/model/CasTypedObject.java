package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.type.DataType;

/**
 * An object typed by a driver data type, from which the value handler provider picks a handler.
 */
public interface CasTypedObject {

    DataType getCasDataType();
}
