// Stand-in for the host platform's API: base of data types that are structs (entities).
package org.jkiss.dbeaver.model.impl.struct;

import java.util.Collection;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;

public abstract class AbstractStructDataType<DS extends DBPDataSource> extends AbstractDataType<DS> implements DBSEntity {
    protected AbstractStructDataType(DS dataSource) { super(dataSource); }

    @Override
    public DBSEntityAttribute getAttribute(DBRProgressMonitor monitor, String attributeName) throws DBException {
        return DBUtils.findObject(getAttributes(monitor), attributeName);
    }

    @Override public Collection<? extends DBSEntityConstraint> getConstraints(DBRProgressMonitor monitor) { return null; }
    @Override public Collection<? extends DBSEntityAssociation> getAssociations(DBRProgressMonitor monitor) { return null; }
    @Override public Collection<? extends DBSEntityAssociation> getReferences(DBRProgressMonitor monitor) { return null; }
}
