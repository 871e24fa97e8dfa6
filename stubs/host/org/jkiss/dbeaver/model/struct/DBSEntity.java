// Stand-in for the host platform's API: a table-like object with attributes and constraints.
package org.jkiss.dbeaver.model.struct;

import java.util.Collection;
import java.util.List;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSEntity extends DBSObject {
    DBSEntityType getEntityType();

    List<? extends DBSEntityAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException;

    DBSEntityAttribute getAttribute(DBRProgressMonitor monitor, String attributeName) throws DBException;

    Collection<? extends DBSEntityConstraint> getConstraints(DBRProgressMonitor monitor) throws DBException;

    Collection<? extends DBSEntityAssociation> getAssociations(DBRProgressMonitor monitor) throws DBException;

    Collection<? extends DBSEntityAssociation> getReferences(DBRProgressMonitor monitor) throws DBException;
}
