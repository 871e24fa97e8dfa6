/*
 * Base for the YCQL list, set and map values shown here, built on the platform's database-list
 * type. It keeps the execution context and keyspace that elements are wrapped with and types are
 * resolved against, and its copy constructor shares both fields with the source value.
 */
package com.renritor.db.ycql.data;

import com.renritor.db.ycql.model.YcqlExecutionContext;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.impl.data.AbstractDatabaseList;

public abstract class CasCollectionValue extends AbstractDatabaseList implements DBDValueCloneable {

    @NotNull
    protected final YcqlExecutionContext executionContext;
    @NotNull
    protected final String keyspace;

    public CasCollectionValue(@NotNull YcqlExecutionContext executionContext, @NotNull String keyspace) {
        this.executionContext = executionContext;
        this.keyspace = keyspace;
    }

    public CasCollectionValue(CasCollectionValue value) {
        this.executionContext = value.executionContext;
        this.keyspace = value.keyspace;
    }
}
