// Stand-in for the logging facade the callers name g.a.a.Logger, whose library is not identified:
// a logger per class that hands on to java.util.logging.
package g.a.a;

import java.util.logging.Level;

/**
 * debug is FINE, trace FINER, info INFO, warn WARNING and error SEVERE on the java.util.logging
 * logger named after the class; the levels set on the root logger decide what is written.
 */
public class Logger {

    private final java.util.logging.Logger logger;

    Logger(String name) {
        logger = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getName());
    }

    public void debug(Object message) {
        log(Level.FINE, message, null);
    }

    public void error(Object message, Throwable t) {
        log(Level.SEVERE, message, t);
    }

    public void info(Object message) {
        log(Level.INFO, message, null);
    }

    public void info(Object message, Throwable t) {
        log(Level.INFO, message, t);
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean isTraceEnabled() {
        return logger.isLoggable(Level.FINER);
    }

    public void trace(Object message, Throwable t) {
        log(Level.FINER, message, t);
    }

    public void warn(Object message) {
        log(Level.WARNING, message, null);
    }

    public void warn(Object message, Throwable t) {
        log(Level.WARNING, message, t);
    }

    private void log(Level level, Object message, Throwable t) {
        if (logger.isLoggable(level)) {
            logger.logp(level, logger.getName(), null, String.valueOf(message), t);
        }
    }
}
