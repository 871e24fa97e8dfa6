/*
 * Marks objects that are both navigator objects and can produce script text.
 */
package com.renritor.db.ycql.model;

import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface YcqlCQLObject extends DBPScriptObject, DBSObject {

}
