// Stand-in for the host platform's API: an object with a name.
package org.jkiss.dbeaver.model;

public interface DBPNamedObject extends DBPObject {
    String getName();
}
