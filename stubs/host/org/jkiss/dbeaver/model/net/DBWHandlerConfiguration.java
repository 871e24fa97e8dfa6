// Stand-in for the host platform's API: the settings of one network handler (SSL, proxy...).
package org.jkiss.dbeaver.model.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBWHandlerConfiguration {
    private final String id;
    private boolean enabled;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public DBWHandlerConfiguration(String id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }

    public String getId() { return id; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public Map<String, Object> getProperties() { return properties; }
    public void setProperty(String name, Object value) { properties.put(name, value); }

    public String getStringProperty(String name) {
        Object value = properties.get(name);
        return value == null ? null : value.toString();
    }
}
