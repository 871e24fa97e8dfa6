// Stand-in for the host platform's API: the broad kind of a data type.
package org.jkiss.dbeaver.model;

public enum DBPDataKind { BOOLEAN, NUMERIC, STRING, DATETIME, BINARY, CONTENT, STRUCT, DOCUMENT, ARRAY, OBJECT, REFERENCE, ROWID, ANY, UNKNOWN }
