// Stand-in for the host platform's API: where a name is used.
package org.jkiss.dbeaver.model;

public enum DBPEvaluationContext { UI, DDL, DML }
