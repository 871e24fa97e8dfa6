/*
 * Base for YCQL collection values built on the platform's database-list support. It keeps the
 * execution context and keyspace. The copy constructor reuses both references, so a copy stays
 * bound to the same context, and cloning is left to subclasses.
 */
package com.renritor.db.ycql.data;

import com.renritor.db.ycql.model.YcqlExecutionContext;

import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.impl.data.AbstractDatabaseList;

public abstract class YcqlCollectionValue extends AbstractDatabaseList implements DBDValueCloneable {

    protected final YcqlExecutionContext executionContext;
    protected final String keyspace;

    public YcqlCollectionValue(YcqlExecutionContext executionContext, String keyspace) {
        this.executionContext = executionContext;
        this.keyspace = keyspace;
    }

    public YcqlCollectionValue(YcqlCollectionValue value) {
        this.executionContext = value.executionContext;
        this.keyspace = value.keyspace;
    }


}
