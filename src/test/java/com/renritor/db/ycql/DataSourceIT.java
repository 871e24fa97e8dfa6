/*
 * Integration tests that open data sources against a running server through the test support
 * class. They check connection options, failure messages, server and driver details and switching
 * the default keyspace. Setup creates two keyspaces, each with a table t whose row k = 1 holds the
 * keyspace's own name, so reading that row shows which keyspace a session is using. An admin data
 * source with no keyspace owns the schema. A second, shared data source defaults to the first
 * keyspace and is read by several tests, so a test that changes state opens and closes its own.
 * Teardown closes the shared source before the admin drops the keyspaces.
 */
package com.renritor.db.ycql;

import static com.renritor.db.ycql.YcqlTestSupport.MONITOR;
import static org.junit.jupiter.api.Assertions.*;

import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.DefaultConsistencyLevel;
import com.datastax.oss.driver.api.core.config.DefaultDriverOption;
import com.datastax.oss.driver.api.core.config.DriverExecutionProfile;
import com.renritor.db.ycql.exec.CasResultSet;
import com.renritor.db.ycql.exec.CasSession;
import com.renritor.db.ycql.model.CasKeyspace;
import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.YcqlDataSourceInfo;
import com.renritor.db.ycql.model.YcqlExecutionContext;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCInvalidatePhase;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Issue 3 (connect with every option, server and driver info, default keyspace switch) and
 * issue 2's connect job through the provider that the registry finds.
 */
class DataSourceIT {

    private static final String KS_A = "it_ds_a";
    private static final String KS_B = "it_ds_b";

    private static YcqlDataSource admin;
    private static YcqlDataSource dataSource;

    @BeforeAll
    static void setUp() throws DBException {
        admin = YcqlTestSupport.open(YcqlTestSupport.configuration(null));
        for (String ks : List.of(KS_A, KS_B)) {
            // IF NOT EXISTS lets setup run again over keyspaces left by an earlier run.
            YcqlTestSupport.execute(admin, "CREATE KEYSPACE IF NOT EXISTS " + ks + " WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
            YcqlTestSupport.execute(admin, "CREATE TABLE IF NOT EXISTS " + ks + ".t (k int PRIMARY KEY, v text)");
            // The stored value is the keyspace name, e.g. it_ds_a in it_ds_a.t, which the queries
            // below compare against.
            YcqlTestSupport.execute(admin, "INSERT INTO " + ks + ".t (k, v) VALUES (1, '" + ks + "')");
        }
        DBPConnectionConfiguration configuration = YcqlTestSupport.configuration(KS_A);
        // Not a DefaultConsistencyLevel name (they are upper case): the default stays
        configuration.setProviderProperty(YcqlConstants.PROP_DEFAULT_CL, "quorum");
        // Opened only after the keyspaces exist, since its default keyspace is it_ds_a.
        dataSource = YcqlTestSupport.open(configuration);
    }

    @AfterAll
    static void tearDown() throws DBException {
        if (dataSource != null) {
            dataSource.close();
        }
        if (admin != null) {
            // The drops run inside try, so admin is closed even if one of them fails.
            try {
                YcqlTestSupport.execute(admin, "DROP KEYSPACE IF EXISTS " + KS_A);
                YcqlTestSupport.execute(admin, "DROP KEYSPACE IF EXISTS " + KS_B);
            } finally {
                admin.close();
            }
        }
    }

    /** First column of the first row, through the plug-in's session and statement. */
    private static Object firstValue(YcqlDataSource ds, String cql) throws DBException {
        // try-with-resources closes both the session and the result set, even when an assertion
        // fails.
        try (CasSession session = (CasSession) ds.getDefaultContext(MONITOR, false).openSession(MONITOR, DBCExecutionPurpose.USER, "Test");
             CasResultSet resultSet = session.prepareStatement(cql).openResultSet()) {
            // When the query returns no rows, the test fails with the query text as the message.
            assertTrue(resultSet.nextRow(), cql);
            return resultSet.getAttributeValue(0);
        }
    }

    @Test
    void connectThroughRegisteredProvider() throws DBException {
        // The provider comes from the driver that the registry found for the container, not from
        // this test.
        assertInstanceOf(YcqlDataSourceProvider.class, dataSource.getContainer().getDriver().getDataSourceProvider());
        assertSame(dataSource, dataSource.getContainer().getDataSource());
        YcqlExecutionContext context = (YcqlExecutionContext) dataSource.getDefaultContext(MONITOR, false);
        assertEquals(KS_A, context.getSelectedKeyspace());
        // LOCAL_ONE stays in force because the lower-case "quorum" set in setUp is not taken.
        assertEquals(DefaultConsistencyLevel.LOCAL_ONE, context.getCurrentConsistencyLevel());
        // The session's keyspace is the connection's database name
        assertEquals(KS_A, firstValue(dataSource, "SELECT v FROM t WHERE k = 1"));
    }

    @Test
    void connectWithEveryOption() throws DBException {
        DBPConnectionConfiguration configuration = YcqlTestSupport.configuration(KS_A);
        // Nothing listens on port 1: only the extra contact point reaches the server
        configuration.setHostPort("1");
        // The list starts with a blank entry, and the connection is still expected to succeed, so
        // that entry must not stop the address after it from being used.
        configuration.setProviderProperty(YcqlConstants.PROP_CONNECTION_POINTS, " , 127.0.0.1:" + YcqlTestSupport.PORT);
        configuration.setProviderProperty(YcqlConstants.PROP_LOCAL_DATECENTER, "datacenter1");
        // Timeouts are given in milliseconds, so "4000" is checked below as
        // Duration.ofMillis(4000). The read timeout shows up as the driver's request timeout.
        configuration.setProviderProperty(YcqlConstants.PROP_CONNECT_TIMEOUT, "4000");
        configuration.setProviderProperty(YcqlConstants.PROP_READ_TIMEOUT, "7000");
        configuration.setProviderProperty(YcqlConstants.PROP_KEEP_ALIVE, "true");
        configuration.setProviderProperty(YcqlConstants.PROP_REUSE_ADDRESS, "false");
        configuration.setProviderProperty(YcqlConstants.PROP_RECEIVE_BUFFER_SIZE, "65536");
        configuration.setProviderProperty(YcqlConstants.PROP_SEND_BUFFER_SIZE, "32768");
        configuration.setProviderProperty(YcqlConstants.PROP_SO_LINGER, "3");
        configuration.setProviderProperty(YcqlConstants.PROP_TCP_NO_DELAY, "false");
        String translator = "com.datastax.oss.driver.internal.core.addresstranslation.PassThroughAddressTranslator";
        configuration.setProviderProperty(YcqlConstants.PROP_TCP_ADDRESS_TRANSLATOR, translator);
        // Upper case matches the enum name, so the context's level becomes QUORUM, unlike the
        // lower-case value in setUp.
        configuration.setProviderProperty(YcqlConstants.PROP_DEFAULT_CL, "QUORUM");
        configuration.addHandler(ssl("cassandra"));
        YcqlDataSource ds = YcqlTestSupport.open(configuration);
        // Kept outside the try so that, after ds.close, the test can check that the driver session
        // was closed with it.
        CqlSession session = ds.getCQLSession();
        try {
            DriverExecutionProfile profile = session.getContext().getConfig().getDefaultProfile();
            // assertAll runs every check and reports all failures together instead of stopping at
            // the first.
            assertAll(
                () -> assertEquals("datacenter1", profile.getString(DefaultDriverOption.LOAD_BALANCING_LOCAL_DATACENTER)),
                () -> assertEquals(Duration.ofMillis(4000), profile.getDuration(DefaultDriverOption.CONNECTION_CONNECT_TIMEOUT)),
                () -> assertEquals(Duration.ofMillis(7000), profile.getDuration(DefaultDriverOption.REQUEST_TIMEOUT)),
                () -> assertTrue(profile.getBoolean(DefaultDriverOption.SOCKET_KEEP_ALIVE)),
                () -> assertFalse(profile.getBoolean(DefaultDriverOption.SOCKET_REUSE_ADDRESS)),
                () -> assertEquals(65536, profile.getInt(DefaultDriverOption.SOCKET_RECEIVE_BUFFER_SIZE)),
                () -> assertEquals(32768, profile.getInt(DefaultDriverOption.SOCKET_SEND_BUFFER_SIZE)),
                () -> assertEquals(3, profile.getInt(DefaultDriverOption.SOCKET_LINGER_INTERVAL)),
                () -> assertFalse(profile.getBoolean(DefaultDriverOption.SOCKET_TCP_NODELAY)),
                () -> assertEquals(translator, profile.getString(DefaultDriverOption.ADDRESS_TRANSLATOR_CLASS)),
                () -> assertTrue(session.getContext().getSslEngineFactory().isPresent(), "TLS handler"),
                () -> assertEquals(DefaultConsistencyLevel.QUORUM,
                    ((YcqlExecutionContext) ds.getDefaultContext(MONITOR, false)).getCurrentConsistencyLevel()));
            // Over TLS, at QUORUM, in the connection's keyspace
            assertEquals(KS_A, firstValue(ds, "SELECT v FROM t WHERE k = 1"));
        } finally {
            ds.close();
        }
        assertTrue(session.isClosed());
    }

    @Test
    void connectFailuresAreDBExceptions() {
        // Wrong password: the driver's authentication error
        DBPConnectionConfiguration badPassword = YcqlTestSupport.configuration(KS_A);
        badPassword.setUserPassword("wrong");
        // The driver's authentication message must reach the DBException text.
        assertTrue(failure(badPassword).contains("Provided username cassandra and/or password are incorrect"));
        // SSL on with an empty port: the default SSL port, where nothing listens
        DBPConnectionConfiguration sslDefaultPort = YcqlTestSupport.configuration(KS_A);
        sslDefaultPort.setHostPort("");
        sslDefaultPort.addHandler(ssl("cassandra"));
        // The message must name the default SSL port, which shows that the empty port was replaced
        // by it.
        assertTrue(failure(sslDefaultPort).contains("127.0.0.1:" + YcqlConstants.DEFAULT_SSL_PORT));
        // Wrong trust store password
        DBPConnectionConfiguration badTrustStore = YcqlTestSupport.configuration(KS_A);
        badTrustStore.addHandler(ssl("wrong"));
        assertTrue(failure(badTrustStore).contains("password"));
    }

    private static DBWHandlerConfiguration ssl(String trustStorePassword) {
        // Builds an enabled SSL handler pointing at the test trust store. The password argument
        // lets a test pass a wrong one.
        DBWHandlerConfiguration handler = new DBWHandlerConfiguration(YcqlConstants.HANDLER_SSL, true);
        handler.setProperty(YcqlConstants.PROP_SSL_TRUSTSTORE, YcqlTestSupport.TRUSTSTORE);
        handler.setProperty(YcqlConstants.PROP_SSL_TRUSTSTORE_PASSWORD, trustStorePassword);
        return handler;
    }

    private static String failure(DBPConnectionConfiguration configuration) {
        // assertThrows returns the DBException so its message can be checked. assertTimeout runs
        // the open on this thread and fails the test if it took more than 20 seconds, so a slow
        // failing connect is caught.
        DBException e = assertTimeout(Duration.ofSeconds(20), () -> assertThrows(DBException.class, () -> YcqlTestSupport.open(configuration)));
        return e.getMessage();
    }

    @Test
    void serverAndDriverInfo() {
        YcqlDataSourceInfo info = dataSource.getInfo();
        // These values are expected from the test server and the bundled driver, and they change
        // if either is replaced.
        assertEquals("YCQL", info.getDatabaseProductName());
        assertEquals("5.0.9", info.getDatabaseProductVersion());
        Map<String, Object> details = info.getDatabaseProductDetails();
        assertEquals("Test Cluster", details.get("Cluster"));
        assertEquals("org.apache.cassandra.dht.Murmur3Partitioner", details.get("Partitioner"));
        // The test cluster is expected to report exactly one host.
        assertEquals(1, ((List<?>) details.get("Hosts")).size());
        assertEquals("Java driver for YugabyteDB YCQL - core", info.getDriverName());
        assertEquals("4.15.0.yb-1", info.getDriverVersion());
    }

    @Test
    void switchDefaultKeyspace() throws DBException {
        // A data source of its own: the switch must not change what the other tests see
        YcqlDataSource dataSource = YcqlTestSupport.open(YcqlTestSupport.configuration(KS_A));
        try {
            switchDefaultKeyspace(dataSource);
        } finally {
            dataSource.close();
        }
    }

    private static void switchDefaultKeyspace(YcqlDataSource dataSource) throws DBException {
        YcqlExecutionContext context = (YcqlExecutionContext) dataSource.getDefaultContext(MONITOR, false);
        String query = "SELECT v FROM t WHERE k = 1";
        assertEquals(KS_A, firstValue(dataSource, query));
        // After the switch, both the selected keyspace and the next query follow it_ds_b.
        context.setDefaultCatalog(MONITOR, dataSource.getKeyspace(KS_B), null);
        assertEquals(KS_B, context.getSelectedKeyspace());
        // The same text as before the switch: what was prepared in the old keyspace is not reused
        assertEquals(KS_B, firstValue(dataSource, query));

        // Built in memory only: no such keyspace exists on the server, so switching to it must
        // fail.
        CasKeyspace missing = new CasKeyspace(dataSource, "it_ds_missing", Map.of());
        assertThrows(DBCException.class, () -> context.setDefaultCatalog(MONITOR, missing, null));
        // A failed switch leaves the previous selection and the session's keyspace in place.
        assertEquals(KS_B, context.getSelectedKeyspace());
        assertEquals(KS_B, firstValue(dataSource, query));

        // Both phases run in the framework's order, BEFORE_INVALIDATE then INVALIDATE, and
        // afterwards the context must hold an open session.
        context.invalidateContext(MONITOR, DBCInvalidatePhase.BEFORE_INVALIDATE);
        context.invalidateContext(MONITOR, DBCInvalidatePhase.INVALIDATE);
        assertFalse(context.getSession().isClosed());
        // The new session stays in the selected keyspace
        assertEquals(context.getSelectedKeyspace(), firstValue(dataSource, query));
    }
}
