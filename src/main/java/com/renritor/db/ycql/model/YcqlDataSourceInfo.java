/*
 * Reports product, version and capability information for a YCQL connection. Product version and
 * product details are computed on each call from the driver's cluster Metadata given at
 * construction. Database version, driver name and driver version come from the OSGi bundle named
 * DRIVER_BUNDLE_NAME, looked up on each call. The capability flags are fixed values: no
 * transactions, savepoints, batch updates, result limits, scrolling or stored code, with indexes
 * supported and keyspaces as the catalog term.
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.Version;
import com.datastax.oss.driver.api.core.metadata.Metadata;
import com.datastax.oss.driver.api.core.metadata.Node;
import com.datastax.oss.driver.api.core.metadata.TokenMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.core.runtime.Platform;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPTransactionIsolation;
import org.jkiss.dbeaver.model.impl.AbstractDataSourceInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * YCQL data source info
 */
public class YcqlDataSourceInfo extends AbstractDataSourceInfo
{
    private static final Log log = Log.getLog(YcqlDataSourceInfo.class);

    /**
     * Symbolic name passed to Platform.getBundle; if no such bundle is installed, every method
     * that reads the bundle throws IllegalStateException.
     */
    public static final String DRIVER_BUNDLE_NAME = "org.jkiss.bundle.cassandra-yugabyte";

    private final Metadata metadata;


    public YcqlDataSourceInfo(Metadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public String getDatabaseProductName() {
        return "YCQL";
    }

    @Override
    public String getDatabaseProductVersion() {
        // Joins the distinct node versions with commas in the order the node map yields them, and
        // a node with no version counts as ?. For example, nodes at 2.0, 2.0 and unknown give
        // 2.0,?; an empty node map gives an empty string.
        StringBuilder version = new StringBuilder();
        Set<String> visitedVersions = new HashSet<>();
        for (Map.Entry<UUID, Node> host : metadata.getNodes().entrySet()) {
            Version cassandraVersion = host.getValue().getCassandraVersion();
            String hostVersion = cassandraVersion == null ? "?" : cassandraVersion.toString();
            if (visitedVersions.contains(hostVersion)) {
                // Skip as already displayed
                continue;
            }
            visitedVersions.add(hostVersion);

            // The comma goes before every entry except the first, so no trailing separator is
            // left.
            if (version.length() > 0) {
                version.append(",");
            }
            version.append(hostVersion);
        }
        return version.toString();
    }

    @Override
    public Map<String, Object> getDatabaseProductDetails() {
        Map<String, Object> details = new LinkedHashMap<>();
        // Details keep insertion order, so Cluster, Partitioner and Hosts appear in that order,
        // with one map per node in Hosts.
        List<Map<String, Object>> hosts = new ArrayList<>();
        // Set to null when the metadata has no cluster name or no token map.
        details.put("Cluster", metadata.getClusterName().orElse(null));
        details.put("Partitioner", metadata.getTokenMap().map(TokenMap::getPartitionerName).orElse(null));
        // The list is put into the map before it is filled; it is the same list object, so the
        // host entries added below appear in the returned details.
        details.put("Hosts", hosts);
        for (Map.Entry<UUID, Node> host : metadata.getNodes().entrySet()) {
            Map<String, Object> hostInfo = new LinkedHashMap<>();
            hosts.add(hostInfo);

            // Values are stored as the driver returns them, for example the broadcast address as
            // an Optional and a version that may be null.
            hostInfo.put("ID", host.getValue().getHostId());
            hostInfo.put("Address", host.getValue().getBroadcastAddress());
            hostInfo.put("YCQL Version", host.getValue().getCassandraVersion());
            hostInfo.put("Schema Version", host.getValue().getSchemaVersion());
            hostInfo.put("Datacenter", host.getValue().getDatacenter());
            hostInfo.put("Rack", host.getValue().getRack());
        }
        return details;
    }

    private Bundle getDriverBundle() {
        Bundle bundle = Platform.getBundle(DRIVER_BUNDLE_NAME);
        if (bundle == null) {
            throw new IllegalStateException("YCQL driver bundle '" + DRIVER_BUNDLE_NAME + "' not found");
        }
        return bundle;
    }

    @Override
    public org.osgi.framework.Version getDatabaseVersion() {
        // The database version is the driver bundle's version, not a version reported by the
        // server.
        return getDriverBundle().getVersion();
    }

    @Override
    public String getDriverName() {
        return getDriverBundle().getHeaders().get(Constants.BUNDLE_NAME);
    }

    @Override
    public String getDriverVersion() {
        return getDriverBundle().getVersion().toString();
    }

    @Override
    public String getSchemaTerm() {
        // No schema level exists here; keyspaces serve as catalogs.
        return null;
    }

    @Override
    public String getProcedureTerm() {
        return null;
    }

    @Override
    public String getCatalogTerm() {
        return "Keyspace";
    }

    @Override
    public boolean supportsTransactions() {
        return false;
    }

    @Override
    public boolean supportsSavepoints() {
        return false;
    }

    @Override
    public boolean supportsReferentialIntegrity() {
        return false;
    }

    @Override
    public boolean supportsIndexes() {
        return true;
    }

    @Override
    public boolean supportsStoredCode() {
        return false;
    }

    @Override
    public Collection<DBPTransactionIsolation> getSupportedTransactionsIsolation() {
        return null;
    }

    @Override
    public boolean supportsBatchUpdates() {
        return false;
    }

    @Override
    public boolean supportsResultSetLimit() {
        return false;
    }

    @Override
    public boolean supportsResultSetScroll() {
        return false;
    }

    @Override
    public boolean isDynamicMetadata() {
        return false;
    }

    @Override
    public boolean supportsMultipleResults() {
        return false;
    }

}
