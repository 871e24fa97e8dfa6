// Stand-in for the host platform's API: a schema.
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBSSchema extends DBSObject {}
