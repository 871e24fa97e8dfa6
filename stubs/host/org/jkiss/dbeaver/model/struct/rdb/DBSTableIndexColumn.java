// Stand-in for the host platform's API: a column of an index.
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBSTableIndexColumn extends DBSEntityAttributeRef, DBSObject {
    int getOrdinalPosition();
}
