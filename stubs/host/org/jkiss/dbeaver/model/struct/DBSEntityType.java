// Stand-in for the host platform's API: the kind of an entity.
package org.jkiss.dbeaver.model.struct;

public enum DBSEntityType { TABLE, TYPE, VIRTUAL_ENTITY, INDEX }
