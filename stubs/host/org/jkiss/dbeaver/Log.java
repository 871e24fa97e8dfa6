// Stand-in for the host platform's API: a logger over java.util.logging.
package org.jkiss.dbeaver;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log {
    private final Logger logger;

    private Log(Logger logger) { this.logger = logger; }

    public static Log getLog(Class<?> type) { return new Log(Logger.getLogger(type.getName())); }

    public void debug(Object message) { log(Level.FINE, message); }

    public void info(Object message) { log(Level.INFO, message); }

    public void warn(Object message) { log(Level.WARNING, message); }

    public void error(Object message) { log(Level.SEVERE, message); }

    public void error(String message, Throwable error) { logger.log(Level.SEVERE, message, error); }

    private void log(Level level, Object message) {
        if (message instanceof Throwable t) logger.log(level, t.getMessage(), t);
        else logger.log(level, String.valueOf(message));
    }
}
