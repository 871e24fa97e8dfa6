/*
 * Handles set columns, whose values are YcqlSetValue wrappers. getValueFromObject turns null into
 * an empty, NULL-valued wrapper, passes wrappers through or copies them, and rejects every other
 * class. bindParameter runs the value through that conversion, then writes the resulting Java set
 * into the statement's bound statement with setSet and stores the new bound statement.
 */
package com.renritor.db.ycql.data.handlers;

import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.DataTypes;
import com.datastax.oss.driver.api.core.type.SetType;
import com.renritor.db.ycql.data.YcqlSetValue;
import com.renritor.db.ycql.exec.CasPreparedStatement;
import com.renritor.db.ycql.exec.CasSession;
import com.renritor.db.ycql.model.CasTableColumn;
import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.YcqlExecutionContext;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * SetValueHandler
 */
public class CasSetValueHandler extends CasComplexValueHandler {

    /**
     * Shared instance; the handler keeps no per-instance state.
     */
    public static final CasSetValueHandler INSTANCE = new CasSetValueHandler();

    @Override
    public Class<YcqlSetValue> getValueObjectType(DBSTypedObject attribute) {
        return YcqlSetValue.class;
    }

    @Override
    public YcqlSetValue getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // The session's data source must be a YcqlDataSource; its default keyspace name is given
        // to the NULL value built below.
        YcqlDataSource dataSource = (YcqlDataSource) session.getDataSource();
        if (object == null) {
            // Null becomes a NULL set value, typed as the table column's declared set type, or
            // set<text> for any other target.
            DataType dt = DataTypes.setOf(DataTypes.TEXT);
            // Only a table column carries metadata with a declared type. Its type is cast to
            // SetType below, so that column's type must be a set.
            if (type instanceof CasTableColumn) {
                dt = ((CasTableColumn) type).getMetadata().getType();
            }
            return new YcqlSetValue((YcqlExecutionContext) session.getExecutionContext(), dataSource.getDefaultKeyspaceName(), null, (SetType) dt);
        } else if (object instanceof YcqlSetValue) {
            // With copy true the caller gets a new wrapper made from the given one; otherwise the
            // same instance comes back.
            return copy ? new YcqlSetValue((YcqlSetValue) object) : (YcqlSetValue) object;
        } else {
            throw new DBCException("Unsupported set type: " + object.getClass().getName());
        }
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        // The element class comes from the set value itself, not from the parameter type.
        YcqlSetValue setValue = getValueFromObject(session, paramType, value, false, false);
        // Each driver setter returns a new bound statement, so the result is stored back into the
        // prepared statement.
        statement.updateBoundStatement(
            statement.getBoundStatement().setSet(
                paramIndex,
                setValue.makeSet(),
                setValue.getElementClass()));
    }
}
