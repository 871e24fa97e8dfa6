// Stand-in for the host platform's API: loads the plug-ins' plugin.xml from the class path.
package org.jkiss.dbeaver.registry;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.jkiss.dbeaver.model.connection.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.impl.data.formatters.DataFormatterProfile;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds its driver, dialect and value-handler tables once, in the constructor, from every
 * plugin.xml on the class path, reading only the root's direct child elements by tag name and
 * ignoring other tags; DBeaver instead takes these contributions from the Eclipse extension
 * registry. Here, any unreadable file or class that cannot be loaded makes construction throw
 * IllegalStateException.
 */
public final class DataSourceProviderRegistry {
    private record Driver(String getId, String getName, DBPDataSourceProvider getDataSourceProvider) implements DBPDriver {}

    private static DataSourceProviderRegistry instance;

    private final Map<String, DBPDriver> drivers = new HashMap<>();
    private final Map<String, SQLDialect> dialects = new HashMap<>();
    private final List<DBDValueHandlerProvider> valueHandlerProviders = new ArrayList<>();
    private final Map<String, String> managerClasses = new HashMap<>();
    private final Map<String, Object> managers = new HashMap<>();
    private final DBDFormatSettings formatSettings = new DataFormatterProfile();

    public static synchronized DataSourceProviderRegistry getInstance() {
        if (instance == null) instance = new DataSourceProviderRegistry();
        return instance;
    }

    private DataSourceProviderRegistry() {
        try {
            for (URL url : Collections.list(getClass().getClassLoader().getResources("plugin.xml"))) {
                Element root;
                try (InputStream in = url.openStream()) {
                    root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                }
                for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node instanceof Element e) load(e);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can't load plugin.xml: " + e.getMessage(), e);
        }
    }

    private void load(Element e) throws ReflectiveOperationException {
        String className = e.getAttribute("class");
        switch (e.getTagName()) {
            case "datasource" -> {
                String id = e.getAttribute("id");
                drivers.put(id, new Driver(id, e.getAttribute("label"), (DBPDataSourceProvider) create(className)));
                if (e.hasAttribute("dialect")) {
                    Class<?> dialectClass = Class.forName(e.getAttribute("dialect"));
                    Object dialect;
                    try {
                        dialect = dialectClass.getField("INSTANCE").get(null);
                    } catch (NoSuchFieldException noField) {
                        dialect = dialectClass.getConstructor().newInstance();
                    }
                    dialects.put(id, (SQLDialect) dialect);
                }
            }
            case "valueHandlerProvider" -> valueHandlerProviders.add((DBDValueHandlerProvider) create(className));
            case "objectManager" -> managerClasses.put(e.getAttribute("objectType"), className);
            default -> { }
        }
    }

    private static Object create(String className) throws ReflectiveOperationException {
        return Class.forName(className).getConstructor().newInstance();
    }

    public DBPDataSourceProvider getDataSourceProvider(String id) {
        DBPDriver driver = drivers.get(id);
        return driver == null ? null : driver.getDataSourceProvider();
    }

    public DBPDriver getDriver(String id) { return drivers.get(id); }

    public SQLDialect getDialect(String id) { return dialects.get(id); }

    public List<DBDValueHandlerProvider> getValueHandlerProviders() { return valueHandlerProviders; }

    public DBDFormatSettings getFormatSettings() { return formatSettings; }

    public synchronized <T> T getObjectManager(Class<?> objectType, Class<T> managerType) {
        String className = managerClasses.get(objectType.getName());
        if (className == null) return null;
        Object manager = managers.get(className);
        if (manager == null) {
            try {
                manager = create(className);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can't create object manager " + className, e);
            }
            managers.put(className, manager);
        }
        return managerType.isInstance(manager) ? managerType.cast(manager) : null;
    }
}
