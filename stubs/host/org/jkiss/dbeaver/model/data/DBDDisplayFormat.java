// Stand-in for the host platform's API: for what a value is formatted.
package org.jkiss.dbeaver.model.data;

public enum DBDDisplayFormat { UI, EDIT, NATIVE }
