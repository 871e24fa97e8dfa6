// Stand-in for the host platform's API: marker of model objects.
package org.jkiss.dbeaver.model;

public interface DBPObject {}
