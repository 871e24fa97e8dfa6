// Stand-in for the host platform's API: text content held in a string.
package org.jkiss.dbeaver.model.impl.data;

import java.util.Objects;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class StringContent implements DBDContent {
    protected final DBCExecutionContext executionContext;
    private final String original;
    private String data;

    public StringContent(DBCExecutionContext executionContext, String data) {
        this.executionContext = executionContext;
        this.original = data;
        this.data = data;
    }

    @Override public String getRawValue() { return data; }
    @Override public boolean isNull() { return data == null; }
    @Override public boolean isModified() { return !Objects.equals(data, original); }
    @Override public void release() {} // a string holds no resources
    @Override public long getContentLength() { return data == null ? 0 : data.length(); }
    @Override public String getContentType() { return "text/plain"; }
    @Override public String getDisplayString(DBDDisplayFormat format) { return data; }
    @Override public void resetContents() { data = original; }

    @Override
    public boolean updateContents(DBRProgressMonitor monitor, Object value) {
        data = value == null ? null : value.toString();
        return true;
    }

    @Override public String toString() { return data; }
}
