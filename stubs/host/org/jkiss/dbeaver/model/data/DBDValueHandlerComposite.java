// Stand-in for the host platform's API: a value handler of composite values.
package org.jkiss.dbeaver.model.data;

public interface DBDValueHandlerComposite extends DBDValueHandler {}
