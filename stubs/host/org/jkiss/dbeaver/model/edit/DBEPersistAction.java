// Stand-in for the host platform's API: one script that saves an object change.
package org.jkiss.dbeaver.model.edit;

public interface DBEPersistAction {
    String getTitle();

    String getScript();
}
