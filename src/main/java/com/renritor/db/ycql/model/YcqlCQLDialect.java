/*
 * Describes CQL syntax rules to the SQL editor and script generator. Unquoted identifiers are
 * stored lowercase and may use only Latin letters, digits, underscore and dollar. Subqueries,
 * aliases, nullability and multi-row inserts are reported as unsupported, and both -- and // start
 * line comments. One shared INSTANCE is kept for use.
 */
package com.renritor.db.ycql.model;

import java.util.Date;
import java.util.UUID;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.impl.sql.BasicSQLDialect;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class YcqlCQLDialect extends BasicSQLDialect {

    public final static YcqlCQLDialect INSTANCE = new YcqlCQLDialect();


    @Override
    public String getDialectName() {
        return "CQL";
    }

    @Override
    public DBPIdentifierCase storesUnquotedCase() {
        return DBPIdentifierCase.LOWER;
    }

    @Override
    public boolean validIdentifierStart(char c) {
        // An identifier may start only with a Latin letter or underscore; digits and $ are
        // accepted only after the first character.
        return SQLUtils.isLatinLetter(c) || c == '_';
    }

    @Override
    public boolean validIdentifierPart(char c, boolean quoted) {
        // The quoted flag is ignored, so the same character set applies inside and outside quotes.
        return
            SQLUtils.isLatinLetter(c) ||
                Character.isDigit(c) ||
                c == '_' || c == '$';
    }

    public SQLDialect.MultiValueInsertMode getDefaultMultiValueInsertMode() {
        return SQLDialect.MultiValueInsertMode.NOT_SUPPORTED;
    }

    @Override
    public int getCatalogUsage() {
        // Integer.MAX_VALUE has every bit below the sign bit set, so any usage flag tested against
        // it counts as set.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean supportsSubqueries() {
        return false;
    }

    @Override
    public boolean supportsAliasInSelect() {
        return false;
    }

    @Override
    public boolean supportsAliasInUpdate() {
        return false;
    }

    @Override
    public boolean supportsNullability() {
        return false;
    }

    @Override
    public String getColumnTypeModifiers(DBPDataSource dataSource, DBSTypedObject column, String typeName, DBPDataKind dataKind) {
        // String and numeric columns get no modifier text, so no length or precision suffix is
        // added to their type; other kinds fall back to the base dialect.
        if (dataKind == DBPDataKind.STRING || dataKind == DBPDataKind.NUMERIC) {
            return null;
        }
        return super.getColumnTypeModifiers(dataSource, column, typeName, dataKind);
    }

    @Override
    public String escapeScriptValue(DBSTypedObject attribute, Object value, String strValue) {
        // UUIDs go into scripts unquoted, dates are wrapped in single quotes with no further
        // escaping, and any other value uses the base escaping.
        if (value instanceof UUID) {
            return strValue;
        }
        if (value instanceof Date) {
            return "'" + strValue + "'";
        }
        return super.escapeScriptValue(attribute, value, strValue);
    }

    @Override
    public String[] getSingleLineComments() {
        return new String[] { "--", "//" };
    }

}
