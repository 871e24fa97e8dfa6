// Stand-in for the host platform's API: one column of a result set.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

public interface DBCAttributeMetaData extends DBSAttributeBase {}
