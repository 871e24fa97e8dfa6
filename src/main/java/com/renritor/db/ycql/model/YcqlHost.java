/*
 * Presents one cluster node from the driver's Node metadata as a navigator object, with properties
 * shown in the sequence set by their order attributes. Its parent is the data source's container
 * rather than the data source itself. Each value is read from the Node on each call.
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.Version;
import com.datastax.oss.driver.api.core.metadata.Node;

import java.net.InetSocketAddress;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class YcqlHost implements DBSObject {

    private final YcqlDataSource dataSource;
    private final Node metadata;

    public YcqlHost(YcqlDataSource dataSource, Node metadata) {
        this.dataSource = dataSource;
        this.metadata = metadata;
    }

    @Property(viewable = true, order = 1)
    public String getName() {
        // Named by host ID rather than address, so the address appears only through getHostName.
        return metadata.getHostId().toString();
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource.getContainer();
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Property(viewable = true, order = 2)
    public String getHostName(DBRProgressMonitor monitor) {
        // A node without a broadcast address yields null; otherwise getHostName on the socket
        // address may do a reverse lookup to find a name.
        InetSocketAddress inetSocketAddress = metadata.getBroadcastAddress().orElse(null);
        if (inetSocketAddress == null) {
            return null;
        }
        return inetSocketAddress.getHostName();
    }

    @Property(viewable = true, order = 3)
    public String getDatacenter() {
        return metadata.getDatacenter();
    }

    @Property(viewable = true, order = 4)
    public String getRack() {
        return metadata.getRack();
    }

    @Property(viewable = true, order = 5)
    public String getCassandraVersion() {
        Version version = metadata.getCassandraVersion();
        // An unknown version is shown as ?, the same placeholder the product version string uses.
        return version == null ? "?" : version.toString();
    }
}
