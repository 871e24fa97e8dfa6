/*
 * Wraps the driver's metadata for one aggregate as a navigator object under a CasKeyspace. Every
 * property is read from the stored AggregateMetadata on each call, and the data source is taken
 * from the keyspace.
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.metadata.schema.AggregateMetadata;
import com.datastax.oss.driver.api.core.type.DataType;

import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class YcqlAggregate implements DBSObject {
    private final CasKeyspace keyspace;
    private final AggregateMetadata metadata;

    public YcqlAggregate(CasKeyspace keyspace, AggregateMetadata metadata) {
        this.keyspace = keyspace;
        this.metadata = metadata;
    }

    @Override
    public String getDescription() {
        // The description is the full signature text, the same string getSignature returns.
        return metadata.getSignature().toString();
    }

    @Override
    public CasKeyspace getParentObject() {
        return keyspace;
    }

    @Override
    public DBPDataSource getDataSource() {
        return keyspace.getDataSource();
    }

    @Property(viewable = true)
    public String getName() {
        // Only the name part of the signature, so overloaded aggregates can share this name;
        // getSignature tells them apart.
        return metadata.getSignature().getName().toString();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Property(viewable = true)
    public String getSignature() {
        return metadata.getSignature().toString();
    }

    @Property
    public List<DataType> getArgumentTypes() {
        return metadata.getSignature().getParameterTypes();
    }

    @Property
    public DataType getReturnType() {
        return metadata.getReturnType();
    }

    @Property
    public DataType getStateType() {
        return metadata.getStateType();
    }
}
