// Stand-in for the host platform's API: how unquoted identifiers are stored.
package org.jkiss.dbeaver.model;

public enum DBPIdentifierCase { UPPER, LOWER, MIXED }
