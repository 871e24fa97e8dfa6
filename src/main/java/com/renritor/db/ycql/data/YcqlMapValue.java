/*
 * Wraps a driver map value as an editable collection of key/value entries for the DBeaver data
 * model. The constructor turns each map entry into an EntryComposite, keeping the key as read and
 * wrapping the value through YcqlUtils.wrapValue, and stores the entries in a list in the source
 * map's iteration order. Every entry exposes the same two EntryAttribute objects, key at ordinal 0
 * and value at ordinal 1, under one EntryType that acts as a virtual struct entity. Edits go
 * through setItem, setContents or an entry's setAttributeValue and all raise one map-wide modified
 * flag. makeMap turns the list back into a map the driver can write.
 */
package com.renritor.db.ycql.data;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.MapType;
import com.datastax.oss.driver.api.core.type.codec.registry.CodecRegistry;
import com.renritor.db.ycql.YcqlUtils;
import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.YcqlDataType;
import com.renritor.db.ycql.model.YcqlExecutionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

/**
 * CAS Map
 */
public class YcqlMapValue extends YcqlCollectionValue implements DBDCollection, DBDValueCloneable {
    /**
     * Full map type; EntryType reports its string form as the entry type name and its protocol
     * code as the entry type ID.
     */
    private final DataType mapType;
    private final EntryType entryType;
    /**
     * Shared by every entry of this map and by copies made with the copy constructor; index 0
     * holds the key attribute, index 1 the value attribute.
     */
    private final EntryAttribute[] attributes;
    private final DataType mapKeyType;
    private final DataType mapValueType;
    /**
     * Null stands for a NULL map value, and release sets it back to null; isNull, getItemCount,
     * toString and makeMap all test for that.
     */
    private List<EntryComposite> contents;
    /**
     * One flag for the whole map: entries raise it in setAttributeValue and report it from their
     * own isModified, so changing one entry makes every entry report itself as modified.
     */
    private boolean modified;

    @SuppressWarnings({"unchecked"})
    public YcqlMapValue(YcqlExecutionContext executionContext, String keyspace, Map<?, ?> contents, MapType mapType) throws DBCException {
        super(executionContext, keyspace);
        // A null source map leaves contents null, so the value reads as NULL rather than as an
        // empty map.
        if (contents != null) {
            this.contents = new ArrayList<>();
            // Keys are stored as read while values are wrapped, which is why makeMap unwraps only
            // the values.
            for (Map.Entry<?, ?> entry : contents.entrySet()) {
                this.contents.add(new EntryComposite(entry));
            }
        }
        this.mapType = mapType;
        this.entryType = new EntryType();
        this.attributes = new EntryAttribute[2];
        this.mapKeyType = mapType.getKeyType();
        this.mapValueType = mapType.getValueType();
        // Ordinal positions matter: EntryComposite.getAttributeValue returns the key only for
        // position 0 and the value for any other position.
        attributes[0] = new EntryAttribute("key", mapType.getKeyType(), 0);
        attributes[1] = new EntryAttribute("value", mapType.getValueType(), 1);
    }

    /**
     * The list is new and holds copies of the source's entries, so changing an entry's value
     * through the copy leaves the source as it is. A NULL source gives a NULL copy. The modified
     * flag is not copied, so the copy starts unmodified.
     */
    public YcqlMapValue(YcqlMapValue copyFrom) {
        super(copyFrom);
        if (copyFrom.contents != null) {
            this.contents = new ArrayList<>(copyFrom.contents.size());
            for (EntryComposite entry : copyFrom.contents) {
                this.contents.add(new EntryComposite(entry));
            }
        }
        this.mapType = copyFrom.mapType;
        this.entryType = copyFrom.entryType;
        this.attributes = copyFrom.attributes;
        this.mapKeyType = copyFrom.mapKeyType;
        this.mapValueType = copyFrom.mapValueType;
    }

    public DataType getMapKeyType() {
        return mapKeyType;
    }

    /**
     * Asks the default codec registry which Java class the key's CQL type maps to; YcqlTupleValue
     * passes this class to setMap when it writes a map field.
     */
    public Class<? super Object> getKeyClass() {
        return CodecRegistry.DEFAULT.codecFor(getMapKeyType()).getJavaType().getRawType();
    }

    public DataType getMapValueType() {
        return mapValueType;
    }

    /**
     * Same lookup as getKeyClass, done for the value type.
     */
    public Class<? super Object> getValueClass() {
        return CodecRegistry.DEFAULT.codecFor(getMapValueType()).getJavaType().getRawType();
    }

    public YcqlDataSource getDataSource() {
        return (YcqlDataSource) executionContext.getDataSource();
    }

    public DBSDataType getComponentType() {
        return entryType;
    }

    @Override
    public DBDValueHandler getComponentValueHandler() {
        // The handler is looked up for the synthetic entry struct type, not for the key or value
        // type on its own.
        return DBUtils.findValueHandler(executionContext.getDataSource(), entryType);
    }

    @Override
    public DBDValueCloneable cloneValue(DBRProgressMonitor monitor) {
        return new YcqlMapValue(this);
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
        // Drops the entries, after which the value reports NULL and an item count of zero.
        contents = null;
    }

    @Override
    public String toString() {
        if (isNull()) {
            return "NULL";
        }
        // Both local data types are looked up by the string form of the driver type; if a type or
        // its handler is not found, a diagnostic text naming it is returned instead of the
        // contents.
        YcqlDataSource dataSource = (YcqlDataSource) executionContext.getDataSource();
        YcqlDataType keyType = dataSource.getLocalDataType(attributes[0].type.toString());
        if (keyType == null) {
            return attributes[0].type.toString()+"  not found";
        }
        DBDValueHandler cvh = DBUtils.findValueHandler(dataSource, keyType);
        if (cvh == null) {
            return keyType.getName() + "  handler not found";
        }
        YcqlDataType valueType = dataSource.getLocalDataType(attributes[1].type.toString());
        if (valueType == null) {
            return attributes[1].type.toString()+"  not found";
        }
        DBDValueHandler vvh = DBUtils.findValueHandler(dataSource, valueType);
        if (vvh == null) {
            return valueType.getName() + "  handler not found";
        }
        // Two entries come out in the shape {k1 : v1,k2 : v2}: each side is formatted in NATIVE
        // display format by its own handler, then appended through SQLUtils.appendValue with its
        // own data type.
        StringBuilder str = new StringBuilder(contents.size() * 32);
        str.append("{");
        for (int i = 0; i < contents.size(); i++) {
            final EntryComposite item = contents.get(i);
            if (i > 0) str.append(',');
            SQLUtils.appendValue(str, keyType, cvh.getValueDisplayString(keyType, item.key, DBDDisplayFormat.NATIVE));
            str.append(" : ");
            SQLUtils.appendValue(str, valueType, vvh.getValueDisplayString(valueType, item.value, DBDDisplayFormat.NATIVE));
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
        // Needs a non-NULL map and an index from 0 to getItemCount() minus 1.
        return contents.get(index);
    }

    @Override
    public void setItem(int index, Object value) {
        // The new item must be an EntryComposite, or the cast fails.
        contents.set(index, (EntryComposite) value);
        modified = true;
    }

    @Override
    public void setContents(Object[] contents) {
        // A NULL or released map gets a new list; otherwise the existing list is cleared in place.
        if (this.contents == null) {
            this.contents = new ArrayList<>();
        } else {
            this.contents.clear();
        }
        // Every element must be an EntryComposite; the modified flag is raised even when the array
        // is empty.
        for (int i = 0; i < contents.length; i++) {
            this.contents.add((EntryComposite) contents[i]);
        }
        this.modified = true;
    }

    public DataType getMapType() {
        return mapType;
    }

    /**
     * Rebuilds a map in list order, with keys as stored and values unwrapped by
     * YcqlUtils.unwrapValue. If two entries share a key, the later value wins, so the map can hold
     * fewer entries than the list. A NULL value gives null rather than an empty map.
     */
    public <KEY, VALUE> Map<KEY, VALUE> makeMap() {
        if (contents == null) {
            return null;
        }
        Map<KEY, VALUE> map = new LinkedHashMap<>(contents.size());
        for (EntryComposite item : contents) {
            map.put((KEY) item.key, (VALUE) YcqlUtils.unwrapValue(item.value));
        }
        return map;
    }

    /**
     * Synthetic struct type describing one entry; it holds no state of its own and reads mapType
     * and attributes from the enclosing value.
     */
    private class EntryType extends AbstractStructDataType<YcqlDataSource> implements DBSEntity {
        public EntryType() {
            super((YcqlDataSource) executionContext.getDataSource());
        }

        @Override
        public String getTypeName() {
            return mapType.toString();
        }

        @Override
        public int getTypeID() {
            return mapType.getProtocolCode();
        }

        @Override
        public DBPDataKind getDataKind() {
            return DBPDataKind.STRUCT;
        }

        @Override
        public DBSEntityType getEntityType() {
            return DBSEntityType.VIRTUAL_ENTITY;
        }

        @Override
        public List<? extends DBSEntityAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException {
            // A fixed-size list view over the shared attributes array.
            return Arrays.asList(attributes);
        }
    }

    /**
     * Describes the key or the value half of an entry; it keeps the driver DataType so getDataKind
     * can map it through YcqlUtils.
     */
    private class EntryAttribute extends AbstractAttribute implements DBSEntityAttribute {
        private DataType type;

        private EntryAttribute(String name, DataType type, int ordinalPosition) {
            // The type's string form and protocol code become the attribute's type name and type
            // ID.
            super(name, type.toString(), type.getProtocolCode(), ordinalPosition, 0, null, null, true, false);
            this.type = type;
        }

        @Override
        public String getDefaultValue() {
            return null;
        }

        @Override
        public DBSEntity getParentObject() {
            return entryType;
        }

        @Override
        public DBPDataSource getDataSource() {
            return executionContext.getDataSource();
        }

        @Override
        public DBPDataKind getDataKind() {
            return YcqlUtils.getDataKind(type);
        }
    }

    /**
     * One map entry, holding the key as read and the value in its wrapped, editable form.
     */
    private class EntryComposite implements DBDComposite {
        private Object key;
        private Object value;

        private EntryComposite(Map.Entry<?, ?> entry) throws DBCException {
            this.key = entry.getKey();
            this.value = YcqlUtils.wrapValue(executionContext, keyspace, entry.getValue());
        }

        /**
         * Copies references only: the key and value objects are shared with the source entry.
         */
        private EntryComposite(EntryComposite source) {
            this.key = source.key;
            this.value = source.value;
        }

        @Override
        public DBSDataType getDataType() {
            return entryType;
        }

        @Override
        public DBSAttributeBase[] getAttributes() {
            return attributes;
        }

        @Override
        public Object getAttributeValue(DBSAttributeBase attribute) throws DBCException {
            // Any ordinal other than 0 is taken as the value attribute.
            if (attribute.getOrdinalPosition() == 0) {
                return key;
            } else {
                return value;
            }
        }

        @Override
        public void setAttributeValue(DBSAttributeBase attribute, Object attrValue) throws DBCException {
            if (attribute.getOrdinalPosition() == 0) {
                // Key is read-only
                throw new IllegalArgumentException("Key is read-only");
            }
            // Replacing the value raises the enclosing map's flag, not a flag of this entry.
            value = attrValue;
            modified = true;
        }

        @Override
        public Object getRawValue() {
            // The raw value of an entry is its value half only; the key is reached through
            // getAttributeValue.
            return value;
        }

        @Override
        public boolean isNull() {
            // An entry is never NULL itself, even when its value is null.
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
            return key + "=" + value;
        }
    }
}
