// Stand-in for the host platform's API: an object with a fully qualified name.
package org.jkiss.dbeaver.model;

public interface DBPQualifiedObject extends DBPObject {
    String getFullyQualifiedName(DBPEvaluationContext context);
}
