/*
 * Static helpers that sit between the DataStax driver's types and the platform's data model. They
 * map a driver DataType to a platform data kind and to a resolved YcqlAbstractDataType. They wrap
 * values read from the driver into editor-friendly objects and unwrap them again before writing.
 * They convert java.util.Date and LocalDateTime values using the JVM's default time zone. They
 * also append filter conditions and ordering to a CQL string, and read privilege rows through a
 * session opened on the data source's default context.
 */
package com.renritor.db.ycql;

import com.datastax.oss.driver.api.core.cql.ResultSet;
import com.datastax.oss.driver.api.core.cql.Row;
import com.datastax.oss.driver.api.core.cql.SimpleStatement;
import com.datastax.oss.driver.api.core.data.TupleValue;
import com.datastax.oss.driver.api.core.data.UdtValue;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.DataTypes;
import com.datastax.oss.driver.api.core.type.TupleType;
import com.datastax.oss.driver.api.core.type.UserDefinedType;
import com.datastax.oss.driver.api.core.type.codec.registry.CodecRegistry;
import com.datastax.oss.driver.api.core.type.reflect.GenericType;
import com.datastax.oss.protocol.internal.ProtocolConstants;
import com.renritor.db.ycql.data.YcqlMapValue;
import com.renritor.db.ycql.data.YcqlSetValue;
import com.renritor.db.ycql.data.YcqlTupleValue;
import com.renritor.db.ycql.data.CasUDTValue;
import com.renritor.db.ycql.exec.CasSession;
import com.renritor.db.ycql.model.YcqlAbstractDataType;
import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.YcqlExecutionContext;
import com.renritor.db.ycql.model.YcqlPrivilegeGrant;
import com.renritor.model.data.DBContentByteBuffer;

import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class YcqlUtils {

    private static final Log log = Log.getLog(YcqlUtils.class);

    /**
     * Chooses the kind by the type's protocol code. UUID, TIMEUUID, INET, TUPLE and CUSTOM are
     * shown as OBJECT, all three collection types as ARRAY, UDT as STRUCT, and JSONB as CONTENT.
     */
    public static DBPDataKind getDataKind(DataType dataType) {
        switch (dataType.getProtocolCode()) {
            case ProtocolConstants.DataType.CUSTOM:
                return DBPDataKind.OBJECT;
            case ProtocolConstants.DataType.ASCII: return DBPDataKind.STRING;
            case ProtocolConstants.DataType.BIGINT: return DBPDataKind.NUMERIC;
            case ProtocolConstants.DataType.BLOB: return DBPDataKind.BINARY;
            case ProtocolConstants.DataType.BOOLEAN: return DBPDataKind.BOOLEAN;
            case ProtocolConstants.DataType.COUNTER: return DBPDataKind.NUMERIC;
            case ProtocolConstants.DataType.DECIMAL: return DBPDataKind.NUMERIC;
            case ProtocolConstants.DataType.DOUBLE: return DBPDataKind.NUMERIC;
            case ProtocolConstants.DataType.FLOAT: return DBPDataKind.NUMERIC;
            case ProtocolConstants.DataType.INT: return DBPDataKind.NUMERIC;
            case ProtocolConstants.DataType.TIMESTAMP: return DBPDataKind.DATETIME;
            case ProtocolConstants.DataType.UUID: return DBPDataKind.OBJECT;
            case ProtocolConstants.DataType.VARCHAR: return DBPDataKind.STRING;
            case ProtocolConstants.DataType.VARINT: return DBPDataKind.NUMERIC;
            case ProtocolConstants.DataType.TIMEUUID: return DBPDataKind.OBJECT;
            case ProtocolConstants.DataType.INET: return DBPDataKind.OBJECT;
            case ProtocolConstants.DataType.DATE: return DBPDataKind.DATETIME;
            case ProtocolConstants.DataType.TIME: return DBPDataKind.DATETIME;
            case ProtocolConstants.DataType.SMALLINT: return DBPDataKind.NUMERIC;
            case ProtocolConstants.DataType.TINYINT: return DBPDataKind.NUMERIC;
            case ProtocolConstants.DataType.LIST: return DBPDataKind.ARRAY;
            case ProtocolConstants.DataType.MAP: return DBPDataKind.ARRAY;
            case ProtocolConstants.DataType.SET: return DBPDataKind.ARRAY;
            case ProtocolConstants.DataType.UDT: return DBPDataKind.STRUCT;
            case ProtocolConstants.DataType.TUPLE: return DBPDataKind.OBJECT;
            case ProtocolConstants.DataType.JSONB: return DBPDataKind.CONTENT;
        }
        // Any protocol code not listed above falls through to BINARY instead of failing.
        return DBPDataKind.BINARY;
    }

    /**
     * Appends a WHERE clause and then an ORDER BY clause to the original text, in that order. With
     * a null filter, or one that has neither conditions nor ordering, the original string comes
     * back unchanged. The original must not already end in its own WHERE or ORDER BY, or the
     * result would repeat the clause.
     */
    public static String transformCQL(YcqlDataSource dataSource, String original, DBDDataFilter filter) throws DBException {
        StringBuilder cql = new StringBuilder(original);
        if (filter != null && filter.hasConditions()) {
            cql.append(" WHERE ");
            SQLUtils.appendConditionString(filter, dataSource, null, cql, true);
        }
        if (filter != null && filter.hasOrdering()) {
            cql.append(" ORDER BY ");
            SQLUtils.appendOrderString(filter, dataSource, null, false, cql);
        }
        return cql.toString();
    }

    /**
     * A ByteBuffer becomes a content object bound to the execution context. UDT and tuple values
     * are turned into their formatted text. Every other value is returned as is.
     */
    public static Object wrapValue(DBCExecutionContext executionContext, String keyspace, Object value) throws DBCException {
        if (value instanceof ByteBuffer) {
            return new DBContentByteBuffer(executionContext, (ByteBuffer) value);
        }
        if (value instanceof UdtValue) {
            return ((UdtValue) value).getFormattedContents();
        }
        if (value instanceof TupleValue) {
            return ((TupleValue) value).getFormattedContents();
        }
        return value;
    }

    /**
     * Reverses the editor wrappers before values go back to the driver. Content objects yield
     * their data, set and map wrappers rebuild a Java collection, and UDT and tuple wrappers yield
     * their raw driver value. Anything else passes through unchanged.
     */
    public static Object unwrapValue(Object value) {
        if (value instanceof DBContentByteBuffer) {
            return ((DBContentByteBuffer) value).getData();
        }
        if (value instanceof YcqlSetValue) {
            return ((YcqlSetValue) value).makeSet();
        }
        if (value instanceof YcqlMapValue) {
            return ((YcqlMapValue) value).makeMap();
        }
        if (value instanceof CasUDTValue) {
            return ((CasUDTValue) value).getRawValue();
        }
        if (value instanceof YcqlTupleValue) {
            return ((YcqlTupleValue) value).getRawValue();
        }
        return value;
    }

    /**
     * The conversion uses the JVM default zone. An instant close to midnight UTC can therefore
     * fall on different calendar days on machines set to different zones.
     */
    public static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Keeps only the time of day in the JVM default zone, and drops the date part.
     */
    public static LocalTime toCasTime(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalTime();
    }

    /**
     * Tuple types come from the data source's cache, and user-defined types are looked up in the
     * named keyspace. Every other type is found by its toString name. The result may be null when
     * no match exists.
     */
    @Nullable
    public static YcqlAbstractDataType resolveDataType(
        DBRProgressMonitor monitor,
        YcqlDataSource dataSource,
        String keyspace,
        DataType dataType) throws DBException
    {
        if (dataType instanceof TupleType) {
            return dataSource.getCachedTupleType((TupleType) dataType);
        } else if (dataType instanceof UserDefinedType) {
            return dataSource.getKeyspace(keyspace).getUserType(monitor, dataType);
        } else {
            return dataSource.getLocalDataType(dataType.toString());
        }
    }

    @NotNull
    public static List<YcqlPrivilegeGrant> readPermissions(@NotNull DBRProgressMonitor monitor, @NotNull YcqlDataSource dataSource, @NotNull String query) throws DBCException {
        // The session is opened on the default context for utility work and is closed by
        // try-with-resources on every path.
        try (CasSession session = ((YcqlExecutionContext) dataSource.getDefaultContext(monitor, false)).openSession(monitor, DBCExecutionPurpose.UTIL, "Read privileges")) {
            // A failure in execute itself lies outside the inner try, so it propagates as thrown
            // and is not wrapped.
            ResultSet resultSet = session.getImpl().execute(SimpleStatement.newInstance(query));
            try {
                List<YcqlPrivilegeGrant> grants = new ArrayList<>();
                // Each row must have the columns username, resource and a list of text named
                // permissions. A failure while reading any row is wrapped in a DBCException, so a
                // partial grant list is never returned.
                for (Row row : resultSet.all()) {
                    String username = row.get("username", String.class);
                    String resource = row.get("resource", String.class);
                    List<String> permissions = row.getList("permissions", String.class);
                    grants.add(new YcqlPrivilegeGrant(dataSource, username, resource, permissions));
                }
                return grants;
            } catch (Throwable e) {
                throw new DBCException("Error reading privileges", e);
            }
        }
    }

    /**
     * Asks the driver's default codec registry which Java type the CQL type maps to. The registry
     * throws when it has no codec for the type.
     */
    public static GenericType<Object> getClassFromType(DataType dataType) {
        return CodecRegistry.DEFAULT.codecFor(dataType).getJavaType();
    }

    /**
     * TIME columns get a LocalTime, and every other type gets a java.util.Date. Both go through
     * the default zone in each direction, so a value of 10:30 on any day comes back as a LocalTime
     * of 10:30.
     */
    public static Object convertLocalDateTime(LocalDateTime localDateTime, DBSTypedObject type) {
        if (type.getTypeID() == DataTypes.TIME.getProtocolCode()) {
            return toCasTime(Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant()));
        } else {
            return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
        }
    }
}
