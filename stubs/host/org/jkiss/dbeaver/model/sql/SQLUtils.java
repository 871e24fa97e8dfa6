// Stand-in for the host platform's API: builds query text (literals, filter conditions, ordering).
package org.jkiss.dbeaver.model.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.StringJoiner;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDAttributeConstraint;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public final class SQLUtils {
    private SQLUtils() {}

    public static boolean isLatinLetter(char c) { return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'); }

    public static String quoteString(DBPDataSource dataSource, String value) { return "'" + value.replace("'", "''") + "'"; }

    public static void appendValue(StringBuilder buffer, DBSTypedObject type, String value) {
        DBPDataKind kind = type.getDataKind();
        if (kind == DBPDataKind.STRING || kind == DBPDataKind.DATETIME) buffer.append(quoteString(null, value));
        else buffer.append(value);
    }

    /**
     * The inlineCriteria flag is ignored in this stub, so every value is written inline as a
     * literal, whereas the host platform writes parameter placeholders for values bound later when
     * the flag is false.
     */
    public static void appendConditionString(DBDDataFilter filter, DBPDataSource dataSource, String conditionTable, StringBuilder query, boolean inlineCriteria) {
        StringJoiner conditions = new StringJoiner(" AND ");
        for (DBDAttributeConstraint constraint : filter.getConstraints()) {
            DBCLogicalOperator operator = constraint.getOperator();
            if (operator == null) continue;
            DBSAttributeBase attribute = constraint.getAttribute();
            String literal;
            if (operator == DBCLogicalOperator.IN) {
                Object value = constraint.getValue();
                Collection<?> items = value instanceof Collection<?> c ? c : Arrays.asList((Object[]) value);
                StringJoiner list = new StringJoiner(",", "(", ")");
                for (Object item : items) list.add(toLiteral(dataSource, attribute, item));
                literal = list.toString();
            } else {
                literal = toLiteral(dataSource, attribute, constraint.getValue());
            }
            conditions.add(columnName(dataSource, conditionTable, attribute) + " " + operator.getStringValue() + " " + literal);
        }
        query.append(conditions);
    }

    public static void appendOrderString(DBDDataFilter filter, DBPDataSource dataSource, String conditionTable, boolean subQuery, StringBuilder query) {
        List<DBDAttributeConstraint> ordered = new ArrayList<>();
        for (DBDAttributeConstraint constraint : filter.getConstraints()) {
            if (constraint.getOrderPosition() > 0) ordered.add(constraint);
        }
        ordered.sort(Comparator.comparingInt(DBDAttributeConstraint::getOrderPosition));
        StringJoiner order = new StringJoiner(",");
        for (DBDAttributeConstraint constraint : ordered) {
            order.add(columnName(dataSource, conditionTable, constraint.getAttribute()) + (constraint.isOrderDescending() ? " DESC" : ""));
        }
        query.append(order);
    }

    private static String columnName(DBPDataSource dataSource, String conditionTable, DBSAttributeBase attribute) {
        String name = DBUtils.getQuotedIdentifier(dataSource, attribute.getName());
        return conditionTable == null ? name : conditionTable + "." + name;
    }

    private static String toLiteral(DBPDataSource dataSource, DBSAttributeBase attribute, Object value) {
        DBDValueHandler handler = DBUtils.findValueHandler(dataSource, attribute);
        String text = handler == null ? String.valueOf(value) : handler.getValueDisplayString(attribute, value, DBDDisplayFormat.NATIVE);
        return dataSource.getSQLDialect().escapeScriptValue(attribute, value, text);
    }
}
