// Stand-in for the host platform's API: a reference to an entity attribute.
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAttributeRef {
    DBSEntityAttribute getAttribute();
}
