// Stand-in for the host platform's API: a data type known to a data source.
package org.jkiss.dbeaver.model.struct;

public interface DBSDataType extends DBSObject, DBSTypedObject {}
