/*
 * Holds a YCQL map as an ordered list of entry composites, so the data editor can show each
 * key/value pair as a row of a two-attribute struct. The entry struct type and its two attributes
 * (key at position 0, value at position 1) are built once from the map type's two type arguments,
 * and copies share them. Each entry answers attribute reads by that position. Editing an entry's
 * value or replacing items raises the map-wide modified flag, keys cannot be edited, and makeMap
 * rebuilds a map in entry order with each value unwrapped.
 */
package com.renritor.db.ycql.data;

import com.datastax.driver.core.DataType;
import com.renritor.db.ycql.CasUtils;
import com.renritor.db.ycql.model.CasDataSource;
import com.renritor.db.ycql.model.CasDataType;
import com.renritor.db.ycql.model.CasExecutionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDCollection;
import org.jkiss.dbeaver.model.data.DBDComposite;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueCloneable;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.impl.struct.AbstractAttribute;
import org.jkiss.dbeaver.model.impl.struct.AbstractStructDataType;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityType;

public class CasMapValue extends CasCollectionValue implements DBDCollection, DBDValueCloneable {

    /**
     * Driver map type; its first and second type arguments give the key and value types.
     */
    private final DataType mapType;
    /**
     * Virtual struct type describing one entry, returned as the component type.
     */
    private final EntryType entryType;
    /**
     * Index 0 is the key and index 1 is the value; toString reads the types in this order.
     */
    private final EntryAttribute[] attributes;
    /**
     * Null when the source map was null, and after release; otherwise one composite per entry, in
     * the source map's iteration order.
     */
    private List<EntryComposite> contents;
    /**
     * Map-wide flag: EntryComposite.setAttributeValue raises it and every entry's isModified reads
     * it.
     */
    private boolean modified;

    /**
     * Describes the key or value column of an entry. The name and type ID come from the driver
     * type, and getDataKind works the data kind out from that type on each call.
     */
    private class EntryAttribute extends AbstractAttribute implements DBSEntityAttribute {
        private DataType type;

        private EntryAttribute(String name, DataType type, int ordinalPosition) {
            super(name, type.getName().toString(), CasUtils.getTypeNameID(type), ordinalPosition, 0L, null, null, true, false);
            this.type = type;
        }

        @Nullable
        @Override
        public String getDefaultValue() {
            return null;
        }

        @NotNull
        @Override
        public DBSEntity getParentObject() {
            return entryType;
        }

        @NotNull
        @Override
        public DBPDataSource getDataSource() {
            return executionContext.getDataSource();
        }

        @Override
        public DBPDataKind getDataKind() {
            return CasUtils.getDataKind(type);
        }
    }

    /**
     * A null source leaves contents null, so the value reports NULL. A value that fails to wrap
     * aborts the whole constructor with DBCException. Entries are built before entryType and
     * attributes exist; this works because an entry reads those fields only when asked. mapType
     * needs at least two type arguments, or get(1) throws.
     */
    public CasMapValue(CasExecutionContext executionContext, String keyspace, Map<?, ?> contents, DataType mapType) throws DBCException {
        super(executionContext, keyspace);
        if (contents != null) {
            this.contents = new ArrayList<>();
            for (Map.Entry<?, ?> entry : contents.entrySet()) {
                this.contents.add(new EntryComposite(entry));
            }
        }
        this.mapType = mapType;
        this.entryType = new EntryType();
        this.attributes = new EntryAttribute[]{
            new EntryAttribute("key", mapType.getTypeArguments().get(0), 0),
            new EntryAttribute("value", mapType.getTypeArguments().get(1), 1)};
    }

    public CasMapValue(CasMapValue copyFrom) {
        super(copyFrom);
        // A new list holding copies of the source's entries, so editing an entry's value in the
        // clone leaves the source as it is and sets the clone's modified flag. A NULL or released
        // source gives a NULL clone.
        if (copyFrom.contents != null) {
            this.contents = new ArrayList<>(copyFrom.contents.size());
            for (EntryComposite entry : copyFrom.contents) {
                this.contents.add(new EntryComposite(entry));
            }
        }
        // The type descriptors are shared with the source rather than rebuilt. They depend only on
        // mapType and the data source, which the clone shares too. The clone's modified flag
        // starts false.
        this.mapType = copyFrom.mapType;
        this.entryType = copyFrom.entryType;
        this.attributes = copyFrom.attributes;
    }

    public CasDataSource getDataSource() {
        return (CasDataSource) executionContext.getDataSource();
    }

    @NotNull
    @Override
    public DBSDataType getComponentType() {
        return entryType;
    }

    @NotNull
    @Override
    public DBDValueHandler getComponentValueHandler() {
        // This is the handler for the entry struct as a whole; toString looks up separate key and
        // value handlers instead.
        return DBUtils.findValueHandler(executionContext.getDataSource(), entryType);
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) {
        // Uses the copy constructor. The monitor is not used.
        return new CasMapValue(this);
    }

    @Override
    public Object getRawValue() {
        // Returns the list of entry composites, not a Map; makeMap gives the map form.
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
        if (isNull()) {
            return "NULL";
        }
        // Key and value types are looked up by name among the data source's local types. A missing
        // type or handler yields a short message naming it instead of an exception.
        final CasDataSource dataSource = (CasDataSource) executionContext.getDataSource();

        CasDataType keyType = dataSource.getLocalDataType(attributes[0].type.getName().toString());
        if (keyType == null) {
            return attributes[0].type.getName().toString() + " " + " not found";
        }
        DBDValueHandler cvh = DBUtils.findValueHandler(dataSource, keyType);
        if (cvh == null) {
            return keyType.getName() + " " + " handler not found";
        }
        CasDataType valueType = dataSource.getLocalDataType(attributes[1].type.getName().toString());
        if (valueType == null) {
            return attributes[1].type.getName().toString() + " " + " not found";
        }
        DBDValueHandler vvh = DBUtils.findValueHandler(dataSource, valueType);
        if (vvh == null) {
            return valueType.getName() + " " + " handler not found";
        }
        // Entries 1→a and 2→b give {1 : a,2 : b}. Each side is turned into its native display
        // string by its own handler and then added through SQLUtils.appendValue for its type.
        StringBuilder str = new StringBuilder(contents.size() * 32);
        str.append("{");
        for (int i = 0; i < contents.size(); i++) {
            EntryComposite item = contents.get(i);
            if (i > 0) {
                str.append(',');
            }
            SQLUtils.appendValue(str, keyType,
                cvh.getValueDisplayString(keyType, item.key, DBDDisplayFormat.NATIVE));
            str.append(" : ");
            SQLUtils.appendValue(str, valueType,
                vvh.getValueDisplayString(valueType, item.value, DBDDisplayFormat.NATIVE));
        }
        str.append("}");
        return str.toString();
    }

    @Override
    public int getItemCount() {
        return contents == null ? 0 : contents.size();
    }

    @Override
    public DBDComposite getItem(int index) {
        return contents.get(index);
    }

    @Override
    public void setItem(int index, Object value) {
        // The value must be an EntryComposite; anything else throws ClassCastException before
        // modified is set.
        contents.set(index, (EntryComposite) value);
        modified = true;
    }

    @Override
    public void setContents(Object[] contents) {
        // A NULL or released map gets a new list, as list and set do.
        if (this.contents == null) {
            this.contents = new ArrayList<>();
        } else {
            this.contents.clear();
        }
        // A non-entry element throws ClassCastException partway through, leaving the old entries
        // cleared, only the earlier new ones added, and modified unchanged.
        for (int i = 0; i < contents.length; i++) {
            this.contents.add((EntryComposite) contents[i]);
        }
        modified = true;
    }

    public DataType getMapType() {
        return mapType;
    }

    /**
     * Keys go in as stored and values are unwrapped. LinkedHashMap keeps entry order; if two
     * entries share a key, the later value wins and the key keeps its first position.
     */
    public Map<Object, Object> makeMap() {
        if (contents == null) {
            return null;
        }
        Map<Object, Object> map = new LinkedHashMap<>(contents.size());
        for (EntryComposite item : contents) {
            map.put(item.key, CasUtils.unwrapValue(item.value));
        }
        return map;
    }

    /**
     * Virtual struct type named after the map type, built on the execution context's data source,
     * whose attributes are the map's shared key and value attributes.
     */
    private class EntryType extends AbstractStructDataType<CasDataSource> implements DBSEntity {

        public EntryType() {
            super((CasDataSource) executionContext.getDataSource());
        }

        @Override
        public String getTypeName() {
            return mapType.getName().toString();
        }

        @Override
        public int getTypeID() {
            return CasUtils.getTypeNameID(mapType);
        }

        @Override
        public DBPDataKind getDataKind() {
            return DBPDataKind.STRUCT;
        }

        @NotNull
        @Override
        public DBSEntityType getEntityType() {
            return DBSEntityType.VIRTUAL_ENTITY;
        }

        @Nullable
        @Override
        public List<? extends DBSEntityAttribute> getAttributes(@NotNull DBRProgressMonitor monitor) throws DBException {
            // Arrays.asList wraps the shared array without copying, so the returned list has a
            // fixed size and reflects that array.
            return Arrays.asList(attributes);
        }
    }

    /**
     * One key/value pair. The key is kept as read while the value is wrapped; data type,
     * attributes and the modified flag all come from the enclosing map.
     */
    private class EntryComposite implements DBDComposite {
        private Object key;
        private Object value;

        /**
         * A wrapping failure propagates, so one bad value fails the whole map's construction.
         */
        private EntryComposite(Map.Entry<?, ?> entry) throws DBCException {
            this.key = entry.getKey();
            this.value = CasUtils.wrapValue(executionContext, keyspace, entry.getValue());
        }

        /**
         * Copies references only: replacing the value in one entry leaves the other entry alone,
         * but a change made inside a shared value object shows in both.
         */
        private EntryComposite(EntryComposite source) {
            this.key = source.key;
            this.value = source.value;
        }

        @Override
        public DBSDataType getDataType() {
            return entryType;
        }

        @NotNull
        @Override
        public DBSAttributeBase[] getAttributes() {
            return attributes;
        }

        @Nullable
        @Override
        public Object getAttributeValue(@NotNull DBSAttributeBase attribute) throws DBCException {
            // Every attribute not at position 0 reads as the value, so only positions 0 and 1 have
            // a meaning.
            if (attribute.getOrdinalPosition() == 0) {
                return key;
            } else {
                return value;
            }
        }

        @Override
        public void setAttributeValue(@NotNull DBSAttributeBase attribute, @Nullable Object val) throws DBCException {
            // Writing the key throws before modified is touched. Writing the value replaces it and
            // marks the whole map modified.
            if (attribute.getOrdinalPosition() == 0) {
                throw new IllegalArgumentException("Key is read-only");
            } else {
                this.value = val;
            }
            modified = true;
        }

        @Override
        public Object getRawValue() {
            return value;
        }

        @Override
        public boolean isNull() {
            // An entry itself is never NULL; a null value shows up through the value attribute.
            return false;
        }

        @Override
        public boolean isModified() {
            return modified;
        }

        @Override
        public void release() {

        }

        @Override
        public String toString() {
            // Debug form key=value using each object's own toString; the map's toString does not
            // call it.
            return key + "=" + value;
        }
    }

}
