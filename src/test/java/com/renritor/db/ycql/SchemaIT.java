/*
 * Integration tests that build a keyspace with a user type, a table, two indexes, a function, an
 * aggregate and two rows. The table uses collections, a tuple and the user type. The tests then
 * browse this keyspace through a data source opened on it. They check names, positions, CQL type
 * names and data kinds, the primary key order, index targets and definition texts. They also check
 * type resolution and caching, and reading grants from a query that returns username, resource and
 * permissions. The admin source, opened on the system keyspace, builds and drops the schema. The
 * browsing source is opened last, so its metadata already holds every object.
 */
package com.renritor.db.ycql;

import static com.renritor.db.ycql.YcqlTestSupport.MONITOR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.DataTypes;
import com.datastax.oss.driver.api.core.type.TupleType;
import com.renritor.db.ycql.model.CasKeyspace;
import com.renritor.db.ycql.model.CasTable;
import com.renritor.db.ycql.model.CasTableColumn;
import com.renritor.db.ycql.model.CasTableIndex;
import com.renritor.db.ycql.model.CasUserType;
import com.renritor.db.ycql.model.YcqlAggregate;
import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.YcqlFunction;
import com.renritor.db.ycql.model.YcqlHost;
import com.renritor.db.ycql.model.YcqlPrivilegeGrant;
import com.renritor.db.ycql.model.YcqlTupleType;
import com.renritor.db.ycql.model.YcqlTupleTypeAttribute;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Browsing a keyspace's schema (tables, columns, key, indexes, user and tuple types, functions,
 * aggregates, hosts) and reading privileges, on the Cassandra replacement.
 */
class SchemaIT {

    private static final String KS = "it_schema_ks";
    private static final String TABLE = KS + ".grants";

    private static YcqlDataSource admin;
    private static YcqlDataSource dataSource;

    @BeforeAll
    static void setUp() throws Exception {
        admin = YcqlTestSupport.open(YcqlTestSupport.configuration("system"));
        // Dropping first lets a run start over after an aborted one, since the creates below have
        // no IF NOT EXISTS.
        YcqlTestSupport.execute(admin, "DROP KEYSPACE IF EXISTS " + KS);
        YcqlTestSupport.execute(admin, "CREATE KEYSPACE " + KS + " WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
        YcqlTestSupport.execute(admin, "CREATE TYPE " + KS + ".address (street text, zip int)");
        // Clustering order (seq, resource) differs from the names' order; the partition column sorts last
        YcqlTestSupport.execute(admin, "CREATE TABLE " + TABLE + " (username text, seq int, resource text, permissions list<text>,"
            + " ids set<int>, scores map<text, int>, home frozen<address>, pair tuple<int, text>, \"Note\" text,"
            + " PRIMARY KEY ((username), seq, resource))");
        // An index on a set column targets its values; the test expects the column name ids from
        // it.
        YcqlTestSupport.execute(admin, "CREATE INDEX by_ids ON " + TABLE + " (ids)");
        // A custom index class on a quoted mixed-case column.
        YcqlTestSupport.execute(admin, "CREATE INDEX by_note ON " + TABLE + " (\"Note\") USING 'sai'");
        // CALLED ON NULL INPUT makes the body run when v is null, and the body then adds nothing:
        // state 5 with v null returns 5.
        YcqlTestSupport.execute(admin, "CREATE FUNCTION " + KS + ".acc(state bigint, v int) CALLED ON NULL INPUT RETURNS bigint"
            + " LANGUAGE java AS 'return v == null ? state : state + v;'");
        // Uses acc as its state function, with a bigint state starting at 0, so total over 2 and 3
        // gives 5.
        YcqlTestSupport.execute(admin, "CREATE AGGREGATE " + KS + ".total(int) SFUNC acc STYPE bigint INITCOND 0");
        // Two users in two partitions, read back by readsPrivilegesFromQueryRows.
        YcqlTestSupport.execute(admin, "INSERT INTO " + TABLE + " (username, seq, resource, permissions) VALUES ('alice', 1, 'data/ks', ['SELECT', 'MODIFY'])");
        YcqlTestSupport.execute(admin, "INSERT INTO " + TABLE + " (username, seq, resource, permissions) VALUES ('bob', 1, 'roles/x', ['AUTHORIZE'])");
        dataSource = YcqlTestSupport.open(YcqlTestSupport.configuration(KS));
    }

    @AfterAll
    static void tearDown() throws Exception {
        if (dataSource != null) {
            dataSource.close();
        }
        if (admin != null) {
            YcqlTestSupport.execute(admin, "DROP KEYSPACE IF EXISTS " + KS);
            admin.close();
        }
    }

    private static <T> List<String> names(Collection<? extends T> objects, Function<T, String> name) {
        // Maps each object to a string in the collection's iteration order, so the tests can
        // compare whole lists.
        return objects.stream().map(name).collect(Collectors.toList());
    }

    @Test
    void browsesKeyspaceTableKeyAndIndexes() throws Exception {
        CasKeyspace keyspace = dataSource.getKeyspace(KS);
        assertTrue(dataSource.getKeyspaces().contains(keyspace));
        // Replication is shown as CQL map text with the full strategy class.
        assertEquals("{'class': 'org.apache.cassandra.locator.SimpleStrategy', 'replication_factor': '1'}", keyspace.getReplication());
        assertEquals(List.of("grants"), names(keyspace.getTables(MONITOR), DBPNamedObject::getName));
        assertTrue(keyspace.getObjectDefinitionText(MONITOR, null).startsWith("CREATE KEYSPACE " + KS + " WITH replication"));

        CasTable table = keyspace.getTable(MONITOR, "grants");
        // DML names carry the keyspace prefix.
        assertEquals(KS + ".grants", table.getFullyQualifiedName(DBPEvaluationContext.DML));
        // Only the first three columns are checked in the next assertion: the key columns, in the
        // order they were created.
        List<CasTableColumn> columns = table.getAttributes(MONITOR);
        // Positions 1-based; CQL types and data kinds as the value handlers need them
        assertEquals(List.of("username:1:text:STRING", "seq:2:int:NUMERIC", "resource:3:text:STRING"),
            names(columns.subList(0, 3), c -> c.getName() + ":" + c.getOrdinalPosition() + ":" + c.getTypeName() + ":" + c.getDataKind()));
        // Collections are ARRAY, user types are STRUCT with a keyspace-qualified name, and tuples
        // are OBJECT.
        assertEquals("list<text>:ARRAY", describe(table.getAttribute(MONITOR, "permissions")));
        assertEquals("set<int>:ARRAY", describe(table.getAttribute(MONITOR, "ids")));
        assertEquals("map<text, int>:ARRAY", describe(table.getAttribute(MONITOR, "scores")));
        assertEquals(KS + ".address:STRUCT", describe(table.getAttribute(MONITOR, "home")));
        assertEquals("tuple<int, text>:OBJECT", describe(table.getAttribute(MONITOR, "pair")));
        // The column's driver metadata gives the same CQL text.
        assertEquals("list<text>", table.getAttribute(MONITOR, "permissions").getMetadata().getType().asCql(false, true));

        // Partition key, then clustering columns in declared order
        assertEquals(List.of("username", "seq", "resource"),
            names(table.getConstraints(MONITOR).get(0).getAttributeReferences(MONITOR), DBPNamedObject::getName));

        // Index targets: values(ids) names ids, a quoted mixed-case target names "Note"
        CasTableIndex byIds = table.getIndexCache().getObject(MONITOR, table, "by_ids");
        CasTableIndex byNote = table.getIndexCache().getObject(MONITOR, table, "by_note");
        assertEquals(List.of("ids"), names(byIds.getAttributeReferences(MONITOR), c -> c.getAttribute().getName()));
        assertEquals(List.of("Note"), names(byNote.getAttributeReferences(MONITOR), c -> c.getAttribute().getName()));
        // The plain index is not custom and has no class; the other is custom with class sai.
        assertEquals("false:null", byIds.isCustom() + ":" + byIds.getIndexClassName());
        assertEquals("true:sai", byNote.isCustom() + ":" + byNote.getIndexClassName());
        // Index names in DDL are bare, without the keyspace.
        assertEquals("by_ids", byIds.getFullyQualifiedName(DBPEvaluationContext.DDL));

        // The definition text is passed as the failure message, so a mismatch shows what was
        // produced.
        assertTrue(table.getObjectDefinitionText(MONITOR, null).startsWith("CREATE TABLE " + KS + ".grants ("),
            table.getObjectDefinitionText(MONITOR, null));
    }

    private static String describe(DBSAttributeBase attribute) {
        // Type name and data kind joined, e.g. list<text>:ARRAY.
        return attribute.getTypeName() + ":" + attribute.getDataKind();
    }

    @Test
    void browsesTypesFunctionsAggregatesAndHosts() throws Exception {
        CasKeyspace keyspace = dataSource.getKeyspace(KS);
        List<CasUserType> userTypes = keyspace.getUserTypes(MONITOR);
        assertEquals(1, userTypes.size());
        CasUserType address = userTypes.get(0);
        // The type's own name is bare, while a column of this type shows the keyspace-qualified
        // name.
        assertEquals("address", address.getTypeName());
        assertEquals(List.of("street:1:text:STRING", "zip:2:int:NUMERIC"), names(address.getAttributes(MONITOR),
            a -> a.getName() + ":" + a.getOrdinalPosition() + ":" + a.getTypeName() + ":" + a.getDataKind()));
        // Exact text: one field per line, indented four spaces, ending with ");".
        assertEquals("CREATE TYPE " + KS + ".address (\n    street text,\n    zip int\n);", address.getObjectDefinitionText(MONITOR, null));

        List<YcqlFunction> functions = keyspace.getFunctions(MONITOR);
        assertEquals(1, functions.size());
        YcqlFunction acc = functions.get(0);
        // A function's definition text is its body only.
        assertEquals("acc(bigint, int)|java|BIGINT|return v == null ? state : state + v;",
            acc.getSignature() + "|" + acc.getLanguage() + "|" + acc.getReturnType() + "|" + acc.getObjectDefinitionText(MONITOR, null));

        List<YcqlAggregate> aggregates = keyspace.getAggregates(MONITOR);
        assertEquals(1, aggregates.size());
        YcqlAggregate total = aggregates.get(0);
        // Argument types print as a list, and both the return type and the state type come out as
        // bigint.
        assertEquals("total(int)|[INT]|BIGINT|BIGINT",
            total.getSignature() + "|" + total.getArgumentTypes() + "|" + total.getReturnType() + "|" + total.getStateType());

        List<YcqlHost> hosts = dataSource.getHosts();
        assertEquals(1, hosts.size());
        YcqlHost host = hosts.get(0);
        // Host name, datacenter, rack and version are joined with colons so one comparison checks
        // them all.
        assertEquals("localhost:datacenter1:rack1:5.0.9", host.getHostName(MONITOR) + ":" + host.getDatacenter() + ":"
            + host.getRack() + ":" + host.getCassandraVersion());
        assertNotNull(host.getName());
    }

    @Test
    void resolvesTupleUserAndPrimitiveTypes() throws Exception {
        CasTable table = dataSource.getKeyspace(KS).getTable(MONITOR, "grants");
        // Resolving the column's driver type yields a YcqlTupleType from the data source's cache.
        TupleType pairType = (TupleType) table.getAttribute(MONITOR, "pair").getCasDataType();
        // The same tuple type, from the column or built anew, is one cached object with 1-based components
        YcqlTupleType pair = (YcqlTupleType) YcqlUtils.resolveDataType(MONITOR, dataSource, KS, pairType);
        // A new tuple type with the same components in the same order finds the same cached
        // object; swapping the order gives a different one.
        assertSame(pair, dataSource.getCachedTupleType(DataTypes.tupleOf(DataTypes.INT, DataTypes.TEXT)));
        assertNotEquals(pair, dataSource.getCachedTupleType(DataTypes.tupleOf(DataTypes.TEXT, DataTypes.INT)));
        assertEquals(List.of("1:1:int:NUMERIC", "2:2:text:STRING"), names(pair.getAttributes(MONITOR),
            a -> a.getName() + ":" + a.getOrdinalPosition() + ":" + a.getTypeName() + ":" + a.getDataKind()));
        // Attributes are found by their position as text.
        assertEquals(DataTypes.TEXT, ((YcqlTupleTypeAttribute) pair.getAttribute(MONITOR, "2")).getCasDataType());
        // The cached wrapper keeps the driver type it was first built from, here the column's own.
        assertSame(pairType, pair.getMetadata());

        // A column's user type is the keyspace's own cached user type
        DataType homeType = table.getAttribute(MONITOR, "home").getCasDataType();
        CasUserType home = (CasUserType) YcqlUtils.resolveDataType(MONITOR, dataSource, KS, homeType);
        // Resolving a user type returns the keyspace's cached user type, not a new wrapper.
        assertSame(dataSource.getKeyspace(KS).getUserTypes(MONITOR).get(0), home);

        // Primitive types resolve to the data source's local type, which can be found by name or
        // by protocol code.
        assertSame(dataSource.getLocalDataType("INT"), YcqlUtils.resolveDataType(MONITOR, dataSource, KS, DataTypes.INT));
        assertEquals(DBPDataKind.NUMERIC, dataSource.getLocalDataType(DataTypes.INT.getProtocolCode()).getDataKind());
    }

    @Test
    void readsPrivilegesFromQueryRows() throws Exception {
        List<YcqlPrivilegeGrant> grants = YcqlUtils.readPermissions(MONITOR, dataSource,
            "SELECT username, resource, permissions FROM " + TABLE);
        // Sorted because rows from different partitions come back in no set order.
        assertEquals(List.of("alice data/ks [SELECT, MODIFY]", "bob roles/x [AUTHORIZE]"), grants.stream()
            .map(g -> g.getUser() + " " + g.getResource() + " " + g.getPermissions()).sorted().collect(Collectors.toList()));

        // A query with no rows gives an empty list rather than an error.
        assertEquals(List.of(), YcqlUtils.readPermissions(MONITOR, dataSource,
            "SELECT username, resource, permissions FROM " + TABLE + " WHERE username = 'nobody'"));
        // A result without the permissions column is refused with a DBCException.
        assertThrows(DBCException.class, () -> YcqlUtils.readPermissions(MONITOR, dataSource, "SELECT username, resource FROM " + TABLE));
    }
}
