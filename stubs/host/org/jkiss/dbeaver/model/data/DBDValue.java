// Stand-in for the host platform's API: a value object that wraps a database value.
package org.jkiss.dbeaver.model.data;

public interface DBDValue {
    Object getRawValue();

    boolean isNull();

    boolean isModified();

    void release();
}
