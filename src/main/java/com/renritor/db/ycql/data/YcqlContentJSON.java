/*
 * String content that reports its type as text/json, used for JSONB fields read from user-defined
 * type values.
 */
package com.renritor.db.ycql.data;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.data.StringContent;

public class YcqlContentJSON extends StringContent {

    public YcqlContentJSON(DBCExecutionContext executionContext, String data) {
        super(executionContext, data);
    }

    @Override
    public String getContentType() {
        return "text/json";
    }
}
