// Stand-in for the host platform's API: the default rules of a SQL-like language.
package org.jkiss.dbeaver.model.impl.sql;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class BasicSQLDialect implements SQLDialect {
    @Override public String getDialectName() { return "SQL"; }
    @Override public DBPIdentifierCase storesUnquotedCase() { return DBPIdentifierCase.UPPER; }
    @Override public boolean validIdentifierStart(char c) { return SQLUtils.isLatinLetter(c); }
    @Override public boolean validIdentifierPart(char c, boolean quoted) { return SQLUtils.isLatinLetter(c) || Character.isDigit(c) || c == '_'; }
    @Override public MultiValueInsertMode getDefaultMultiValueInsertMode() { return MultiValueInsertMode.NOT_SUPPORTED; }
    @Override public int getCatalogUsage() { return 0; }
    @Override public boolean supportsSubqueries() { return true; }
    @Override public boolean supportsAliasInSelect() { return true; }
    @Override public boolean supportsAliasInUpdate() { return true; }
    @Override public boolean supportsNullability() { return true; }
    @Override public String[] getSingleLineComments() { return new String[] {"--"}; }
    @Override public String getIdentifierQuoteString() { return "\""; }

    @Override
    public String getColumnTypeModifiers(DBPDataSource dataSource, DBSTypedObject column, String typeName, DBPDataKind dataKind) {
        if (dataKind == DBPDataKind.STRING && column.getMaxLength() > 0) return "(" + column.getMaxLength() + ")";
        Integer precision = column.getPrecision();
        if (dataKind == DBPDataKind.NUMERIC && precision != null && precision > 0) {
            Integer scale = column.getScale();
            return "(" + precision + (scale == null ? "" : "," + scale) + ")";
        }
        return null;
    }

    @Override
    public String escapeScriptValue(DBSTypedObject attribute, Object value, String strValue) {
        if (value == null) return "NULL";
        if (value instanceof Number || value instanceof Boolean) return strValue;
        return "'" + strValue.replace("'", "''") + "'";
    }
}
