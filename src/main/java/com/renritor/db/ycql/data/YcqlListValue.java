/*
 * Wraps a YCQL list value for display and editing. The constructor passes each element through
 * YcqlUtils.wrapValue and resolves the element type to a platform data type, looking it up by
 * protocol code when resolution yields nothing. toString renders the elements through the
 * component value handler. setItem and setContents mark the value as modified, and makeList
 * unwraps the elements back into driver objects through YcqlUtils.unwrapValue. release sets the
 * contents to null, after which isNull is true and getItemCount returns 0.
 */
package com.renritor.db.ycql.data;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.ListType;
import com.datastax.oss.driver.api.core.type.codec.registry.CodecRegistry;
import com.renritor.db.ycql.YcqlUtils;
import com.renritor.db.ycql.model.YcqlAbstractDataType;
import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.YcqlExecutionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

public class YcqlListValue extends YcqlCollectionValue implements DBDValueCloneable {

    private static final Log log = Log.getLog(YcqlListValue.class);

    private final DataType elementType;
    /**
     * Holds the wrapped elements. It becomes null only through release, and setContents re-creates
     * it.
     */
    private List<Object> contents;
    private final ListType type;
    private YcqlAbstractDataType componentType;
    /**
     * Set by setItem and setContents, and cleared nowhere in this class. A copy or clone starts as
     * unmodified.
     */
    private boolean modified;

    public YcqlListValue(DBRProgressMonitor monitor, YcqlExecutionContext executionContext, String keyspace, List<?> contents,  ListType type) {
        super(executionContext, keyspace);
        // A null driver list becomes an empty list, so a NULL column still reports isNull as
        // false.
        if (contents == null) {
            this.contents = new ArrayList<>();
        } else {
            this.contents = new ArrayList<>(contents.size());
            for (Object object : contents) {
                // An element whose wrapping throws is logged and skipped. A three-element list
                // with one failure ends up holding two items.
                try {
                    this.contents.add(YcqlUtils.wrapValue(executionContext, keyspace, object));
                } catch (DBCException e) {
                    log.error("Error wrapping list value", e);
                }
            }
        }
        this.type = type;
        elementType = type.getElementType();
        // A resolution failure is only logged. The fallback below then looks up the element type by
        // its protocol code, as YcqlSetValue does.
        try {
            this.componentType = YcqlUtils.resolveDataType(monitor, (YcqlDataSource) executionContext.getDataSource(), keyspace, elementType);
        } catch (Exception e) {
            log.error("Error resolving list type", e);
        }
        if (this.componentType == null) {
            this.componentType = ((YcqlDataSource) executionContext.getDataSource()).getLocalDataType(elementType.getProtocolCode());
        }
    }

    /**
     * Rebuilds the list under the given context with a void monitor. Elements that are already
     * wrapped pass through wrapValue unchanged, and the modified flag is not carried over.
     */
    public YcqlListValue(YcqlExecutionContext executionContext, YcqlListValue copy) {
        this(new VoidProgressMonitor(), executionContext, copy.keyspace, copy.contents, copy.type);
    }

    public Class<? super Object> getElementClass() {
        // Returns the raw Java class the codec uses for the element type, for example String for
        // text elements.
        return CodecRegistry.DEFAULT.codecFor(getElementType()).getJavaType().getRawType();
    }

    @Override
    public DBSDataType getComponentType() {
        return componentType;
    }

    public DataType getElementType() {
        return elementType;
    }

    @Nullable
    @Override
    public DBDValueHandler getComponentValueHandler() {
        return DBUtils.findValueHandler(executionContext.getDataSource(), componentType);
    }

    /**
     * Builds a new, unshared list from the current contents in the same context, so later edits to
     * the clone leave this value untouched.
     */
    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) {
        return new YcqlListValue(monitor, executionContext, keyspace, contents, type);
    }

    @Override
    public Object getRawValue() {
        // Returns the internal list of wrapped elements itself, not a copy. Use makeList when
        // driver-ready values are needed.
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
        // Each element is formatted in NATIVE form and then appended by SQLUtils.appendValue,
        // which decides any quoting from componentType. Elements are separated by commas with no
        // spaces, inside square brackets.
        DBDValueHandler cvh = getComponentValueHandler();

        // The 32 characters per element is only an initial capacity and does not limit the output.
        StringBuilder str = new StringBuilder(contents.size() * 32);
        str.append("[");

        for (int i = 0; i < contents.size(); i++) {
            Object item = contents.get(i);
            if (i > 0) str.append(',');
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
        return contents.get(index);
    }

    @Override
    public void setItem(int index, Object value) {
        contents.set(index, value);
        modified = true;
    }

    /**
     * Replaces all elements, reusing the existing list when there is one. After setContents with
     * two values on a five-item list, getItemCount returns 2. The values are stored as given,
     * without being wrapped.
     */
    public void setContents(Object[] contents) {
        if (this.contents == null) {
            this.contents = new ArrayList<>();
        } else {
            this.contents.clear();
        }
        Collections.addAll(this.contents, contents);
        modified = true;
    }

    /**
     * Returns null after release. Otherwise it builds a new list of unwrapped elements. Because
     * the cast to ELEMENT is unchecked, a type mismatch only shows up where the caller uses an
     * element.
     */
    public <ELEMENT> List<ELEMENT> makeList() {
        if (contents == null) {
            return null;
        }
        List<ELEMENT> list = new ArrayList<>(contents.size());
        for (Object item : contents) {
            //noinspection unchecked
            list.add((ELEMENT) YcqlUtils.unwrapValue(item));
        }
        return list;
    }

}
