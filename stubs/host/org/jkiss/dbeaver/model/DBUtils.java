// Stand-in for the host platform's API: model helpers (value handlers, identifier quoting, name lookup).
package org.jkiss.dbeaver.model;

import java.util.Collection;
import java.util.StringJoiner;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.jkiss.dbeaver.registry.DataSourceProviderRegistry;

public final class DBUtils {
    private static final Log log = Log.getLog(DBUtils.class);

    private DBUtils() {}

    public static DBDValueHandler findValueHandler(DBPDataSource dataSource, DBSTypedObject type) {
        DataSourceProviderRegistry registry = DataSourceProviderRegistry.getInstance();
        for (DBDValueHandlerProvider provider : registry.getValueHandlerProviders()) {
            DBDValueHandler handler = provider.getValueHandler(dataSource, registry.getFormatSettings(), type);
            if (handler != null) return handler;
        }
        return null;
    }

    public static boolean isNullValue(Object value) { return value == null || value instanceof DBDValue v && v.isNull(); }

    public static String getQuotedIdentifier(DBSObject object) { return getQuotedIdentifier(object.getDataSource(), object.getName()); }

    public static String getQuotedIdentifier(DBPDataSource dataSource, String name) {
        SQLDialect dialect = dataSource.getSQLDialect();
        // This stub decides on quoting only by the characters and their case, while the host also
        // quotes the dialect's reserved words.
        boolean quote = name.isEmpty() || !dialect.validIdentifierStart(name.charAt(0));
        for (int i = 0; i < name.length() && !quote; i++) {
            char c = name.charAt(i);
            quote = !dialect.validIdentifierPart(c, false)
                || dialect.storesUnquotedCase() == DBPIdentifierCase.LOWER && Character.isUpperCase(c)
                || dialect.storesUnquotedCase() == DBPIdentifierCase.UPPER && Character.isLowerCase(c);
        }
        if (!quote) return name;
        String q = dialect.getIdentifierQuoteString();
        return q + name.replace(q, q + q) + q;
    }

    public static String getFullQualifiedName(DBPDataSource dataSource, DBPNamedObject... path) {
        StringJoiner name = new StringJoiner(".");
        for (DBPNamedObject object : path) name.add(getQuotedIdentifier(dataSource, object.getName()));
        return name.toString();
    }

    public static String getObjectFullName(DBSObject object, DBPEvaluationContext context) {
        return object instanceof DBPQualifiedObject q ? q.getFullyQualifiedName(context) : getQuotedIdentifier(object);
    }

    public static <T extends DBPNamedObject> T findObject(Collection<T> objects, String name) {
        if (objects == null) return null;
        for (T object : objects) {
            if (object.getName().equals(name)) return object;
        }
        for (T object : objects) {
            if (object.getName().equalsIgnoreCase(name)) return object;
        }
        return null;
    }

    // The host's UI would react to the new default object; nothing listens in the stand-in.
    public static void fireObjectSelectionChange(DBSObject oldObject, DBSObject newObject, DBCExecutionContext context) {
        log.debug("selection changed: " + (oldObject == null ? null : oldObject.getName()) + " -> " + (newObject == null ? null : newObject.getName()));
    }
}
