/*
 * Holds shared constants for the YCQL driver: the default plain and SSL ports, a handler
 * identifier, an options category label, and the keys under which connection properties are
 * stored. Those properties cover query tracing, consistency level, contact points, timeouts,
 * socket options and truststore settings.
 */
package com.renritor.db.ycql;

public class YcqlConstants {


    public static final int DEFAULT_PORT = 9042;
    public static final int DEFAULT_SSL_PORT = 9142;
    public final static String CAT_OPTIONS = "Options";

    public static final String HANDLER_SSL = "ycql_ssl";

    /**
     * Most property keys are wrapped in @...@ markers, while the truststore keys and
     * PROP_TCP_ADDRESS_TRANSLATOR are bare names. Keep each string exactly as written, because a
     * value saved under a key is found again only by the identical text.
     */
    public static final String PROP_ENABLE_QUERY_TRACE = "@dbeaver-enable.query.trace@";
    public static final String PROP_DEFAULT_CL = "@dbeaver-default.consistency.level@";

    public static final String PROP_SSL_TRUSTSTORE = "ssl.trustStore";
    public static final String PROP_SSL_TRUSTSTORE_PASSWORD = "ssl.trustStorePassword";

    public static final String PROP_CONNECTION_POINTS = "@dbeaver-connection.points@";

    public static final String PROP_CONNECT_TIMEOUT = "@dbeaver-cas.timeout.connect@";
    public static final String PROP_READ_TIMEOUT = "@dbeaver-cas.timeout.read@";

    public static final String PROP_KEEP_ALIVE = "@dbeaver-cas.net.keepAlive@";
    public static final String PROP_REUSE_ADDRESS = "@dbeaver-cas.net.reuseAddr@";
    public static final String PROP_LOCAL_DATECENTER = "@dbeaver-cas.net.datacenter@";

    public static final String PROP_RECEIVE_BUFFER_SIZE = "@dbeaver-cas.net.receiveBufferSize@";
    public static final String PROP_SEND_BUFFER_SIZE = "@dbeaver-cas.net.sendBufferSize@";
    public static final String PROP_SO_LINGER = "@dbeaver-cas.net.soLinger@";
    public static final String PROP_TCP_NO_DELAY = "@dbeaver-cas.net.tcpNoDelay@";
    public static final String PROP_TCP_ADDRESS_TRANSLATOR = "cas.net.tcpAddressTranslator";

    public static final String TCP_OPTIONS_HELP_URL = "https://docs.datastax.com/en/developer/java-driver/3.1/manual/socket_options/";

}
