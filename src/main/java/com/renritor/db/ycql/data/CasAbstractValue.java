/*
 * Base for YCQL values that are not collections. It holds the execution context and keyspace that
 * a value belongs to, and its copy constructor shares both with the source instead of taking new
 * ones.
 */
package com.renritor.db.ycql.data;

import com.renritor.db.ycql.model.YcqlExecutionContext;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.data.DBDValue;

public abstract class CasAbstractValue implements DBDValue {

    @NotNull
    protected final YcqlExecutionContext executionContext;
    @NotNull
    protected final String keyspace;

    public CasAbstractValue(@NotNull YcqlExecutionContext executionContext, @NotNull String keyspace) {
        this.executionContext = executionContext;
        this.keyspace = keyspace;
    }

    public CasAbstractValue(CasAbstractValue value) {
        this.executionContext = value.executionContext;
        this.keyspace = value.keyspace;
    }

}
