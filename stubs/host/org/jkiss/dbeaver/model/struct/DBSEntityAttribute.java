// Stand-in for the host platform's API: an attribute of an entity.
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAttribute extends DBSAttributeBase, DBSObject {
    @Override
    DBSEntity getParentObject();

    String getDefaultValue();
}
