/*
 * Wraps a driver set value as an ordered, editable list of elements for the DBeaver collection
 * model. The constructor wraps every element through YcqlUtils.wrapValue and resolves the
 * element's local data type by protocol code; toString and getComponentValueHandler both rely on
 * that type. Edits through setItem or setContents mark the value modified, and makeSet unwraps the
 * list back into a set the driver can write.
 */
package com.renritor.db.ycql.data;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.SetType;
import com.datastax.oss.driver.api.core.type.codec.registry.CodecRegistry;
import com.renritor.db.ycql.YcqlUtils;
import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.YcqlDataType;
import com.renritor.db.ycql.model.YcqlExecutionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSDataType;

/**
 * CAS set of some type
 */
public class YcqlSetValue extends YcqlCollectionValue implements DBDValueCloneable {

    private final DataType elementType;

    /**
     * A list rather than a set, so elements have an index for getItem and setItem; null means a
     * NULL value.
     */
    private List<Object> contents;
    private SetType type;
    /**
     * Resolved once in the constructor from the element type's protocol code.
     */
    private YcqlDataType componentType;
    private boolean modified;

    public YcqlSetValue(YcqlExecutionContext executionContext, String keyspace, Collection<?> contents, SetType type)
        throws DBCException {
        super(executionContext, keyspace);
        if (contents != null) {
            this.contents = new ArrayList<>(contents.size());
            for (Object object : contents) {
                this.contents.add(YcqlUtils.wrapValue(executionContext, keyspace, object));
            }
        }
        this.type = type;
        this.elementType = type.getElementType();
        this.componentType = ((YcqlDataSource) executionContext.getDataSource())
            .getLocalDataType(type.getElementType().getProtocolCode());
    }


    /**
     * Java class the default codec registry maps the element type to; YcqlTupleValue passes it to
     * setSet.
     */
    public Class<? super Object> getElementClass() {
        return CodecRegistry.DEFAULT.codecFor(getElementType()).getJavaType().getRawType();
    }

    /**
     * Rebuilds through the main constructor, so every element goes through wrapValue again and the
     * copy starts unmodified.
     */
    public YcqlSetValue(YcqlSetValue copy) throws DBCException {
        this(copy.executionContext, copy.keyspace, copy.contents, copy.type);
    }

    @Override
    public DBSDataType getComponentType() {
        return componentType;
    }

    public SetType getType() {
        return type;
    }

    public DataType getElementType() {
        return elementType;
    }

    @Override
    public DBDValueHandler getComponentValueHandler() {
        return DBUtils.findValueHandler(executionContext.getDataSource(), componentType);
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) throws DBCException {
        // Built the same way as the copy constructor: a new list from the current contents, with
        // the modified flag clear.
        return new YcqlSetValue(executionContext, keyspace, contents, type);
    }

    @Override
    public Object getRawValue() {
        return contents;
    }

    @Override
    public boolean isNull() {
        return contents == null;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public void release() {
        contents = null;
    }

    @Override
    public String toString() {
        if (isNull()) {
            return "NULL";
        }
        DBDValueHandler cvh = getComponentValueHandler();
        StringBuilder str = new StringBuilder(contents.size() * 32);
        str.append("{");
        for (int i = 0; i < contents.size(); i++) {
            final Object item = contents.get(i);
            if (i > 0) {
                str.append(',');
            }
            // Each element is formatted in NATIVE display format by the component handler and
            // appended with SQLUtils.appendValue, so three elements come out as {e1,e2,e3}.
            String itemString = cvh.getValueDisplayString(componentType, item, DBDDisplayFormat.NATIVE);
            SQLUtils.appendValue(str, componentType, itemString);
        }
        str.append("}");
        return str.toString();
    }

    @Override
    public int getItemCount() {
        return contents == null ? 0 : contents.size();
    }

    @Override
    public Object getItem(int index) {
        return contents.get(index);
    }

    @Override
    public void setItem(int index, Object value) {
        contents.set(index, value);
        modified = true;
    }

    @Override
    public void setContents(Object[] contents) {
        if (this.contents == null) {
            this.contents = new ArrayList<>();
        } else {
            this.contents.clear();
        }
        // Elements are added as given, without wrapping or type checks.
        Collections.addAll(this.contents, contents);

        modified = true;
    }

    /**
     * Unwraps each element in list order into a LinkedHashSet, so duplicates collapse: elements 1,
     * 1, 2 give a set of two. A NULL value gives null rather than an empty set.
     */
    public <VALUE_CLASS> Set<VALUE_CLASS> makeSet() {
        if (contents == null) {
            return null;
        }
        Set<VALUE_CLASS> set = new LinkedHashSet<>(contents.size());
        for (Object item : contents) {
            set.add((VALUE_CLASS) YcqlUtils.unwrapValue(item));
        }
        return set;
    }
}
