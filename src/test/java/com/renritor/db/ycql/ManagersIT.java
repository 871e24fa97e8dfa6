/*
 * Integration tests that drive the object managers the provider registry returns for keyspaces,
 * tables and indexes. Changes are queued in a command context, and the server's system_schema
 * tables are checked after each save. The admin data source runs setup and reads the schema.
 * browser is opened after the table and index exist, so its metadata includes them. Keyspaces can
 * be created and dropped, while tables and indexes can only be dropped. The last test checks how
 * the dialect quotes names and escapes values.
 */
package com.renritor.db.ycql;

import static com.renritor.db.ycql.YcqlTestSupport.MONITOR;
import static com.renritor.db.ycql.YcqlTestSupport.configuration;
import static com.renritor.db.ycql.YcqlTestSupport.execute;
import static com.renritor.db.ycql.YcqlTestSupport.open;
import static org.junit.jupiter.api.Assertions.*;

import com.datastax.oss.driver.api.core.cql.Row;
import com.renritor.db.ycql.model.CasKeyspace;
import com.renritor.db.ycql.model.CasTable;
import com.renritor.db.ycql.model.CasTableIndex;
import com.renritor.db.ycql.model.YcqlDataSource;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.impl.edit.BasicCommandContext;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.jkiss.dbeaver.registry.DataSourceProviderRegistry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Creating and dropping schema objects through the object managers that plugin.xml registers, and
 * the dialect rules that their CQL is quoted by.
 */
class ManagersIT {

    private static final String KS = "it_mgr";
    private static YcqlDataSource admin;
    private static YcqlDataSource browser;

    @BeforeAll
    static void setUp() throws Exception {
        admin = open(configuration(null));
        // Dropped first, so a keyspace left by an aborted run does not make the create test fail.
        execute(admin, "DROP KEYSPACE IF EXISTS \"NewKeyspace\"");
        execute(admin, "CREATE KEYSPACE IF NOT EXISTS " + KS + " WITH REPLICATION = {'class': 'SimpleStrategy', 'replication_factor': 1}");
        // Quoted names keep their case, so MyTable and MyIdx check that the managers quote
        // mixed-case names.
        execute(admin, "CREATE TABLE IF NOT EXISTS " + KS + ".\"MyTable\" (id int PRIMARY KEY, v text)");
        execute(admin, "CREATE INDEX IF NOT EXISTS \"MyIdx\" ON " + KS + ".\"MyTable\" (v)");
        // Metadata is a snapshot taken on first use: browse the new schema through a fresh data source
        browser = open(configuration(KS));
    }

    @AfterAll
    static void tearDown() throws Exception {
        try {
            execute(admin, "DROP KEYSPACE IF EXISTS \"NewKeyspace\"");
            execute(admin, "DROP KEYSPACE IF EXISTS " + KS);
        } finally {
            if (browser != null) browser.close();
            admin.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends DBSObject> SQLObjectEditor<T, ?> manager(Class<T> type) {
        // Unchecked cast: the tests take the manager the registry returns for the class to be an
        // SQLObjectEditor for that type.
        return DataSourceProviderRegistry.getInstance().getObjectManager(type, SQLObjectEditor.class);
    }

    private static DBECommandContext commandContext(YcqlDataSource dataSource) {
        // Changes made through this context are only queued; they run when saveChanges is called.
        return new BasicCommandContext(dataSource.getDefaultContext(MONITOR, false));
    }

    private static Row schemaRow(String table, String where, Object... values) {
        // Values are bound to the ? markers in order. one() gives the first row, or null when
        // nothing matches, which the tests use to check that an object is absent.
        return admin.getCQLSession().execute("SELECT * FROM system_schema." + table + " WHERE " + where, values).one();
    }

    @Test
    void keyspaceIsCreatedAndDropped() throws Exception {
        SQLObjectEditor<CasKeyspace, ?> manager = manager(CasKeyspace.class);
        admin.getKeyspaces();
        DBECommandContext context = commandContext(admin);

        // The manager fills in the new keyspace, and its name NewKeyspace and replication are
        // checked after the save.
        CasKeyspace keyspace = manager.createNewObject(MONITOR, context, admin, null, Map.of());
        assertNull(schemaRow("keyspaces", "keyspace_name = ?", "NewKeyspace"), "nothing runs before save");
        context.saveChanges(MONITOR, Map.of());
        Row row = schemaRow("keyspaces", "keyspace_name = ?", "NewKeyspace");
        assertNotNull(row, "created with the case kept");
        // Replication factor 3 is what the manager writes when none is given, and the strategy
        // class is stored under its full name.
        assertEquals(Map.of("class", "org.apache.cassandra.locator.SimpleStrategy", "replication_factor", "3"),
            row.getMap("replication", String.class, String.class));
        // After the save, the cache holds the very object the manager created, under its case-kept
        // name.
        assertSame(keyspace, admin.getKeyspaceCache().getCachedObject("NewKeyspace"));

        // The same context is reused, and the drop also removes the object from the keyspace
        // cache.
        manager.deleteObject(context, keyspace, Map.of());
        context.saveChanges(MONITOR, Map.of());
        assertNull(schemaRow("keyspaces", "keyspace_name = ?", "NewKeyspace"));
        assertNull(admin.getKeyspaceCache().getCachedObject("NewKeyspace"));
    }

    @Test
    void tableAndIndexAreDroppedButNotCreated() throws Exception {
        SQLObjectEditor<CasTable, ?> tableManager = manager(CasTable.class);
        SQLObjectEditor<CasTableIndex, ?> indexManager = manager(CasTableIndex.class);
        CasKeyspace keyspace = browser.getKeyspace(KS);
        CasTable table = keyspace.getTable(MONITOR, "MyTable");
        // The index is looked up in the table's cache by its case-kept name.
        CasTableIndex index = table.getIndexCache().getCachedObject("MyIdx");
        assertNotNull(index);
        DBECommandContext context = commandContext(browser);

        // Creation is refused and queues nothing
        assertThrows(DBCFeatureNotSupportedException.class, () -> tableManager.createNewObject(MONITOR, context, keyspace, null, Map.of()));
        assertThrows(DBCFeatureNotSupportedException.class, () -> indexManager.createNewObject(MONITOR, context, table, null, Map.of()));
        // Saving after the refused creations must leave both caches holding only the existing
        // table and index.
        context.saveChanges(MONITOR, Map.of());
        assertEquals(List.of(table), List.copyOf(keyspace.getTableCache().getCachedObjects()));
        assertEquals(List.of(index), List.copyOf(table.getIndexCache().getCachedObjects()));

        // DROP INDEX it_mgr."MyIdx": a wrongly quoted name would not be found
        indexManager.deleteObject(context, index, Map.of());
        context.saveChanges(MONITOR, Map.of());
        assertNull(schemaRow("indexes", "keyspace_name = ? AND table_name = ? AND index_name = ?", KS, "MyTable", "MyIdx"));
        // Dropping the index leaves its table in place.
        assertNotNull(schemaRow("tables", "keyspace_name = ? AND table_name = ?", KS, "MyTable"));
        assertTrue(table.getIndexCache().getCachedObjects().isEmpty());

        tableManager.deleteObject(context, table, Map.of());
        context.saveChanges(MONITOR, Map.of());
        assertNull(schemaRow("tables", "keyspace_name = ? AND table_name = ?", KS, "MyTable"));
        // The table list is read again after the drop and must be empty.
        assertTrue(keyspace.getTables(MONITOR).isEmpty());
    }

    @Test
    void dialectRules() {
        // Names the server would store as written stay bare; others are quoted
        assertEquals("my_table$1", DBUtils.getQuotedIdentifier(admin, "my_table$1"));
        assertEquals("\"NewKeyspace\"", DBUtils.getQuotedIdentifier(admin, "NewKeyspace"));
        assertEquals("\"$x\"", DBUtils.getQuotedIdentifier(admin, "$x"));
        assertEquals("\"1x\"", DBUtils.getQuotedIdentifier(admin, "1x"));
        assertEquals("\"a-\"\"b\"", DBUtils.getQuotedIdentifier(admin, "a-\"b"));

        SQLDialect dialect = admin.getSQLDialect();
        assertArrayEquals(new String[] {"--", "//"}, dialect.getSingleLineComments());
        // A column stub with scale 2, precision 5 and length 10, so the null modifiers below show
        // the dialect adds none even when those values exist.
        DBSTypedObject column = new DBSTypedObject() {
            public String getTypeName() { return "text"; }
            public int getTypeID() { return 0; }
            public DBPDataKind getDataKind() { return DBPDataKind.STRING; }
            public Integer getScale() { return 2; }
            public Integer getPrecision() { return 5; }
            public long getMaxLength() { return 10; }
        };
        assertNull(dialect.getColumnTypeModifiers(admin, column, "text", DBPDataKind.STRING));
        assertNull(dialect.getColumnTypeModifiers(admin, column, "decimal", DBPDataKind.NUMERIC));

        UUID uuid = UUID.randomUUID();
        // UUIDs are written bare, while dates and strings are quoted, and an apostrophe inside a
        // string is doubled.
        assertEquals(uuid.toString(), dialect.escapeScriptValue(column, uuid, uuid.toString()));
        assertEquals("'2024-01-02'", dialect.escapeScriptValue(column, new Date(), "2024-01-02"));
        assertEquals("'it''s'", dialect.escapeScriptValue(column, "it's", "it's"));
    }
}
