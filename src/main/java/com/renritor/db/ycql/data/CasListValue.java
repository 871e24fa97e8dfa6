/*
 * Holds a YCQL list for the data editor. The constructor wraps each raw driver element with
 * CasUtils.wrapValue and resolves the element data type, which toString and
 * getComponentValueHandler then use. Edits through setItem or setContents replace elements and
 * raise the modified flag, and makeList builds a plain list by passing each stored element through
 * CasUtils.unwrapValue. After release the value reports NULL, counts zero items and makeList
 * returns null, until setContents gives it a new list.
 */
package com.renritor.db.ycql.data;

import com.datastax.driver.core.DataType;
import com.renritor.db.ycql.CasUtils;
import com.renritor.db.ycql.model.CasAbstractDataType;
import com.renritor.db.ycql.model.CasDataSource;
import com.renritor.db.ycql.model.CasExecutionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.utils.CommonUtils;

public class CasListValue extends CasCollectionValue implements DBDValueCloneable {

    private static final Log log = Log.getLog(CasListValue.class);
    /**
     * Wrapped elements in order. This is null only after release, because a null source list
     * becomes an empty one.
     */
    private List<Object> contents;
    private DataType type;
    /**
     * Element type used for display and for finding the element value handler.
     */
    private CasAbstractDataType componentType;
    /**
     * Raised by setItem and setContents; nothing in this class lowers it again.
     */
    private boolean modified;

    /**
     * An element that fails to wrap is logged and left out, so the list can end up shorter than
     * its source: for three elements where the second throws, contents holds two.
     */
    public CasListValue(@NotNull DBRProgressMonitor monitor, @NotNull CasExecutionContext executionContext, String keyspace,
                        @Nullable List<Object> contents, DataType type) {
        super(executionContext, keyspace);
        if (contents != null) {
            this.contents = new ArrayList<>(contents.size());
            for (Object object : contents) {
                try {
                    this.contents.add(CasUtils.wrapValue(executionContext, keyspace, object));
                } catch (DBCException e) {
                    log.error("Error wrapping list value", e);
                }
            }
        } else {
            this.contents = new ArrayList<>();
        }
        this.type = type;
        List<DataType> typeArguments = type.getTypeArguments();
        // The element type is resolved directly only when the type has exactly one argument; any
        // other argument count is logged as a bad list type.
        if (!CommonUtils.isEmpty(typeArguments) && typeArguments.size() == 1) {
            try {
                componentType = CasUtils.resolveDataType(monitor, (CasDataSource) executionContext.getDataSource(), keyspace, typeArguments.get(0));
            } catch (Exception e) {
                log.error("Error resolving list type", e);
            }
        } else {
            log.error("Bad YCQL list data type arguments (" + typeArguments + ")");
        }
        // Fallback when resolution failed or threw: look the type up by the element type's name,
        // or by the list type's own name when it has no type argument.
        if (componentType == null) {
            DataType elementType = CommonUtils.isEmpty(typeArguments) ? type : typeArguments.get(0);
            componentType = ((CasDataSource) executionContext.getDataSource()).getLocalDataType(elementType.getName().toString());
        }
    }

    /**
     * Copies another list's keyspace, elements and type but takes the given execution context,
     * running the main constructor with a void progress monitor. The copy starts unmodified.
     */
    public CasListValue(CasExecutionContext executionContext, CasListValue copy) {
        this(new VoidProgressMonitor(), executionContext, copy.keyspace, copy.contents, copy.type);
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
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) {
        // Builds a new value from this one's elements and type, so the clone starts with its
        // modified flag false.
        return new CasListValue(monitor, executionContext, keyspace, contents, type);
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
        // Builds a bracketed, comma-separated form. Two elements give '[', the first, ',', the
        // second, ']', with each element turned into its native display string by the element
        // handler and then added through SQLUtils.appendValue for the element type.
        if (isNull()) {
            return "NULL";
        }
        DBDValueHandler cvh = getComponentValueHandler();
        // The initial capacity allows about 32 characters per element; the builder grows if it
        // needs more.
        StringBuilder str = new StringBuilder(contents.size() * 32);
        str.append("[");
        for (int i = 0; i < contents.size(); i++) {
            Object item = contents.get(i);
            if (i > 0) {
                str.append(',');
            }
            String itemString = cvh.getValueDisplayString(componentType, item, DBDDisplayFormat.NATIVE);
            SQLUtils.appendValue(str, componentType, itemString);
        }
        str.append("]");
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
        contents.set(index, value);
        modified = true;
    }

    @Override
    public void setContents(Object[] contents) {
        // A released value gets a new list here, so setContents is the one way to give it elements
        // again. The new elements are stored as given, without wrapping.
        if (this.contents == null) {
            this.contents = new ArrayList<>();
        } else {
            this.contents.clear();
        }
        Collections.addAll(this.contents, contents);
        modified = true;
    }

    /**
     * Returns a new list, so changing it leaves this value's elements alone; after release it
     * returns null.
     */
    public List<Object> makeList() {
        if (contents == null) {
            return null;
        }
        List<Object> set = new ArrayList<>(contents.size());
        for (Object item : contents) {
            set.add(CasUtils.unwrapValue(item));
        }
        return set;
    }

}
