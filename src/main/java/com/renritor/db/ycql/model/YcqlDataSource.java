/*
 * Owns the connection to a YCQL cluster and the objects read through it. The constructor fills the
 * primitive type maps from the driver's type constants, then creates and connects the main
 * execution context. configureCluster turns the connection configuration into a driver session,
 * which getCQLSession hands out. Keyspaces, hosts and server info come from the main context's
 * session metadata, and keyspaces are cached on first use. Extra execution contexts register in a
 * locked list so that close can end them all.
 */
package com.renritor.db.ycql.model;

import com.datastax.oss.driver.api.core.ConsistencyLevel;
import com.datastax.oss.driver.api.core.CqlIdentifier;
import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.CqlSessionBuilder;
import com.datastax.oss.driver.api.core.DefaultConsistencyLevel;
import com.datastax.oss.driver.api.core.config.DefaultDriverOption;
import com.datastax.oss.driver.api.core.config.DriverConfigLoader;
import com.datastax.oss.driver.api.core.config.ProgrammaticDriverConfigLoaderBuilder;
import com.datastax.oss.driver.api.core.metadata.Node;
import com.datastax.oss.driver.api.core.metadata.schema.KeyspaceMetadata;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.DataTypes;
import com.datastax.oss.driver.api.core.type.TupleType;
import com.datastax.oss.driver.internal.core.type.PrimitiveType;
import com.renritor.db.ycql.YcqlConstants;
import com.renritor.db.ycql.YcqlUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.BasicObjectCache;
import org.jkiss.utils.CommonUtils;

/**
 * YCQL connection: builds the driver session from the connection settings and serves the
 * keyspaces, data types and hosts read from the session's schema metadata.
 */
public class YcqlDataSource implements DBPDataSource, DBSObject {

    private static final Log log = Log.getLog(YcqlDataSource.class);

    private final DBPDataSourceContainer container;
    /**
     * Primitive types by CQL name, filled in the constructor and only read afterwards.
     */
    private final Map<String, YcqlDataType> localTypesByName = new HashMap<>();
    /**
     * Types by protocol code: the constructor seeds the primitive ones, and getLocalDataType(int)
     * adds any other code on first request, under the object's lock.
     */
    private final Map<Integer, YcqlDataType> localTypesByCode = new HashMap<>();
    /**
     * One wrapper per distinct tuple type, keyed by the driver's TupleType equality.
     */
    private final Map<TupleType, YcqlTupleType> tupleTypes = new HashMap<>();
    private final BasicObjectCache<YcqlDataSource, CasKeyspace> keyspaceCache = new BasicObjectCache<>();
    /**
     * Contexts registered through addExecutionContext; guarded by synchronizing on the list
     * itself.
     */
    private final List<YcqlExecutionContext> contexts = new ArrayList<>();
    private final YcqlExecutionContext executionContext;
    /**
     * The session last built by configureCluster; null until it first succeeds.
     */
    private CqlSession cqlSession;

    public YcqlDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        this.container = container;
        // Only fields that hold a PrimitiveType become local types; other DataTypes fields are
        // skipped.
        for (Field field : DataTypes.class.getFields()) {
            try {
                // Read with a null target, which works for static fields.
                Object driverType = field.get(null);
                if (driverType instanceof PrimitiveType) {
                    YcqlDataType type = new YcqlDataType(this, (DataType) driverType);
                    localTypesByName.put(type.getTypeName(), type);
                    // By name the last field wins; by code the first one kept stays. Since
                    // getFields has no set order, which of two types sharing a code is kept is not
                    // fixed.
                    localTypesByCode.putIfAbsent(type.getTypeID(), type);
                }
            } catch (IllegalAccessException e) {
                log.debug("Can't read driver type " + field.getName());
            }
        }
        // The main context gets the configured database name; it is created and connected only
        // after the type maps are filled.
        this.executionContext = new YcqlExecutionContext(this, "Main", container.getActualConnectionConfiguration().getDatabaseName());
        this.executionContext.connect(monitor);
    }

    /**
     * Builds a new driver session from the actual connection configuration; getCQLSession then
     * returns it.
     */
    public void configureCluster(DBRProgressMonitor monitor) throws DBException {
        DBPConnectionConfiguration connectionInfo = container.getActualConnectionConfiguration();
        DBWHandlerConfiguration sslConfig = connectionInfo.getHandler(YcqlConstants.HANDLER_SSL);
        boolean ssl = sslConfig != null && sslConfig.isEnabled();
        try {
            // An empty port falls back to the SSL or plain default; otherwise the trimmed text is
            // parsed, so " 9042 " gives 9042, and a non-number ends in a DBException from the
            // catch below.
            int port = CommonUtils.isEmpty(connectionInfo.getHostPort()) ?
                (ssl ? YcqlConstants.DEFAULT_SSL_PORT : YcqlConstants.DEFAULT_PORT) : Integer.parseInt(connectionInfo.getHostPort().trim());
            CqlSessionBuilder builder = CqlSession.builder()
                .addContactPoint(new InetSocketAddress(connectionInfo.getHostName(), port));
            // Extra contact points come from a comma-separated property; e.g. "hostA:9043, hostB"
            // adds hostA on 9043 and hostB on the main port, and empty items such as one after a
            // trailing comma are skipped.
            for (String point : CommonUtils.notEmpty(connectionInfo.getProviderProperty(YcqlConstants.PROP_CONNECTION_POINTS)).split(",")) {
                point = point.trim();
                if (!point.isEmpty()) {
                    // The last colon splits host from port, so everything after it must be a
                    // number.
                    int divPos = point.lastIndexOf(':');
                    builder.addContactPoint(divPos < 0 ? new InetSocketAddress(point, port) :
                        new InetSocketAddress(point.substring(0, divPos), Integer.parseInt(point.substring(divPos + 1))));
                }
            }
            if (!CommonUtils.isEmpty(connectionInfo.getUserName())) {
                // Credentials are sent only with a user name; a missing password becomes an empty
                // string.
                builder.withAuthCredentials(connectionInfo.getUserName(), CommonUtils.notEmpty(connectionInfo.getUserPassword()));
            }
            // The main context's selected keyspace: the database name at first, then the one set by USE
            if (!CommonUtils.isEmpty(executionContext.getSelectedKeyspace())) {
                // fromInternal takes the name as stored, with no quoting rules applied.
                builder.withKeyspace(CqlIdentifier.fromInternal(executionContext.getSelectedKeyspace()));
            }
            if (ssl) {
                builder.withSslContext(makeSslContext(sslConfig));
            }
            // Schema metadata of every keyspace, system ones too
            ProgrammaticDriverConfigLoaderBuilder config = DriverConfigLoader.programmaticBuilder()
                .withStringList(DefaultDriverOption.METADATA_SCHEMA_REFRESHED_KEYSPACES, List.of());
            String dataCenter = connectionInfo.getProviderProperty(YcqlConstants.PROP_LOCAL_DATECENTER);
            if (!CommonUtils.isEmpty(dataCenter)) {
                // Set only when given; otherwise the driver's own configuration decides.
                config.withString(DefaultDriverOption.LOAD_BALANCING_LOCAL_DATACENTER, dataCenter);
            }
            String connectTimeout = connectionInfo.getProviderProperty(YcqlConstants.PROP_CONNECT_TIMEOUT);
            if (!CommonUtils.isEmpty(connectTimeout)) {
                // Timeouts are given in milliseconds, e.g. 1500 becomes a 1.5-second connect
                // timeout.
                config.withDuration(DefaultDriverOption.CONNECTION_CONNECT_TIMEOUT, Duration.ofMillis(Long.parseLong(connectTimeout)));
            }
            String readTimeout = connectionInfo.getProviderProperty(YcqlConstants.PROP_READ_TIMEOUT);
            if (!CommonUtils.isEmpty(readTimeout)) {
                // The read timeout maps to the driver's per-request timeout.
                config.withDuration(DefaultDriverOption.REQUEST_TIMEOUT, Duration.ofMillis(Long.parseLong(readTimeout)));
            }
            setBoolean(config, connectionInfo, YcqlConstants.PROP_KEEP_ALIVE, DefaultDriverOption.SOCKET_KEEP_ALIVE);
            setBoolean(config, connectionInfo, YcqlConstants.PROP_REUSE_ADDRESS, DefaultDriverOption.SOCKET_REUSE_ADDRESS);
            setBoolean(config, connectionInfo, YcqlConstants.PROP_TCP_NO_DELAY, DefaultDriverOption.SOCKET_TCP_NODELAY);
            setInt(config, connectionInfo, YcqlConstants.PROP_RECEIVE_BUFFER_SIZE, DefaultDriverOption.SOCKET_RECEIVE_BUFFER_SIZE);
            setInt(config, connectionInfo, YcqlConstants.PROP_SEND_BUFFER_SIZE, DefaultDriverOption.SOCKET_SEND_BUFFER_SIZE);
            setInt(config, connectionInfo, YcqlConstants.PROP_SO_LINGER, DefaultDriverOption.SOCKET_LINGER_INTERVAL);
            String addressTranslator = connectionInfo.getProviderProperty(YcqlConstants.PROP_TCP_ADDRESS_TRANSLATOR);
            if (!CommonUtils.isEmpty(addressTranslator)) {
                // The value is a class name that the driver loads itself.
                config.withString(DefaultDriverOption.ADDRESS_TRANSLATOR_CLASS, addressTranslator);
            }
            monitor.subTask("Connect to " + connectionInfo.getHostName() + ":" + port);
            // The session is built last, with the config loader. build() blocks until the session
            // has connected, and cqlSession changes only when it succeeds.
            cqlSession = builder.withConfigLoader(config.build()).build();
        } catch (Exception e) {
            // Every failure, from a bad number to a refused connection, reaches the caller as a
            // DBException with the same message.
            throw new DBException(e.getMessage(), e);
        }
    }

    private static void setBoolean(ProgrammaticDriverConfigLoaderBuilder config, DBPConnectionConfiguration connectionInfo, String property, DefaultDriverOption option) {
        String value = connectionInfo.getProviderProperty(property);
        // An empty value leaves the driver default in place; otherwise the text goes through
        // CommonUtils.toBoolean.
        if (!CommonUtils.isEmpty(value)) {
            config.withBoolean(option, CommonUtils.toBoolean(value));
        }
    }

    private static void setInt(ProgrammaticDriverConfigLoaderBuilder config, DBPConnectionConfiguration connectionInfo, String property, DefaultDriverOption option) {
        String value = connectionInfo.getProviderProperty(property);
        if (!CommonUtils.isEmpty(value)) {
            // Trimmed before parsing; a non-number throws NumberFormatException, which
            // configureCluster turns into a DBException.
            config.withInt(option, Integer.parseInt(value.trim()));
        }
    }

    private static SSLContext makeSslContext(DBWHandlerConfiguration sslConfig) throws Exception {
        String trustStorePath = sslConfig.getStringProperty(YcqlConstants.PROP_SSL_TRUSTSTORE);
        if (CommonUtils.isEmpty(trustStorePath)) {
            // Without a trust store path, the JVM's default SSL context is used.
            return SSLContext.getDefault();
        }
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(trustStorePath)) {
            // The store uses the JVM's default keystore type and is read from the file path; a
            // missing password opens it with an empty one.
            trustStore.load(in, CommonUtils.notEmpty(sslConfig.getStringProperty(YcqlConstants.PROP_SSL_TRUSTSTORE_PASSWORD)).toCharArray());
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trustStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered; server certificates are
        // checked against the loaded store alone.
        sslContext.init(null, trustManagers.getTrustManagers(), null);
        return sslContext;
    }

    public CqlSession getCQLSession() {
        return cqlSession;
    }

    @NotNull
    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    @Override
    public SQLDialect getSQLDialect() {
        return YcqlCQLDialect.INSTANCE;
    }

    @Override
    public YcqlDataSourceInfo getInfo() {
        // A new info object on each call, built from the main context's session metadata at that
        // time.
        return new YcqlDataSourceInfo(executionContext.getSession().getMetadata());
    }

    @Override
    public DBCExecutionContext getDefaultContext(DBRProgressMonitor monitor, boolean meta) {
        // The main context serves every request, whether for metadata or not.
        return executionContext;
    }

    public void addExecutionContext(YcqlExecutionContext context) {
        synchronized (contexts) {
            contexts.add(context);
        }
    }

    public void removeExecutionContext(YcqlExecutionContext context) {
        synchronized (contexts) {
            contexts.remove(context);
        }
    }

    /**
     * The driver's own default consistency level.
     */
    public ConsistencyLevel getDefaultConsistencyLevel() {
        return DefaultConsistencyLevel.LOCAL_ONE;
    }

    public BasicObjectCache<YcqlDataSource, CasKeyspace> getKeyspaceCache() {
        return keyspaceCache;
    }

    /**
     * Read from the main session's schema metadata on first use.
     */
    public Collection<CasKeyspace> getKeyspaces() {
        // Filled once; later calls return the cached keyspaces even if the schema has changed
        // since.
        if (!keyspaceCache.isFullyCached()) {
            List<CasKeyspace> keyspaces = new ArrayList<>();
            for (KeyspaceMetadata metadata : executionContext.getSession().getMetadata().getKeyspaces().values()) {
                keyspaces.add(new CasKeyspace(this, metadata));
            }
            keyspaceCache.setCache(keyspaces);
        }
        return keyspaceCache.getCachedObjects();
    }

    public CasKeyspace getKeyspace(String name) {
        // Called to fill the cache first; the lookup then returns null for an unknown name.
        getKeyspaces();
        return keyspaceCache.getCachedObject(name);
    }

    public String getDefaultKeyspaceName() {
        return executionContext.getSelectedKeyspace();
    }

    public YcqlDataType getLocalDataType(String typeName) {
        return localTypesByName.get(typeName);
    }

    /**
     * Synchronized because computeIfAbsent changes the shared map; a code not seen in the
     * constructor gets a new wrapper once, and the same one on every later call.
     */
    public synchronized YcqlDataType getLocalDataType(int typeID) {
        // Collections, UDTs and tuples have no primitive type: they get the type of their code alone
        return localTypesByCode.computeIfAbsent(typeID, code -> new YcqlDataType(this, new PrimitiveType(code)));
    }

    /**
     * Equal tuple types share one wrapper, so each distinct tuple type is wrapped once.
     */
    public synchronized YcqlTupleType getCachedTupleType(TupleType tupleType) {
        return tupleTypes.computeIfAbsent(tupleType, type -> new YcqlTupleType(this, type));
    }

    public DBPDataKind resolveDataKind(String typeName, int typeID) {
        // The kind comes from the type code alone.
        return YcqlUtils.getDataKind(new PrimitiveType(typeID));
    }

    public List<YcqlHost> getHosts() {
        List<YcqlHost> hosts = new ArrayList<>();
        // Built anew on each call from the nodes currently in the main session's metadata.
        for (Node node : executionContext.getSession().getMetadata().getNodes().values()) {
            hosts.add(new YcqlHost(this, node));
        }
        return hosts;
    }

    @Override
    public void close() {
        List<YcqlExecutionContext> allContexts;
        synchronized (contexts) {
            // The list is copied under the lock and the contexts are closed outside it, so the
            // lock is not held during close and the list may change meanwhile.
            allContexts = new ArrayList<>(contexts);
        }
        for (YcqlExecutionContext context : allContexts) {
            context.close();
        }
    }

    @Override
    public String getName() {
        return container.getName();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return container;
    }

    @Override
    public DBPDataSource getDataSource() {
        return this;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
