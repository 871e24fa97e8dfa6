/*
 * Wraps a driver tuple type as a framework data type and as an entity, so a tuple can be browsed
 * like a table whose columns are its components. The constructor builds one attribute per
 * component, once and in component order. The getters then only read that list and the wrapped
 * metadata, and the name, type id and data kind all come from the driver's type. For tuple<int,
 * text> the attributes are named "1" and "2".
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.TupleType;
import com.renritor.db.ycql.YcqlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.DBSEntityType;

/**
 * A tuple type, as an entity whose attributes are its components in order, 1-based.
 */
public class YcqlTupleType extends YcqlAbstractDataType implements CasTypedObject, DBSEntity {

    private final TupleType metadata;
    /**
     * Filled only in the constructor; each later call returns this same list.
     */
    private final List<YcqlTupleTypeAttribute> attributes = new ArrayList<>();

    public YcqlTupleType(YcqlDataSource dataSource, TupleType metadata) {
        super(dataSource);
        this.metadata = metadata;
        // Numbering starts at 1, so the first component gets position and name 1.
        int index = 1;
        for (DataType componentType : metadata.getComponentTypes()) {
            attributes.add(new YcqlTupleTypeAttribute(this, index++, componentType));
        }
    }

    public TupleType getMetadata() {
        return metadata;
    }

    @Override
    public String getTypeName() {
        // CQL text of the type without the frozen keyword, e.g. tuple<int, text>.
        return metadata.asCql(false, true);
    }

    @Override
    public int getTypeID() {
        // The driver's protocol code for tuples, so this id alone does not tell one tuple type
        // from another.
        return metadata.getProtocolCode();
    }

    @Override
    public DBPDataKind getDataKind() {
        return YcqlUtils.getDataKind(metadata);
    }

    @NotNull
    @Override
    public DBSEntityType getEntityType() {
        return DBSEntityType.TYPE;
    }

    @Override
    public List<YcqlTupleTypeAttribute> getAttributes(@NotNull DBRProgressMonitor monitor) throws DBException {
        // The internal list itself, so callers must not modify it.
        return attributes;
    }

    @Override
    public YcqlTupleTypeAttribute getAttribute(@NotNull DBRProgressMonitor monitor, @NotNull String attributeName) {
        // The name is the 1-based position as text: "2" finds the second component.
        return DBUtils.findObject(attributes, attributeName);
    }

    @Override
    public Collection<? extends DBSEntityConstraint> getConstraints(@NotNull DBRProgressMonitor monitor) {
        // A tuple has no constraints, associations or references here. These three methods return
        // null rather than an empty collection, so callers must check for null.
        return null;
    }

    @Override
    public Collection<? extends DBSEntityAssociation> getAssociations(@NotNull DBRProgressMonitor monitor) {
        return null;
    }

    @Override
    public Collection<? extends DBSEntityAssociation> getReferences(@NotNull DBRProgressMonitor monitor) {
        return null;
    }

    @NotNull
    @Override
    public DataType getCasDataType() {
        return metadata;
    }
}
