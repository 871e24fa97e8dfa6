// Stand-in for the host platform's API: a progress monitor that reports nowhere and is never canceled.
package org.jkiss.dbeaver.model.runtime;

public class VoidProgressMonitor implements DBRProgressMonitor {
    @Override public void beginTask(String name, int totalWork) {}
    @Override public void subTask(String name) {}
    @Override public void done() {}
    @Override public boolean isCanceled() { return false; }
}
