/*
 * Represents a secondary index, either made new with a name and custom flag or read from driver
 * metadata. A null metadata field marks the new case, which isPersisted, the class name and the
 * column lookup all check. For a read index, the indexed column is found by parsing the metadata's
 * target text and looking the name up in the parent table's columns.
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.CqlIdentifier;
import com.datastax.oss.driver.api.core.metadata.schema.IndexKind;
import com.datastax.oss.driver.api.core.metadata.schema.IndexMetadata;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPQualifiedObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableIndexColumn;

/**
 * A secondary index of a table: a new one as an index manager makes it, or one read from the
 * driver's schema metadata.
 */
public class CasTableIndex implements DBSObject, DBPQualifiedObject {

    private final CasTable table;
    private final String name;
    /**
     * True for an index of the CUSTOM kind, which names its own index class.
     */
    private final boolean custom;
    private final IndexMetadata metadata;

    public CasTableIndex(CasTable table, String name, boolean custom) {
        this.table = table;
        this.name = name;
        this.custom = custom;
        this.metadata = null;
    }

    public CasTableIndex(CasTable table, IndexMetadata metadata) {
        this.table = table;
        this.name = metadata.getName().asInternal();
        this.custom = metadata.getKind() == IndexKind.CUSTOM;
        this.metadata = metadata;
    }

    @Property(viewable = true, order = 1)
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    public CasTable getTable() {
        return table;
    }

    @Override
    public CasTable getParentObject() {
        return table;
    }

    @Override
    public YcqlDataSource getDataSource() {
        return table.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return metadata != null;
    }

    @Property(viewable = true, order = 2)
    public boolean isCustom() {
        return custom;
    }

    @Property(viewable = true, order = 3)
    public String getIndexClassName() {
        // Null for a new index, and null when the metadata has no class name.
        return metadata == null ? null : metadata.getClassName().orElse(null);
    }

    /**
     * The indexed column. The target names it alone, or inside keys(), values(), entries() or
     * full().
     */
    public List<DBSTableIndexColumn> getAttributeReferences(DBRProgressMonitor monitor) {
        List<DBSTableIndexColumn> columns = new ArrayList<>();
        if (metadata != null) {
            String target = metadata.getTarget();
            int open = target.indexOf('(');
            if (open >= 0 && target.endsWith(")")) {
                // Strips the function wrapper: keys(tags) gives tags, while a plain target such as
                // tags is left as it is.
                target = target.substring(open + 1, target.length() - 1);
            }
            // Parsing as CQL removes quotes and keeps their case, so "MyCol" is looked up as
            // MyCol, while unquoted names are lowercased, so MyCol becomes mycol.
            CasTableColumn column = table.getAttribute(monitor, CqlIdentifier.fromCql(target.trim()).asInternal());
            // A target that names no column of the table gives an empty list instead of a null
            // entry.
            if (column != null) {
                columns.add(column);
            }
        }
        return columns;
    }

    /**
     * The quoted index name alone: CQL names an index without its table.
     */
    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        return DBUtils.getQuotedIdentifier(this);
    }
}
