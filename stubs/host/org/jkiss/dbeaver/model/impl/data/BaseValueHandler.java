// Stand-in for the host platform's API: base of value handlers with the default display and operators.
package org.jkiss.dbeaver.model.impl.data;

import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public abstract class BaseValueHandler implements DBDValueHandler {
    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        if (value == null || value instanceof DBDValue v && v.isNull()) return "[NULL]";
        return String.valueOf(value);
    }

    @Override
    public DBCLogicalOperator[] getSupportedOperators(DBSTypedObject attribute) {
        return new DBCLogicalOperator[] {DBCLogicalOperator.EQUALS, DBCLogicalOperator.NOT_EQUALS,
            DBCLogicalOperator.GREATER, DBCLogicalOperator.LESS, DBCLogicalOperator.IN};
    }
}
