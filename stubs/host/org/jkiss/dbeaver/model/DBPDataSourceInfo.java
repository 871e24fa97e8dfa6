// Stand-in for the host platform's API: what a data source tells about its database and driver.
package org.jkiss.dbeaver.model;

import java.util.Collection;
import java.util.Map;
import org.osgi.framework.Version;

public interface DBPDataSourceInfo {
    String getDatabaseProductName();
    String getDatabaseProductVersion();
    Map<String, Object> getDatabaseProductDetails();
    Version getDatabaseVersion();
    String getDriverName();
    String getDriverVersion();
    String getSchemaTerm();
    String getProcedureTerm();
    String getCatalogTerm();
    boolean supportsTransactions();
    boolean supportsSavepoints();
    boolean supportsReferentialIntegrity();
    boolean supportsIndexes();
    boolean supportsStoredCode();
    Collection<DBPTransactionIsolation> getSupportedTransactionsIsolation();
    boolean supportsBatchUpdates();
    boolean supportsResultSetLimit();
    boolean supportsResultSetScroll();
    boolean isDynamicMetadata();
    boolean supportsMultipleResults();
}
