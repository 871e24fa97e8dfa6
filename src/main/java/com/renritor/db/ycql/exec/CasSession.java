/*
 * Ties one task to a YCQL execution context. The constructor opens a one-unit task on the progress
 * monitor and close ends it, so each session must be closed once its work is done. Statements
 * prepared here carry this session and reach the driver through getImpl, which reads the context's
 * session on every call instead of keeping its own.
 */
package com.renritor.db.ycql.exec;

import com.datastax.oss.driver.api.core.CqlSession;
import com.renritor.db.ycql.model.YcqlDataSource;
import com.renritor.db.ycql.model.YcqlExecutionContext;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * One task on an execution context. Statements run on the context's driver session, which the
 * context owns, so closing this session only ends the task.
 */
public class CasSession implements DBCSession {

    private final DBRProgressMonitor monitor;
    private final DBCExecutionPurpose purpose;
    private final String taskTitle;
    private final YcqlExecutionContext executionContext;

    public CasSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle, YcqlExecutionContext executionContext) {
        this.monitor = monitor;
        this.purpose = purpose;
        this.taskTitle = taskTitle;
        this.executionContext = executionContext;
        // The task starts here, so a session exists only inside its monitor task; the single unit
        // matches the one done() call in close.
        monitor.beginTask(taskTitle, 1);
    }

    public CqlSession getImpl() {
        // Not cached: each call asks the context, so the session used is whatever the context
        // holds at that moment.
        return executionContext.getSession();
    }

    @Override
    public YcqlExecutionContext getExecutionContext() {
        return executionContext;
    }

    @Override
    public YcqlDataSource getDataSource() {
        return executionContext.getDataSource();
    }

    @Override
    public DBRProgressMonitor getProgressMonitor() {
        return monitor;
    }

    @Override
    public DBCExecutionPurpose getPurpose() {
        return purpose;
    }

    @Override
    public String getTaskTitle() {
        return taskTitle;
    }

    @Override
    public CasPreparedStatement prepareStatement(String query) throws DBCException {
        return new CasPreparedStatement(this, query);
    }

    @Override
    public void close() {
        monitor.done();
    }
}
