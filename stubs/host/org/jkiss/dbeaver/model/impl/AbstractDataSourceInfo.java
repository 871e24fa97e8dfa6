// Stand-in for the host platform's API: base of data source info (the plug-in answers every member).
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.DBPDataSourceInfo;

public abstract class AbstractDataSourceInfo implements DBPDataSourceInfo {}
