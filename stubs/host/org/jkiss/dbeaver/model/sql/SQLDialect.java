// Stand-in for the host platform's API: the rules of a query language.
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public interface SQLDialect {
    enum MultiValueInsertMode { NOT_SUPPORTED, GROUP_ROWS, PLAIN }

    String getDialectName();
    DBPIdentifierCase storesUnquotedCase();
    boolean validIdentifierStart(char c);
    boolean validIdentifierPart(char c, boolean quoted);
    MultiValueInsertMode getDefaultMultiValueInsertMode();
    int getCatalogUsage();
    boolean supportsSubqueries();
    boolean supportsAliasInSelect();
    boolean supportsAliasInUpdate();
    boolean supportsNullability();
    String getColumnTypeModifiers(DBPDataSource dataSource, DBSTypedObject column, String typeName, DBPDataKind dataKind);
    String escapeScriptValue(DBSTypedObject attribute, Object value, String strValue);
    String[] getSingleLineComments();
    String getIdentifierQuoteString();
}
