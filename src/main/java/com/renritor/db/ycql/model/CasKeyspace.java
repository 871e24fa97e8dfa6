/*
 * Models one keyspace in two modes, chosen by the constructor. A new keyspace carries only a name
 * and a replication map, while a keyspace built from driver metadata lists its tables, user types,
 * functions and aggregates from that metadata. A null metadata field marks the new mode, and
 * isPersisted, the child lists and the definition text all branch on it. Tables are wrapped once
 * and kept in a cache, user types are wrapped once per type name, and functions and aggregates are
 * wrapped anew on every call.
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.metadata.schema.AggregateMetadata;
import com.datastax.oss.driver.api.core.metadata.schema.FunctionMetadata;
import com.datastax.oss.driver.api.core.metadata.schema.KeyspaceMetadata;
import com.datastax.oss.driver.api.core.metadata.schema.TableMetadata;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.UserDefinedType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.cache.BasicObjectCache;

/**
 * A keyspace: a new one as the keyspace manager makes it, or one read from the driver's schema
 * metadata, which then serves its tables, user types, functions and aggregates.
 */
public class CasKeyspace implements YcqlCQLObject {

    private final YcqlDataSource dataSource;
    private final String name;
    private final Map<String, String> replication;
    /**
     * Null for a keyspace not yet saved; otherwise the schema snapshot the keyspace was built
     * from, which is not refreshed here.
     */
    private final KeyspaceMetadata metadata;
    private final BasicObjectCache<CasKeyspace, CasTable> tableCache = new BasicObjectCache<>();
    /**
     * User type wrappers keyed by internal type name, guarded by getUserType's lock.
     */
    private final Map<String, CasUserType> userTypes = new HashMap<>();

    public CasKeyspace(YcqlDataSource dataSource, String name, Map<String, String> replication) {
        this.dataSource = dataSource;
        this.name = name;
        this.replication = replication;
        this.metadata = null;
        // A new keyspace has no metadata to read tables from, so its table cache starts as an
        // empty list.
        this.tableCache.setCache(new ArrayList<>());
    }

    public CasKeyspace(YcqlDataSource dataSource, KeyspaceMetadata metadata) {
        this.dataSource = dataSource;
        // Internal form: the unquoted name as stored, e.g. MyKs rather than "MyKs".
        this.name = metadata.getName().asInternal();
        this.replication = metadata.getReplication();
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

    @Override
    public YcqlDataSource getParentObject() {
        return dataSource;
    }

    @Override
    public YcqlDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return metadata != null;
    }

    /**
     * The replication settings as a CQL map literal.
     */
    @Property(viewable = true, order = 2)
    public String getReplication() {
        // Entries follow the map's iteration order; e.g. class SimpleStrategy and
        // replication_factor 3 become {'class': 'SimpleStrategy', 'replication_factor': '3'}.
        return replication.entrySet().stream()
            .map(e -> "'" + e.getKey() + "': '" + e.getValue() + "'")
            .collect(Collectors.joining(", ", "{", "}"));
    }

    public BasicObjectCache<CasKeyspace, CasTable> getTableCache() {
        // Tables are wrapped from the metadata only while the cache is not fully cached, so each
        // CasTable is built once and reused on later calls.
        if (!tableCache.isFullyCached()) {
            List<CasTable> tables = new ArrayList<>();
            for (TableMetadata table : metadata.getTables().values()) {
                tables.add(new CasTable(this, table));
            }
            tableCache.setCache(tables);
        }
        return tableCache;
    }

    public List<CasTable> getTables(DBRProgressMonitor monitor) throws DBException {
        // A copy, so callers can change the list without touching the cache.
        return new ArrayList<>(getTableCache().getAllObjects(monitor, this));
    }

    public CasTable getTable(DBRProgressMonitor monitor, String tableName) throws DBException {
        return getTableCache().getObject(monitor, this, tableName);
    }

    public synchronized CasUserType getUserType(DBRProgressMonitor monitor, DataType dataType) throws DBException {
        // The caller must pass a user-defined type; any other DataType fails this cast with
        // ClassCastException.
        UserDefinedType type = (UserDefinedType) dataType;
        // The first wrapper made for a name is kept and returned for every later type with that
        // name.
        return userTypes.computeIfAbsent(type.getName().asInternal(), typeName -> new CasUserType(this, type));
    }

    public List<CasUserType> getUserTypes(DBRProgressMonitor monitor) throws DBException {
        List<CasUserType> result = new ArrayList<>();
        if (metadata != null) {
            for (UserDefinedType type : metadata.getUserDefinedTypes().values()) {
                result.add(getUserType(monitor, type));
            }
        }
        return result;
    }

    public List<YcqlFunction> getFunctions(DBRProgressMonitor monitor) {
        List<YcqlFunction> result = new ArrayList<>();
        if (metadata != null) {
            for (FunctionMetadata function : metadata.getFunctions().values()) {
                result.add(new YcqlFunction(this, function));
            }
        }
        return result;
    }

    public List<YcqlAggregate> getAggregates(DBRProgressMonitor monitor) {
        List<YcqlAggregate> result = new ArrayList<>();
        if (metadata != null) {
            for (AggregateMetadata aggregate : metadata.getAggregates().values()) {
                result.add(new YcqlAggregate(this, aggregate));
            }
        }
        return result;
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        if (metadata == null) {
            throw new DBException("Keyspace " + DBUtils.getQuotedIdentifier(this) + " is not saved yet");
        }
        return metadata.describe(true);
    }
}
