// Stand-in for the host platform's API: base of collection values.
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.data.DBDCollection;

public abstract class AbstractDatabaseList implements DBDCollection {}
