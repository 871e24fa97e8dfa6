// Stand-in for the host platform's API: progress reporting of a long task.
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {
    void beginTask(String name, int totalWork);

    void subTask(String name);

    void done();

    boolean isCanceled();
}
