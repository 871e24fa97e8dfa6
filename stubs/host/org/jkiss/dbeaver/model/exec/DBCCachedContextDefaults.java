// Stand-in for the host platform's API: remembered default catalog and schema names.
package org.jkiss.dbeaver.model.exec;

public class DBCCachedContextDefaults {
    private final String catalogName;
    private final String schemaName;

    public DBCCachedContextDefaults(String catalogName, String schemaName) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
    }

    public String getCatalogName() { return catalogName; }

    public String getSchemaName() { return schemaName; }
}
