// Stand-in for the host platform's API: a constraint made of attribute references.
package org.jkiss.dbeaver.model.struct;

import java.util.List;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSEntityReferrer extends DBSEntityConstraint {
    List<? extends DBSEntityAttributeRef> getAttributeReferences(DBRProgressMonitor monitor) throws DBException;
}
