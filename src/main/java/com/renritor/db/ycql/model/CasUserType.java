/*
 * Wraps a driver user-defined type from a keyspace as a struct-kind entity whose attributes are
 * the type's fields. The constructor builds one attribute object per field, and the attribute
 * getters then serve that list. Constraints, associations and references are reported as null
 * because the type has none of them. The type's DDL text comes from the driver metadata, and the
 * same metadata is handed out as the type's driver data type.
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.UserDefinedType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.DBSEntityType;

public class CasUserType extends YcqlAbstractDataType implements CasTypedObject, DBSEntity, DBPScriptObject {

    private static final Log log = Log.getLog(CasUserType.class);

    /**
     * Parent keyspace; it also supplies the data source given to the superclass, so it must be
     * non-null when the constructor runs.
     */
    private final CasKeyspace keyspace;
    private final UserDefinedType metadata;
    /**
     * Filled only in the constructor; nothing in this class adds or removes entries afterwards.
     */
    private final List<CasUserTypeAttribute> attributes = new ArrayList<>();

    public CasUserType(CasKeyspace keyspace, UserDefinedType metadata) {
        super(keyspace.getDataSource());
        this.keyspace = keyspace;
        this.metadata = metadata;

        // Attribute positions are 1-based and follow the driver's field iteration order, so fields
        // a and b get positions 1 and 2.
        for (int i = 0; i < metadata.getFieldNames().size(); i++) {
            // Field names and field types are read as parallel lists, so the same index pairs a
            // field's name with its type.
            attributes.add(new CasUserTypeAttribute(
                    this, i + 1,
                    metadata.getFieldNames().get(i).asInternal(),
                    metadata.getFieldTypes().get(i)));
        }
    }

    @Nullable
    @Override
    public CasKeyspace getParentObject() {
        return keyspace;
    }

    @Property(viewable = true)
    @Override
    public String getTypeName() {
        return metadata.getName().asInternal();
    }

    @Override
    public int getTypeID() {
        // The ID is the driver metadata's hash code, so metadata objects that are equal give the
        // same ID.
        return metadata.hashCode();
    }

    @Override
    public DBPDataKind getDataKind() {
        return DBPDataKind.STRUCT;
    }

    @NotNull
    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.TYPE;
    }

    @Nullable
    @Override
    public List<CasUserTypeAttribute> getAttributes(@NotNull DBRProgressMonitor monitor) throws DBException {
        // The same list instance is returned on every call, and the monitor goes unused because
        // the fields are already known from construction.
        return attributes;
    }

    @Nullable
    @Override
    public DBSEntityAttribute getAttribute(@NotNull DBRProgressMonitor monitor, @NotNull String attributeName) throws DBException {
        // Searches the prebuilt attribute list by name and returns null when no field matches.
        return DBUtils.findObject(attributes, attributeName);
    }

    @Nullable
    @Override
    public Collection<? extends DBSEntityConstraint> getConstraints(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Null stands for no constraints, and the two association getters below use null the same
        // way.
        return null;
    }

    @Nullable
    @Override
    public Collection<? extends DBSEntityAssociation> getAssociations(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @Nullable
    @Override
    public Collection<? extends DBSEntityAssociation> getReferences(@NotNull DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @NotNull
    @Override
    public DataType getCasDataType() {
        return metadata;
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        // Passing true asks the driver for a pretty-printed statement.
        return metadata.describe(true);
    }
}
