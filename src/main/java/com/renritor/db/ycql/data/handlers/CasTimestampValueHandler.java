package com.renritor.db.ycql.data.handlers;

import com.datastax.oss.driver.api.core.cql.BoundStatement;
import com.datastax.oss.protocol.internal.ProtocolConstants;
import com.renritor.db.ycql.YcqlUtils;
import com.renritor.db.ycql.exec.CasPreparedStatement;
import com.renritor.db.ycql.exec.CasSession;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Value handler for date, time and timestamp columns. The type ID (the protocol code) picks the
 * value class: date LocalDate, time LocalTime, and timestamp (or any other ID) java.util.Date.
 */
public class CasTimestampValueHandler extends CasBaseValueHandler {

    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private final DBDFormatSettings formatSettings;

    public CasTimestampValueHandler(DBDFormatSettings formatSettings) {
        this.formatSettings = formatSettings;
    }

    @Override
    public Class<?> getValueObjectType(DBSTypedObject attribute) {
        switch (attribute.getTypeID()) {
            case ProtocolConstants.DataType.DATE: return LocalDate.class;
            case ProtocolConstants.DataType.TIME: return LocalTime.class;
            default: return Date.class;
        }
    }

    /**
     * Instants, dates and local date-times are brought to the type's class in the default zone.
     * Strings are ISO text; a timestamp string is an instant when it ends with 'Z' and a local
     * date-time otherwise, with a space allowed between date and time. An empty string is null.
     */
    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        int typeId = type.getTypeID();
        if (object instanceof Instant) {
            object = Date.from((Instant) object);
        } else if (object instanceof String) {
            String str = ((String) object).trim();
            if (str.isEmpty()) {
                return null;
            }
            try {
                switch (typeId) {
                    case ProtocolConstants.DataType.DATE: return LocalDate.parse(str);
                    case ProtocolConstants.DataType.TIME: return LocalTime.parse(str);
                    default:
                        object = str.endsWith("Z") ? Date.from(Instant.parse(str)) : LocalDateTime.parse(str.replace(' ', 'T'));
                }
            } catch (DateTimeParseException e) {
                throw new DBCException("Bad date/time value: " + str, e);
            }
        }
        if (object instanceof LocalDateTime) {
            // A Date, or a LocalTime for a time type.
            object = YcqlUtils.convertLocalDateTime((LocalDateTime) object, type);
        }
        if (object instanceof Date) {
            Date date = (Date) object;
            switch (typeId) {
                case ProtocolConstants.DataType.DATE: return YcqlUtils.toLocalDate(date);
                case ProtocolConstants.DataType.TIME: return YcqlUtils.toCasTime(date);
                default: return copy ? new Date(date.getTime()) : date;
            }
        }
        if (object == null || object instanceof LocalDate || object instanceof LocalTime) {
            return object;
        }
        throw new DBCException("Unsupported date/time type: " + object.getClass().getName());
    }

    @Override
    protected void bindParameter(CasSession session, CasPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws DBCException {
        Object dateValue = getValueFromObject(session, paramType, value, false, false);
        BoundStatement bound = statement.getBoundStatement();
        if (dateValue == null) {
            bound = bound.setToNull(paramIndex);
        } else if (paramType.getTypeID() == ProtocolConstants.DataType.DATE) {
            bound = bound.setLocalDate(paramIndex, (LocalDate) dateValue);
        } else if (paramType.getTypeID() == ProtocolConstants.DataType.TIME) {
            bound = bound.setLocalTime(paramIndex, (LocalTime) dateValue);
        } else {
            bound = bound.setInstant(paramIndex, ((Date) dateValue).toInstant());
        }
        statement.updateBoundStatement(bound);
    }

    /**
     * Dates and times show their ISO text, a time always with its seconds as CQL needs them
     * (10:15:00, not 10:15). A timestamp shows its ISO instant in NATIVE format or with the native
     * date/time setting, and otherwise "yyyy-MM-dd HH:mm:ss.SSS" in the default zone.
     */
    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        if (value instanceof LocalTime) {
            return DateTimeFormatter.ISO_LOCAL_TIME.format((LocalTime) value);
        }
        Instant instant = value instanceof Date ? ((Date) value).toInstant() : value instanceof Instant ? (Instant) value : null;
        if (instant == null) {
            return super.getValueDisplayString(column, value, format);
        }
        if (format == DBDDisplayFormat.NATIVE || formatSettings.isUseNativeDateTimeFormat()) {
            return instant.toString();
        }
        return TIMESTAMP_FORMAT.format(instant.atZone(ZoneId.systemDefault()));
    }
}
