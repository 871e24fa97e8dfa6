// Stand-in for the host platform's API: a large value (text or bytes) edited as content.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBDContent extends DBDValue {
    long getContentLength() throws DBCException;

    String getContentType();

    String getDisplayString(DBDDisplayFormat format);

    boolean updateContents(DBRProgressMonitor monitor, Object value) throws DBException;

    void resetContents();
}
