package com.renritor.db.ycql.data.handlers;

import com.datastax.oss.driver.api.core.cql.BoundStatement;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.protocol.internal.ProtocolConstants;
import com.renritor.db.ycql.exec.CasPreparedStatement;
import com.renritor.db.ycql.exec.CasSession;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;

import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Number value handler. The column's protocol type code picks the Java class of its values:
 * tinyint Byte, smallint Short, int Integer, bigint and counter Long, float Float, double Double,
 * varint BigInteger and decimal BigDecimal.
 */
public class CasNumberValueHandler extends CasBaseValueHandler {

    private final int typeCode;
    private final DBDFormatSettings formatSettings;

    public CasNumberValueHandler(DBSTypedObject type, DataType dataType, DBDFormatSettings formatSettings) {
        this.typeCode = dataType.getProtocolCode();
        this.formatSettings = formatSettings;
    }

    @Override
    public Class<? extends Number> getValueObjectType(DBSTypedObject attribute) {
        switch (typeCode) {
            case ProtocolConstants.DataType.TINYINT: return Byte.class;
            case ProtocolConstants.DataType.SMALLINT: return Short.class;
            case ProtocolConstants.DataType.INT: return Integer.class;
            case ProtocolConstants.DataType.BIGINT:
            case ProtocolConstants.DataType.COUNTER: return Long.class;
            case ProtocolConstants.DataType.FLOAT: return Float.class;
            case ProtocolConstants.DataType.DOUBLE: return Double.class;
            case ProtocolConstants.DataType.VARINT: return BigInteger.class;
            default: return BigDecimal.class;
        }
    }

    /**
     * Numbers and strings are converted to the column's class. Integer classes take only values
     * they hold exactly, so "1.5" or 300 for a tinyint is an error rather than a changed value.
     * An empty string is null.
     */
    @Override
    public Number getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        if (object == null || getValueObjectType(type).isInstance(object)) {
            return (Number) object;
        }
        try {
            Number number;
            if (object instanceof Number) {
                number = (Number) object;
            } else {
                String str = object.toString().trim();
                if (str.isEmpty()) {
                    return null;
                }
                number = new BigDecimal(str);
            }
            switch (typeCode) {
                case ProtocolConstants.DataType.TINYINT: return toBigDecimal(number).byteValueExact();
                case ProtocolConstants.DataType.SMALLINT: return toBigDecimal(number).shortValueExact();
                case ProtocolConstants.DataType.INT: return toBigDecimal(number).intValueExact();
                case ProtocolConstants.DataType.BIGINT:
                case ProtocolConstants.DataType.COUNTER: return toBigDecimal(number).longValueExact();
                case ProtocolConstants.DataType.FLOAT: return number.floatValue();
                case ProtocolConstants.DataType.DOUBLE: return number.doubleValue();
                case ProtocolConstants.DataType.VARINT: return toBigDecimal(number).toBigIntegerExact();
                default: return toBigDecimal(number);
            }
        } catch (NumberFormatException | ArithmeticException e) {
            throw new DBCException("Bad " + getValueObjectType(type).getSimpleName() + " value: " + object, e);
        }
    }

    private static BigDecimal toBigDecimal(Number number) {
        return number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        Number number = getValueFromObject(session, paramType, value, false, false);
        BoundStatement bound = statement.getBoundStatement();
        if (number == null) {
            statement.updateBoundStatement(bound.setToNull(paramIndex));
            return;
        }
        switch (typeCode) {
            case ProtocolConstants.DataType.TINYINT: bound = bound.setByte(paramIndex, (Byte) number); break;
            case ProtocolConstants.DataType.SMALLINT: bound = bound.setShort(paramIndex, (Short) number); break;
            case ProtocolConstants.DataType.INT: bound = bound.setInt(paramIndex, (Integer) number); break;
            case ProtocolConstants.DataType.BIGINT:
            case ProtocolConstants.DataType.COUNTER: bound = bound.setLong(paramIndex, (Long) number); break;
            case ProtocolConstants.DataType.FLOAT: bound = bound.setFloat(paramIndex, (Float) number); break;
            case ProtocolConstants.DataType.DOUBLE: bound = bound.setDouble(paramIndex, (Double) number); break;
            case ProtocolConstants.DataType.VARINT: bound = bound.setBigInteger(paramIndex, (BigInteger) number); break;
            default: bound = bound.setBigDecimal(paramIndex, (BigDecimal) number);
        }
        statement.updateBoundStatement(bound);
    }

    /**
     * NATIVE format, or the native numeric setting, gives the plain Java form (a decimal without
     * exponent). Otherwise the number is grouped in the settings' locale, keeping every fraction
     * digit.
     */
    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        if (!(value instanceof Number)) {
            return super.getValueDisplayString(column, value, format);
        }
        if (format == DBDDisplayFormat.NATIVE || formatSettings.isUseNativeNumericFormat()) {
            return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        }
        NumberFormat numberFormat = NumberFormat.getNumberInstance(formatSettings.getLocale());
        numberFormat.setGroupingUsed(true);
        // 340 is the most fraction digits a double can need; a float is widened through its
        // shortest decimal form so that no binary noise digits appear.
        numberFormat.setMaximumFractionDigits(value instanceof BigDecimal ? Math.max(0, ((BigDecimal) value).scale()) : 340);
        return numberFormat.format(value instanceof Float ? Double.parseDouble(value.toString()) : value);
    }
}
