// Stand-in for the host platform's API: base of data types belonging to a data source.
package org.jkiss.dbeaver.model.impl.struct;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class AbstractDataType<DS extends DBPDataSource> implements DBSDataType {
    protected final DS dataSource;

    protected AbstractDataType(DS dataSource) { this.dataSource = dataSource; }

    @Override public DS getDataSource() { return dataSource; }
    @Override public String getName() { return getTypeName(); }
    @Override public String getDescription() { return null; }
    @Override public boolean isPersisted() { return true; }
    @Override public DBSObject getParentObject() { return dataSource instanceof DBSObject o ? o : null; }
    @Override public Integer getScale() { return null; }
    @Override public Integer getPrecision() { return null; }
    @Override public long getMaxLength() { return 0; }
}
