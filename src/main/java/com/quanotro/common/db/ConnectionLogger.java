package com.quanotro.common.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Wraps a <code>Connection</code> so that its opening time and every call on it are logged at debug level.
 */
public final class ConnectionLogger implements InvocationHandler {

    private static final Logger LOG = Logger.getLogger(ConnectionLogger.class);

    private final Connection conn;
    private final String databaseName;

    private ConnectionLogger(Connection conn, String databaseName) {
        this.conn = conn;
        this.databaseName = databaseName;
    }

    /**
     * @return a <code>Connection</code> that forwards every call to <code>conn</code>
     */
    public static Connection newConnectionLogger(Connection conn, String databaseName, String description,
            long startTime) {
        // startTime must be a System.currentTimeMillis value taken before conn was opened. For
        // example, 1000 and then 1250 logs 250 ms.
        LOG.debug("Connection to " + databaseName + " opened in " + (System.currentTimeMillis() - startTime)
                + " ms: " + description);
        // The proxy implements only Connection, so a cast to a driver's own connection class fails
        // on it.
        return (Connection) Proxy.newProxyInstance(ConnectionLogger.class.getClassLoader(),
                new Class[] {Connection.class}, new ConnectionLogger(conn, databaseName));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // This is checked first so that arguments are not turned into text on every call while
        // debug is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug(databaseName + ": " + method.getName() + (args == null ? "[]" : Arrays.asList(args)));
        }
        try {
            // equals, hashCode and toString also reach conn. A null args for no-argument methods
            // is accepted by Method.invoke.
            return method.invoke(conn, args);
        } catch (InvocationTargetException e) {
            // The real connection's exception reaches the caller as itself.
            throw e.getTargetException();
        }
    }
}
