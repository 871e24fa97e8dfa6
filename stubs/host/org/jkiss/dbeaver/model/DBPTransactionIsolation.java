// Stand-in for the host platform's API: a transaction isolation level.
package org.jkiss.dbeaver.model;

public interface DBPTransactionIsolation {}
