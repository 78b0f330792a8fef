package com.quanotro.common.db;

import com.quanotro.common.SipRuntimeException;
import com.quanotro.common.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Provides utility methods for dealing with databases. Creates connections from connection info or from the
 * db.properties resource. All close methods will swallow SQLExceptions quietly after logging them.
 */
public class DBUtil {

    /** Logging. */
    private static final Logger LOG = Logger.getLogger(DBUtil.class);

    /** Cached result of the WebSphere detection, valid once appServerNotDetected is false */
    private static volatile boolean isWASDetected =false;
    /**
     * The detection result is cached; two threads may both detect on first use, but both reach the
     * same answer.
     */
    private static volatile boolean appServerNotDetected =true;

    /** The product name of the database that this instance is associated with. */
    private static String cachedDatabaseProductName;
    
    /** The user name used for the master database connection. */
    private static String username;

    public static void setUsername(String value) {
        username=value;
    }

    private DBUtil() {
        super();
    }

    /**
     * @return true if the java.vendor system property names IBM, taken as running on a WebSphere Application Server;
     *         false otherwise
     */
    public static boolean isWas() {
        if (appServerNotDetected) {
            Properties systemProperties = System.getProperties();
            String javaVendor = systemProperties.getProperty("java.vendor");
            LOG.debug("Detecting application java.vendor: " + javaVendor);
            // Any vendor string containing "IBM", in any case, counts as WebSphere.
            if (javaVendor != null && javaVendor.toUpperCase().indexOf("IBM")!=-1)
            {
                isWASDetected =true;
            }
            appServerNotDetected =false;
        }
        return isWASDetected;
    }

    /**
     * Create a <code>Connection</code> described by the given connection info.
     * 
     * @param connInfo
     *            driver class, url, credentials and other information needed to connect to the database.
     * 
     * @return a newly created database connection.
     * 
     * @throws CommonDBException
     *             if for any reason a <code>Connection</code> could not be created
     */
    public static Connection createConnection(ConnectionInfo connInfo) {

        Connection conn = null;

        try {
            Class driverClass = Class.forName(connInfo.getDriverClassName());
            DriverManager.registerDriver((Driver) driverClass.newInstance());
            long startTimeBeforeGetConnection = System.currentTimeMillis();
            if (connInfo.getConnectionProperties() != null) {
                Properties connectionProperties = StringUtil.propertiesFromString(connInfo.getConnectionProperties());
                if (connInfo.getUsername() != null) {
                    // These override any properties set previously from the connection properties string:
                    connectionProperties.put("user", connInfo.getUsername());
                    connectionProperties.put("password", connInfo.getPassword());
                }
                conn = DriverManager.getConnection(connInfo.getUrl(), connectionProperties);
            } else if (connInfo.getUsername() != null) {
                conn = DriverManager.getConnection(connInfo.getUrl(), connInfo.getUsername(), connInfo.getPassword());
            } else {
                conn = DriverManager.getConnection(connInfo.getUrl());
            }

            if (connInfo.isDataDirectDriver()) {
                LOG.debug("Unlocking DataDirectDriver connection " + conn);
                // The driver's connection class is not referenced directly, so its unlock method is called by reflection
                Method method = conn.getClass().getMethod("unlock", new Class[] {String.class});
                method.invoke(conn, new Object[]{"cmx"});
            }
            // The logging wrapper is applied after unlocking, because unlock must be called on the
            // driver's own class.
            conn = ConnectionLogger.newConnectionLogger(conn, connInfo.getDatabaseName(), "url=" + connInfo.getUrl()
                    + " user=" + connInfo.getUsername(), startTimeBeforeGetConnection);

            // DB2 connections keep their autocommit setting; all others are switched to manual
            // commit, so callers must commit, and closeQuietly commits by default.
            if (!connInfo.getDatabaseType().equals("DB2") && conn.getAutoCommit())
            {
                conn.setAutoCommit(false);
            }
            // The version is recorded in connInfo, so each connection info keeps its own database's version.
            if (connInfo.getdbversion() ==null) {
            	DatabaseMetaData dbmd = conn.getMetaData();
            	String dbversion = dbmd.getDatabaseProductVersion();
            	connInfo.setdbversion(dbversion);
            	LOG.debug("Trying to get dbversion :" + dbversion + " === " + connInfo.getDatabaseType());
            }
            
            return conn;

        } catch (Exception e) {
            // On any failure a partly opened connection is closed before the exception is wrapped.
            closeQuietly(conn);
            throw new CommonDBException("SIP-09087", connInfo.getUrl(), connInfo.getDriverClassName() + " " + connInfo.getUsername(), e);
        }

    }

    
    /**
     * Create a <code>Connection</code> to Master, configured by the db.properties resource.
     * 
     * @return a newly created database connection.
     * 
     * @throws CommonDBException
     *             if for any reason a <code>Connection</code> could not be created
     */
    public static Connection createConnection() {

        Connection conn = null;
        Properties props = new Properties();

        try {
            // The resource is looked up next to this class; if it is missing, getResource returns
            // null and the NullPointerException leaves through the RuntimeException branch.
            try (InputStream in = DBUtil.class.getResource("db.properties").openStream()) {
                props.load(in);
            }
              
            String url = props.getProperty("cmx.server.masterdatabase.jdbc.url"); 
            // The password is a setting of db.properties; only the user name is set through setUsername.
            String password = props.getProperty("cmx.server.masterdatabase.jdbc.password");
            
            try {
                long startTimeBeforeGetConnection = System.currentTimeMillis();
                Class driverClass = Class.forName(props.getProperty("cmx.server.masterdatabase.jdbc.driverclassname"));
                DriverManager.registerDriver((Driver) driverClass.newInstance());
                
                // A null username, when setUsername was never called, is passed straight to the
                // driver.
                conn = DriverManager.getConnection(url, username, password);
                
                conn = ConnectionLogger.newConnectionLogger(conn, "masterdatabase", "url=" + url
                        + " user=" + username, startTimeBeforeGetConnection);                
            } catch (ClassNotFoundException e) {
                throw SipRuntimeException.createNotExternalized(null, url, e);
            } catch (IllegalAccessException e) {
                throw SipRuntimeException.createNotExternalized(null, url, e);
            } catch (InstantiationException e) {
                throw SipRuntimeException.createNotExternalized(null, url, e);
            }

            if (conn.getAutoCommit())
            {
                conn.setAutoCommit(false);
            }
            
            return conn;

        } catch (SQLException e) {
            closeQuietly(conn);
            throw new CommonDBException("SIP-09005", null,props.getProperty("cmx.server.masterdatabase.jdbc.driverclassname") + " " + props.getProperty("cmx.server.masterdatabase.jdbc.url")  + " " + username , e);
        } catch (RuntimeException e) {
            closeQuietly(conn);
            throw e;
        } catch (IOException e) {
            // No connection exists yet when loading the properties fails, so there is nothing to
            // close.
            throw new CommonDBException("SIP-09088", "db.properties", props.toString(), e);
        }
    }
    
    /**
     * 
     * @return The product name of the database that this instance is associated with.
     */
    public static String getDatabaseProductName() {
        // The check and the assignment are not synchronized, so concurrent first calls may each
        // open a connection; they cache the same name.
        if (cachedDatabaseProductName != null) {
            return cachedDatabaseProductName;
        }
        Connection conn = createConnection();
        try {
            DatabaseMetaData metadata = conn.getMetaData();
            cachedDatabaseProductName = metadata.getDatabaseProductName();

            LOG.info("Database product name=" + cachedDatabaseProductName 
                    + " username=" + metadata.getUserName() 
                    + " url=" + metadata.getURL() 
                    + " version=" + metadata.getDatabaseProductVersion()
                    + " driverName=" + metadata.getDriverName()
                    + " driverVersion=" +  metadata.getDriverVersion()
                    + " DefaultTransactionIsolation=" + printTransactionIsolation(metadata.getDefaultTransactionIsolation()));

            return cachedDatabaseProductName;
        } catch (SQLException e) {
            throw new CommonDBException("SIP-09009", null, null, e);
        } finally {
            closeQuietly(conn);
        }
    }

    /**
     * Close quietly the JNDI <code>Context</code>, swallowing any exception.
     * 
     * @param object
     *            possibly <code>null</code>
     */
    @Deprecated
    public static void closeQuietly(Context object) {
        if (object != null) {
            try {
                object.close();
            } catch (NamingException e) {
    	        if (LOG.isDebugEnabled()) {
    	            // Logged at warn level, but only when debug is enabled, so a failure to close
    	            // is silent at normal log levels.
    	            LOG.warn("Problem closing jndi context: " + object, e);
    	        }
            }
        }
    }

    /**
     * Set only while connection.close() runs, so code called during the close can tell it is
     * inside closeQuietly.
     */
    private static final ThreadLocal<Boolean> closeQuietlyReentered= new ThreadLocal<Boolean>() {
        protected Boolean initialValue() {return false; }
    };
    
    /**
     * Check if closeQuietly is already in the call stack on the current thread.
     * @return current re-entered status
     */
    @Deprecated
    public static boolean isCloseQuietlyReentered() {
        return closeQuietlyReentered.get();
    }

    /**
     * Close quietly the <code>Connection</code>, swallowing any exception.
     * 
     * @param connection
     *            possibly <code>null</code>
     * @return <code>null</code> so that caller can set their variables to null using <code>connection= close(connection);</code> and let the
     *         JIT take care of the details
     */
    @Deprecated
    public static Connection closeQuietly(Connection connection) {
        return closeQuietly(connection, true);
    }

    @Deprecated
    public static Connection closeQuietly(Connection connection, boolean commit) {
        if (connection != null) {
            try {
                // Only on WebSphere is a pending transaction committed before closing; elsewhere
                // uncommitted work is left to the driver's close behaviour.
                if(isWas()) {
                    if(connection.getAutoCommit()==false) {
                        LOG.debug("WAS explicit commit (WAS auto commit is OFF, committing...)");
                        try {
                            // The commit only happens when commit is true, but the debug line
                            // above is logged either way.
                            if(commit) {
                                connection.commit();
                            }
                        } catch (Exception ex) {
                            LOG.debug("WAS explicit commit exception", ex);
                        }
                    }
                    else
                    {
                        LOG.debug("WAS explicit commit(WAS auto commit is ON, about to close the connection without separate commit call)");
                    }
                }
            } catch (SQLException e) {
                // A failure reading autocommit does not stop the close in the finally block.
                LOG.warn("Problem preparing connection to close: " + connection, e);
                // Keep closing
            } 
            finally
            {
                closeQuietlyReentered.set(true);
                try {
                    connection.close();
                } catch (SQLException e) {
                    LOG.warn("Problem closing Connection: " + connection, e);
                } finally{
                    // remove(), rather than setting false, clears the thread's entry even when
                    // close throws.
                    closeQuietlyReentered.remove();
                }
            }
        }
        return null;
    }

    /**
     * Close quietly the <code>Statement</code>, swallowing any exception.
     * 
     * @param object
     *            possibly <code>null</code>
     * @return <code>null</code> so that caller can set their variables to null using <code>connection= close(connection);</code> and let the
     *         JIT take care of the details
     */
    @Deprecated
    public static Statement closeQuietly(Statement object) {
        if (object != null) {
            try {
                object.close();
            } catch (SQLException e) {
                LOG.warn("Problem closing Statement: " + object, e);
            }
        }
        return null;
    }

    /**
     * Close quietly the <code>ResultSet</code>, swallowing any exception.
     * 
     * @param object
     *            possibly <code>null</code>
     * @return <code>null</code> so that caller can set their variables to null using <code>connection= close(connection);</code> and let the
     *         JIT take care of the details
     */
    @Deprecated
    public static ResultSet closeQuietly(ResultSet object) {
        if (object != null) {
            try {
                object.close();
            } catch (SQLException e) {
                LOG.warn("Problem closing ResultSet: " + object, e);
            }
        }
        return null;
    }

    /**
     * Close these resources quietly, swallowing any exceptions. When closing the <code>Connection</code>, a commit will
     * be done.
     * 
     * @param conn
     *            possibly <code>null</code>
     * @param rs
     *            possibly <code>null</code>
     */
    @Deprecated
    public static void closeQuietly(Connection conn, ResultSet rs) {
        Statement stmt= null;
        if (rs != null) {
            try {
                // The statement is taken from the result set so that it can be closed too; if that
                // fails, only the result set and connection are closed.
                stmt= rs.getStatement();
            } catch (Exception e) {
                // the statement is then not closed
            }
        }
        closeQuietly(conn, stmt, rs);
    }

    /**
     * Close these resources quietly, swallowing any exceptions. When closing the <code>Connection</code>, a commit will
     * be done.
     * 
     * @param conn
     *            possibly <code>null</code>
     * @param stmt
     *            possibly <code>null</code>
     * @param rs
     *            possibly <code>null</code>
     */
    @Deprecated
    public static void closeQuietly(Connection conn, Statement stmt, ResultSet rs) {
        // Closed in dependency order, result set before statement before connection, and the
        // connection is committed on WebSphere.
        closeQuietly(rs);
        closeQuietly(stmt);
        closeQuietly(conn);
    }

    /**
     * Produce a debuggable <code>String</code> describing the pertinent information of the SQL call with its bean type
     * and parameters.
     * @param beanClass
     * @param sql
     * @param params
     * @return the String
     */
    static String stringify(Class beanClass, String sql, Object[] params) {
        // A null params array is shown as null rather than throwing.
        Object paramsList= params == null ? null : Arrays.asList(params);
        return "SQL: " + sql + "; with params: " + paramsList + " for beanClass " + beanClass;
    }

    /**
     * Passes in the given SQL parameters to be executed on the given <code>PreparedStatement</code>.
     * Uses the supplied targetSqlType only if targetSqlTypes are set.
     * 
     * @param stmt
     *            the <code>PreparedStatement</code> to put the objects into
     * @param params
     *            the array of objects to be in the <code>PreparedStatement</code> values list
     * @param targetSqlTypes  
     *            the array of sqlTypes to be used in the <code>PreparedStatement</code> values list
     *            Could be null passed in if not needed.
     * @throws SQLException
     *             to pass up
     */
    public static void setParams(PreparedStatement stmt, Object[] params, int[] targetSqlTypes) throws SQLException {
        if (params != null) {
            for (int counter = 0; counter < params.length; counter++) {
                if (targetSqlTypes == null) {
                    // JDBC parameter positions start at 1, so array index 0 goes to position 1.
                    stmt.setObject(counter + 1, params[counter]);
                } else {
                    //Null value can not have targetSqlType 
                    if (params[counter] == null) {
                        // A null value is bound with setNull so the declared SQL type reaches the
                        // driver; targetSqlTypes must be at least as long as params.
                        stmt.setNull(counter + 1, targetSqlTypes[counter]);
                    } else {
                        stmt.setObject(counter + 1, params[counter], targetSqlTypes[counter]);
                    }
                }
            }
        }
    }

    /**
     * Copy bean properties from a Map to a bean.
     * 
     * @param fromMap
     *            a Map of properties to copy from
     * @param toBean
     *            a bean to copy properties to
     * @param <T> the type of bean copied
     * @return toBean for convenience of nesting populator
     */
    public static <T> T copyPropertiesIgnoreCase(Map<String, ?> fromMap, T toBean) {
        for (Iterator<?> iter= fromMap.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<String, ?> next= (Map.Entry<String, ?>) iter.next();
            TableMapper.setIgnoreCase(toBean, next.getKey(), next.getValue());
        }
        return toBean;
    }

    /**
     * Execute an update SQL using a <code>Statement</code>.
     * 
     * @param conn
     *            the connection to execute on
     * @param sql
     *            the update SQL to execute
     * @return the value from {@link Statement#executeUpdate(String)}
     * @throws CommonDBException
     */
    public static int executeUpdate(Connection conn, String sql) {
        Statement stmt= null;
        ResultSet rs= null;
        try {
            stmt= conn.createStatement();
            return stmt.executeUpdate(sql);
        } catch (SQLException e) {
            throw new CommonDBException("SIP-09089", (e.getLocalizedMessage()), sql, e);
        } finally {
            // The connection belongs to the caller, so only the statement is closed; rs is always
            // null here.
            closeQuietly(null, stmt, rs);
        }
    }

    /**
     * Execute an update SQL using a <code>Statement</code>.
     * 
     * @param sql
     *            the update SQL to execute
     * @return the value from {@link Statement#executeUpdate(String)}
     * @throws CommonDBException
     * @see DBUtil#executeUpdate(Connection, String)
     */
    public static int executeUpdate(String sql) {
        Connection conn= createConnection();
        try {
            return executeUpdate(conn, sql);
        } finally {
            closeQuietly(conn);
        }
    }

    /**
     * Give the String description for transaction isolation level.
     * 
     * @param ti
     *            TRANSACTION_* constant from {@link DatabaseMetaData#getDefaultTransactionIsolation()}
     * @return something like "TRANSACTION_REPEATABLE_READ"
     */
    public static String printTransactionIsolation(int ti) {
        switch (ti) {
        case Connection.TRANSACTION_NONE:
            return "TRANSACTION_NONE";
        case Connection.TRANSACTION_READ_UNCOMMITTED:
            return "TRANSACTION_READ_UNCOMMITTED";
        case Connection.TRANSACTION_READ_COMMITTED:
            return "TRANSACTION_READ_COMMITTED";
        case Connection.TRANSACTION_REPEATABLE_READ:
            return "TRANSACTION_REPEATABLE_READ";
        case Connection.TRANSACTION_SERIALIZABLE:
            return "TRANSACTION_SERIALIZABLE";
        default:
            return "unrecognized=" + ti;
        }
    }

    /**
     * Execute a select statement, expecting an empty result set.
     * @param sql
     * @throws CommonDBException
     */
    public static void selectEmpty(String sql) {
        Connection conn= createConnection();
        Statement stmt= null;
        ResultSet rs= null;
        try {
            stmt= conn.createStatement();
            rs= stmt.executeQuery(sql);
            if (rs.next()) {
                // The message holds only the first column of the first unexpected row.
                throw new CommonDBException("SIP-09104", null, sql, null).appendContext("selected: " + rs.getString(1));
            }
        } catch (SQLException e) {
            throw new CommonDBException("SIP-09105", null, sql, e);
        } finally {
            closeQuietly(conn, stmt, rs);
        }
    }

    public static void logResultSet(ResultSet rs) throws SQLException {
        int rowCount= 0;

        // The check comes before reading, so with debug off the cursor is not moved; with debug
        // on, the result set is consumed to its end.
        if (!LOG.isDebugEnabled()) { return; }

        ResultSetMetaData rsmd= rs.getMetaData();
        int numCols= rsmd.getColumnCount();

        while (rs.next()) {
            LOG.debug("Record: " + ++rowCount);
            for (int i= 1; i <= numCols; i++) {
                LOG.debug(rsmd.getColumnName(i) + ": " + rs.getString(i));
            }
        }
    }

    /*
     * Debug aid: logs the parameter metadata of the given statement.
     */
    public static void logParamMetaData(PreparedStatement stmt) {
        if (!LOG.isDebugEnabled()) { return; }

        try {
            ParameterMetaData meta= stmt.getParameterMetaData();
            LOG.debug("Param count: " + meta.getParameterCount());
            for (int i= 1; i <= meta.getParameterCount(); i++) {
                LOG.debug("Param " + i + ": " + meta.getParameterTypeName(i));
            }
        } catch (SQLException e) {
            LOG.warn("Debug code.  Exception expected to never happen.", e);
        }
    }

    /**
     * Convert a set of string values to a sql IN clause term <br>
     * e.g. 'value_1', 'val''ue_2'
     * 
     * @param set
     * @return the string
     */
    public static String toSqlInClause(Collection set) {

        StringBuffer buffer= new StringBuffer();
        for (Iterator iter= set.iterator(); iter.hasNext();) {
            String value= (String) iter.next();
            buffer.append('\'');
            // Quotes are doubled, so "it's" becomes 'it''s'; a null element is written as the text
            // null inside quotes, 'null', not as SQL NULL.
            buffer.append(value == null ? null : value.replace("'", "''"));
            buffer.append('\'');

            if (iter.hasNext()) {
                buffer.append(", ");
            }
        }
        // An empty collection gives an empty string, and "IN ()" is invalid SQL in most databases.
        return buffer.toString();
    }

}
