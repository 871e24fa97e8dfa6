// Stand-in for the host platform's API: the condition and ordering set on one attribute.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

public class DBDAttributeConstraint {
    private final DBSAttributeBase attribute;
    private DBCLogicalOperator operator;
    private Object value;
    private int orderPosition;
    private boolean orderDescending;

    public DBDAttributeConstraint(DBSAttributeBase attribute) { this.attribute = attribute; }

    public DBSAttributeBase getAttribute() { return attribute; }
    public DBCLogicalOperator getOperator() { return operator; }
    public void setOperator(DBCLogicalOperator operator) { this.operator = operator; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
    public int getOrderPosition() { return orderPosition; }
    public void setOrderPosition(int orderPosition) { this.orderPosition = orderPosition; }
    public boolean isOrderDescending() { return orderDescending; }
    public void setOrderDescending(boolean orderDescending) { this.orderDescending = orderDescending; }
}
