/*
 * Holds a YCQL set as an ordered list of wrapped elements, so the data editor can address them by
 * index as it does a list. The constructor wraps each driver element and looks up the element's
 * local data type by name; display and value-handler lookups use that type. Edits raise the
 * modified flag, and makeSet turns the elements back into a LinkedHashSet of unwrapped values in
 * their stored order.
 */
package com.renritor.db.ycql.data;

import com.datastax.driver.core.DataType;
import com.renritor.db.ycql.CasUtils;
import com.renritor.db.ycql.model.CasDataSource;
import com.renritor.db.ycql.model.CasDataType;
import com.renritor.db.ycql.model.CasExecutionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSDataType;

/**
 * YCQL SET value
 */
public class CasSetValue extends CasCollectionValue implements DBDValueCloneable {

    @NotNull
    private DataType type;
    @NotNull
    private CasDataType componentType;
    /**
     * Raised by setItem and setContents; nothing in this class lowers it again.
     */
    private boolean modified;
    /**
     * Null when the source collection was null, and after release. It is a list, not a set, so
     * duplicates can sit here until makeSet collapses them.
     */
    private List<Object> contents;

    /**
     * A failure to wrap any element propagates as DBCException; no element is logged and skipped.
     */
    public CasSetValue(@NotNull CasExecutionContext executionContext, String keyspace, Collection<Object> contents, @NotNull DataType type)
        throws DBCException {
        super(executionContext, keyspace);
        if (contents != null) {
            this.contents = new ArrayList<>(contents.size());
            for (Object object : contents) {
                this.contents.add(CasUtils.wrapValue(executionContext, keyspace, object));
            }
        }
        this.type = type;
        List<DataType> typeArguments = type.getTypeArguments();
        // With exactly one type argument, the element type's name is looked up; otherwise the set
        // type's own name is looked up. Unlike the list value, there is no resolution step before
        // this lookup by name.
        if (typeArguments.size() == 1) {
            componentType = ((CasDataSource) executionContext.getDataSource()).getLocalDataType(typeArguments.get(0).getName().toString());
        } else {
            componentType = ((CasDataSource) executionContext.getDataSource()).getLocalDataType(type.getName().toString());
        }
    }

    public CasSetValue(@NotNull CasSetValue copy) throws DBCException {
        // Hands the source's stored elements and type to the main constructor, so the copy starts
        // unmodified.
        this(copy.executionContext, copy.keyspace, copy.contents, copy.type);
    }

    @NotNull
    @Override
    public DBSDataType getComponentType() {
        return componentType;
    }

    @NotNull
    @Override
    public DBDValueHandler getComponentValueHandler() {
        return DBUtils.findValueHandler(executionContext.getDataSource(), componentType);
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) throws DBCException {
        // Does the same as the copy constructor; the monitor is not used.
        return new CasSetValue(executionContext, keyspace, contents, type);
    }

    @Override
    public Object getRawValue() {
        return contents;
    }

    @Override
    public boolean isNull() {
        if (contents == null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public void release() {
        this.contents = null;
    }

    @Override
    public String toString() {
        // Elements x and y give {x,y}, each turned into its native display string by the element
        // handler and then added through SQLUtils.appendValue for the element type.
        if (isNull()) {
            return "NULL";
        }
        DBDValueHandler cvh = getComponentValueHandler();
        StringBuilder str = new StringBuilder(contents.size() * 32);
        str.append("{");
        for (int i = 0; i < contents.size(); i++) {
            Object item = contents.get(i);
            if (i > 0) {
                str.append(',');
            }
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
        // Throws for an index outside 0..getItemCount()-1, and throws NullPointerException after
        // release.
        return contents.get(index);
    }

    @Override
    public void setItem(int index, Object value) {
        // No duplicate check is made: [1,2] after setItem(1, 1) holds [1,1], and makeSet then
        // gives {1}.
        contents.set(index, value);
        modified = true;
    }

    @Override
    public void setContents(Object[] contents) {
        // A released value gets a new list here; the new elements are stored as given, without
        // wrapping.
        if (this.contents == null) {
            this.contents = new ArrayList<>();
        } else {
            this.contents.clear();
        }
        Collections.addAll(this.contents, contents);
        modified = true;
    }

    /**
     * Returns null for a NULL set; otherwise a new LinkedHashSet in element order, where unwrapped
     * duplicates collapse to their first occurrence.
     */
    public Set<Object> makeSet() {
        if (contents == null) {
            return null;
        }
        Set<Object> set = new LinkedHashSet<>(contents.size());
        for (Object item : contents) {
            set.add(CasUtils.unwrapValue(item));
        }
        return set;
    }

}
