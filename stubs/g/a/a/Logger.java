// Stand-in for the logging facade the callers name g.a.a.Logger (also as g.a.a.a_2), whose library
// is not identified: a logger per class that hands on to java.util.logging. Obfuscated members:
// c = getLogger, a = debug, b = error, d = info, e = info with cause, f = isDebugEnabled,
// g = isTraceEnabled, i = trace with cause, j = warn, k = warn with cause.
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

    public static Logger c(Class<?> clazz) {
        return new Logger(clazz.getName());
    }

    public void a(Object message) {
        log(Level.FINE, message, null);
    }

    public void b(Object message, Throwable t) {
        log(Level.SEVERE, message, t);
    }

    public void d(Object message) {
        log(Level.INFO, message, null);
    }

    public void e(Object message, Throwable t) {
        log(Level.INFO, message, t);
    }

    public boolean f() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean g() {
        return logger.isLoggable(Level.FINER);
    }

    public void i(Object message, Throwable t) {
        log(Level.FINER, message, t);
    }

    public void j(Object message) {
        log(Level.WARNING, message, null);
    }

    public void k(Object message, Throwable t) {
        log(Level.WARNING, message, t);
    }

    private void log(Level level, Object message, Throwable t) {
        if (logger.isLoggable(level)) {
            logger.logp(level, logger.getName(), null, String.valueOf(message), t);
        }
    }
}
