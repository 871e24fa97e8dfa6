/*
 * Connects to a YCQL cluster, lists its keyspaces and tables, and prints the rows of one CQL
 * statement. Command-line arguments fill a connection configuration, and a descriptor built on the
 * registry's "ycql" driver connects it and yields the YcqlDataSource. Info and keyspaces come
 * straight from that data source. The statement runs in a session opened on its default execution
 * context, and each cell is read and formatted through the value handler found for its column. The
 * disconnect sits in a finally block, so it runs even when listing or the query fails.
 */
package com.renritor.db.ycql.example;

import com.renritor.db.ycql.model.CasKeyspace;
import com.renritor.db.ycql.model.CasTable;
import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.YcqlDataSourceInfo;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceProviderRegistry;

/**
 * Does the host's part once: opens a YCQL connection through the registered provider, prints the
 * server and driver, the keyspaces with their tables and the rows of one CQL statement.
 * Arguments: host port user password keyspace "CQL statement".
 */
public class YcqlExample {

    public static void main(String[] args) throws Exception {
        // With fewer than six arguments it prints the usage and exits with status 2 before
        // anything connects; arguments after the sixth are ignored.
        if (args.length < 6) {
            System.err.println("Arguments: host port user password keyspace \"CQL statement\"");
            System.exit(2);
        }
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName(args[0]);
        configuration.setHostPort(args[1]);
        configuration.setUserName(args[2]);
        configuration.setUserPassword(args[3]);
        // The fifth argument, the keyspace, is passed in as the connection's database name.
        configuration.setDatabaseName(args[4]);
        // One no-op monitor is shared by the connect, table loading and session calls.
        VoidProgressMonitor monitor = new VoidProgressMonitor();
        DataSourceDescriptor container = new DataSourceDescriptor("example", DataSourceProviderRegistry.getInstance().getDriver("ycql"), configuration);
        // The cast assumes the "ycql" driver's provider gives a YcqlDataSource. A failed connect
        // throws here, before the try, so disconnect is not called.
        YcqlDataSource dataSource = (YcqlDataSource) container.connect(monitor);
        try {
            YcqlDataSourceInfo info = dataSource.getInfo();
            System.out.println("Product: " + info.getDatabaseProductName() + " " + info.getDatabaseProductVersion());
            System.out.println("Driver: " + info.getDriverName() + " " + info.getDriverVersion());
            for (CasKeyspace keyspace : dataSource.getKeyspaces()) {
                List<String> tables = new ArrayList<>();
                for (CasTable table : keyspace.getTables(monitor)) {
                    tables.add(table.getName());
                }
                System.out.println("Keyspace " + keyspace.getName() + ": " + String.join(", ", tables));
            }
            // The session and statement close in reverse order when the block ends, before the
            // finally's disconnect.
            try (DBCSession session = dataSource.getDefaultContext(monitor, false).openSession(monitor, DBCExecutionPurpose.USER, "Example");
                 DBCStatement statement = session.prepareStatement(args[5])) {
                statement.executeStatement();
                try (DBCResultSet resultSet = statement.openResultSet()) {
                    // Column metadata is read once, and the same list indexes every row.
                    List<? extends DBCAttributeMetaData> columns = resultSet.getMeta().getAttributes();
                    while (resultSet.nextRow()) {
                        List<String> values = new ArrayList<>();
                        for (int i = 0; i < columns.size(); i++) {
                            // The handler is looked up for each cell of each row, and the loop
                            // index i is both the column's list position and the fetch index.
                            DBDValueHandler handler = DBUtils.findValueHandler(dataSource, columns.get(i));
                            Object value = handler.fetchValueObject(session, resultSet, columns.get(i), i);
                            values.add(columns.get(i).getName() + "=" + handler.getValueDisplayString(columns.get(i), value, DBDDisplayFormat.UI));
                        }
                        System.out.println("Row: " + String.join(", ", values));
                    }
                }
            }
        } finally {
            // Runs whether the listing or the query succeeded or threw.
            container.disconnect();
        }
    }
}
