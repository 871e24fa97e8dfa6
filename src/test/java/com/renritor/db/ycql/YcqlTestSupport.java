/*
 * Builds connection settings for a local server with fixed credentials and a port taken from a
 * system property, and opens data sources through the registry's "ycql" driver. execute runs one
 * statement in a short-lived UTIL session on a data source's default context.
 */
package com.renritor.db.ycql;

import com.renritor.db.ycql.model.YcqlDataSource;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceProviderRegistry;

/**
 * Opens connections to the Cassandra replacement as the host does: through the provider that the
 * registry finds in plugin.xml.
 */
public class YcqlTestSupport {

    /**
     * One no-op monitor is shared by every call in the tests.
     */
    public static final VoidProgressMonitor MONITOR = new VoidProgressMonitor();
    /**
     * Set -Dcassandra.port to override the default 9042.
     */
    public static final String PORT = System.getProperty("cassandra.port", "9042");
    public static final String TRUSTSTORE = System.getProperty("cassandra.truststore", "stubs/cassandra/target/data/truststore.p12");

    public static DBPConnectionConfiguration configuration(String keyspace) {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName("127.0.0.1");
        configuration.setHostPort(PORT);
        configuration.setUserName("cassandra");
        configuration.setUserPassword("cassandra");
        // A null keyspace gives a connection with no default keyspace.
        configuration.setDatabaseName(keyspace);
        // Schema changes on the replacement are slower than the driver's default request timeout
        configuration.setProviderProperty(YcqlConstants.PROP_READ_TIMEOUT, "30000");
        return configuration;
    }

    public static YcqlDataSource open(DBPConnectionConfiguration configuration) throws DBException {
        DataSourceDescriptor container = new DataSourceDescriptor("test", DataSourceProviderRegistry.getInstance().getDriver("ycql"), configuration);
        // The descriptor named "test" wraps the registry's driver, and connect returns the data
        // source that the tests cast to YcqlDataSource.
        return (YcqlDataSource) container.connect(MONITOR);
    }

    public static void execute(YcqlDataSource dataSource, String cql) throws DBException {
        // The session and statement close after one execution, and a failure propagates as a
        // DBException.
        try (DBCSession session = dataSource.getDefaultContext(MONITOR, false).openSession(MONITOR, DBCExecutionPurpose.UTIL, "Test");
             DBCStatement statement = session.prepareStatement(cql)) {
            statement.executeStatement();
        }
    }
}
