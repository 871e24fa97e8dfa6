// Stand-in for the host platform's API: tracks which connections are initiating a context.
package org.jkiss.dbeaver.model.exec;

import java.util.HashMap;
import java.util.Map;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public final class DBExecUtils {
    private static final Map<DBPDataSourceContainer, Integer> INITIATING = new HashMap<>();

    private DBExecUtils() {}

    public static synchronized void startContextInitiation(DBPDataSourceContainer container) {
        INITIATING.merge(container, 1, Integer::sum);
    }

    public static synchronized void finishContextInitiation(DBPDataSourceContainer container) {
        INITIATING.computeIfPresent(container, (c, n) -> n > 1 ? n - 1 : null);
    }

    public static synchronized boolean isContextInitiating(DBPDataSourceContainer container) {
        return INITIATING.containsKey(container);
    }
}
