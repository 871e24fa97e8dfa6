/*
 * Shared base for the YCQL value handlers. Fetching reads the raw attribute value from the result
 * set and passes it to the subclass's getValueFromObject without copying or validation. Binding is
 * final here: values treated as null are written as CQL null on the prepared statement, and any
 * other value goes to the subclass's bindParameter. Because driver bound statements are immutable,
 * each setter's result is stored back through updateBoundStatement. The filter operators offered
 * depend only on the attribute's data kind.
 */
package com.renritor.db.ycql.data.handlers;

import com.renritor.db.ycql.exec.CasPreparedStatement;
import com.renritor.db.ycql.exec.CasSession;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.impl.data.BaseValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Base value handler
 */
public abstract class CasBaseValueHandler extends BaseValueHandler {

    private static final Log log = Log.getLog(CasBaseValueHandler.class);

    @Nullable
    @Override
    public Object fetchValueObject(DBCSession session, DBCResultSet resultSet, DBSTypedObject type, int index) throws DBCException {
        return getValueFromObject(session, type, resultSet.getAttributeValue(index), false, false);
    }

    @Override
    public final void bindValueObject(DBCSession session, DBCStatement statement, DBSTypedObject columnMetaData, int index, Object value) throws DBCException {
        // Every failure, including a failed cast of the session or statement, is rethrown as
        // DBCException with the cause attached.
        try {
            if (DBUtils.isNullValue(value)) {
                CasPreparedStatement casStatement = (CasPreparedStatement) statement;
                casStatement.updateBoundStatement(casStatement.getBoundStatement().setToNull(index));
            } else {
                bindParameter((CasSession) session, (CasPreparedStatement) statement, columnMetaData, index, value);
            }
        } catch (Exception e) {
            throw new DBCException("Error binding statement parameter", e);
        }
    }

    /**
     * Called only for values DBUtils.isNullValue does not treat as null; implementations must
     * store the new statement via updateBoundStatement or the binding does not take effect.
     */
    protected abstract void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException;

    @Override
    public DBCLogicalOperator[] getSupportedOperators(DBSTypedObject attribute) {
        List<DBCLogicalOperator> operators = new ArrayList<>();
        var dataKind = attribute.getDataKind();
        // Example: a STRING column gets EQUALS, GREATER, LESS and IN, an ARRAY column gets
        // CONTAINS and CONTAINS_KEY, and any other kind, such as BOOLEAN, gets an empty array.
        if (dataKind == DBPDataKind.NUMERIC || dataKind == DBPDataKind.DATETIME || dataKind == DBPDataKind.STRING || dataKind == DBPDataKind.ROWID) {
            operators.addAll(
                List.of(DBCLogicalOperator.EQUALS, DBCLogicalOperator.GREATER, DBCLogicalOperator.LESS, DBCLogicalOperator.IN)
            );
        }
        if (dataKind == DBPDataKind.ARRAY) {
            operators.addAll(
                List.of(DBCLogicalOperator.CONTAINS, DBCLogicalOperator.CONTAINS_KEY)
            );
        }
        return operators.toArray(new DBCLogicalOperator[0]);
    }
}
