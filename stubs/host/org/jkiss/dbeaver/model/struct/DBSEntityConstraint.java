// Stand-in for the host platform's API: a key or index of an entity.
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityConstraint extends DBSObject {
    DBSEntityConstraintType getConstraintType();
}
