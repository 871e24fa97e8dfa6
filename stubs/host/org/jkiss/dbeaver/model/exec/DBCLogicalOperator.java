// Stand-in for the host platform's API: filter operators, with their CQL text.
package org.jkiss.dbeaver.model.exec;

public enum DBCLogicalOperator {
    EQUALS("="), NOT_EQUALS("<>"), GREATER(">"), LESS("<"), IN("IN"), CONTAINS("CONTAINS"), CONTAINS_KEY("CONTAINS KEY");

    private final String stringValue;

    DBCLogicalOperator(String stringValue) { this.stringValue = stringValue; }

    public String getStringValue() { return stringValue; }
}
