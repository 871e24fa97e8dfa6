/*
 * Wraps one function's driver metadata as a navigator object under a CasKeyspace that can also
 * give script text. Properties are read from the stored FunctionMetadata on each call, and the
 * data source comes from the keyspace.
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.metadata.schema.FunctionMetadata;
import com.datastax.oss.driver.api.core.type.DataType;

import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class YcqlFunction implements DBSObject, DBPScriptObject {

    private final CasKeyspace keyspace;
    private final FunctionMetadata metadata;

    public YcqlFunction(CasKeyspace keyspace, FunctionMetadata metadata) {
        this.keyspace = keyspace;
        this.metadata = metadata;
    }

    @Override
    public String getDescription() {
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
        // Name only, without argument types, so overloads share it; getSignature tells them apart.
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
    public DataType getReturnType() {
        return metadata.getReturnType();
    }

    @Property
    public String getLanguage() {
        return metadata.getLanguage();
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) {
        // The definition text is only the function body from metadata, not a full CREATE FUNCTION
        // statement, and the options are ignored.
        return metadata.getBody();
    }

}
