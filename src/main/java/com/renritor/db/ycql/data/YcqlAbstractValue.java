/*
 * Base for YCQL value wrappers that keeps the execution context and keyspace each value belongs
 * to. The copy constructor shares both references with the source value.
 */
package com.renritor.db.ycql.data;

import com.renritor.db.ycql.model.YcqlExecutionContext;

import org.jkiss.dbeaver.model.data.DBDValue;

public abstract class YcqlAbstractValue implements DBDValue {

    protected final YcqlExecutionContext executionContext;
    protected final String keyspace;

    public YcqlAbstractValue(YcqlExecutionContext executionContext, String keyspace) {
        this.executionContext = executionContext;
        this.keyspace = keyspace;
    }

    public YcqlAbstractValue(YcqlAbstractValue value) {
        this.executionContext = value.executionContext;
        this.keyspace = value.keyspace;
    }
}
