package com.quanotro.common.db;

import com.quanotro.common.SipRuntimeException;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Wraps a {@link Connection} in a connection-ish API.
 */
@Deprecated
public class DBConn {

    /**
     * Wrapper that tracks whether it owns the connection: instances that created the connection
     * close it, instances that wrap a caller's connection leave closing to the caller.
     */
    private final Connection conn;
    private final boolean isConnToBeClosed;
    private final SQLResource sqlr;
    private Logger log = Logger.getLogger(DBConn.class);

    /**
     * Constructor Creates the underlying <code>Connection</code> using {@link DBUtil#createConnection()}.
     */
    public DBConn() {
        this((SQLResource) null);
    }

    public DBConn(SQLResource sqlr) {
        this.conn = DBUtil.createConnection();
        // This instance opened the connection, so close() must release it.
        this.isConnToBeClosed = true;
        this.sqlr = sqlr;
    }

    /**
     * Constructor Wraps the given <code>Connection</code>, which is not closed by {@link #close()}.
     * 
     * @param conn
     */
    public DBConn(Connection conn) {
        this(conn, null);
    }

    /**
     * Constructor Creates the underlying <code>Connection</code>.
     * 
     * @param info
     *            optional addition info about the connection, such as type and database name
     */
    public DBConn(ConnectionInfo info) {
        this.conn = DBUtil.createConnection(info);
        this.isConnToBeClosed = true;
        this.sqlr = null;
    }

    /**
     * Constructor Wraps the given <code>Connection</code>, which is not closed by {@link #close()}.
     * 
     * @param conn
     * @param sqlr
     */
    public DBConn(Connection conn, SQLResource sqlr) {
        this.conn = conn;
        // The caller owns this connection; close() leaves it open.
        this.isConnToBeClosed = false;
        this.sqlr = sqlr;
    }

    /**
     * Constructor.
     * 
     * @param conn
     * @param sqlr
     * @param log
     *            overriding the default log, to control what class is logged out of
     */
    public DBConn(Connection conn, SQLResource sqlr, Logger log) {
        this(conn, sqlr);
        this.log= log;
    }

    /**
     * Close quietly the <code>Connection</code>.
     * 
     * @see DBUtil#closeQuietly(Connection)
     */
    public void close() {
        // A wrapped connection is never closed here, because the caller may still be using it.
        if (this.isConnToBeClosed) {
            DBUtil.closeQuietly(this.conn);
        }
    }

    /**
     * Close quietly the <code>DBConn</code>.
     * 
     * @see #close()
     */
    public static void closeQuietly(DBConn db) {
        if (db != null) {
            db.close();
        }
    }

    /**
     * @return <code>conn</code> (possibly <code>null</code>)
     */
    public Connection getConnection() {
        return this.conn;
    }

    /**
     * @return <code>sqlr</code> (possibly <code>null</code>)
     */
    public SQLResource getSQLResource() {
        return this.sqlr;
    }

    /**
     * Select an expecting singular string.
     * 
     * @param sql
     * @return the first <code>String</code> selected, never <code>null</code>
     * @throws CommonDBException
     *             if no value or a <code>null</code> value is selected
     */
    public String selectStringRequired(String sql) {
        // A missing row and a SQL NULL in the first column both end up here, so neither can be
        // told apart from the other by the caller.
        final String result= selectString(sql);
        if (result == null)
            throw new CommonDBException("SIP-09099", sql, null, null);
        return result;
    }

    /**
     * Select a singular string.
     * @param sql
     * @return the first <code>String</code> selected, possibly <code>null</code>
     */
    public String selectString(String sql) {
        Statement stmt= null;
        ResultSet rs= null;
        try {
            stmt= this.conn.createStatement();
            rs= stmt.executeQuery(sql);
            // Only the first row and first column are read; any further rows are ignored.
            if (!rs.next())
                return null;
            final Object object= rs.getObject(1);
            if (object instanceof String)
                return (String) object;
            if (object instanceof Clob) {
                Clob clob= (Clob) object;
                // Clob positions start at 1, and the length is cast to int, so a value past
                // Integer.MAX_VALUE characters would be cut off or fail.
                return clob.getSubString(1, (int) clob.length());
            }
            // The null check comes after the type tests because instanceof is false for null; a
            // non-String, non-Clob value goes through getString for the driver's text conversion.
            if (object == null) return null;
            return rs.getString(1);
        } catch (SQLException e) {
            throw new CommonDBException("SIP-09100", null, sql, e);
        } finally {
            // Passes a null connection so that only the statement and result set are closed; the
            // connection stays open for further calls.
            DBUtil.closeQuietly(null, stmt, rs);
        }
    }

    /**
     * Select one column of multiple rows of strings.
     * 
     * @param sql
     * @return <code>List</code> of <code>String</code>s as selected
     */
    public List selectListOfStrings(String sql) {
        Statement stmt= null;
        ResultSet rs= null;
        List list= new ArrayList();
        try {
            stmt= this.conn.createStatement();
            rs= stmt.executeQuery(sql);
            while (rs.next()) {
                list.add(rs.getString(1));
            }
            return list;
        } catch (SQLException e) {
            throw new CommonDBException("SIP-09101", null, sql, e);
        } finally {
            DBUtil.closeQuietly(null, stmt, rs);
        }
    }

    /**
     * Select a singular time stamp.
     * @param sql
     * @return the first <code>Timestamp</code> selected, possibly <code>null</code>
     */
    public Timestamp selectTimestamp(String sql) {
        Statement stmt= null;
        ResultSet rs= null;
        try {
            stmt= this.conn.createStatement();
            rs= stmt.executeQuery(sql);
            if (!rs.next())
                return null;
            return rs.getTimestamp(1);
        } catch (SQLException e) {
            throw new CommonDBException("SIP-09100", null, sql, e);
        } finally {
            DBUtil.closeQuietly(null, stmt, rs);
        }
    }

    /**
     * Execute update SQL using <code>Statement</code>.
     * 
     * @param sql
     *            the update SQL to execute
     * @return the value from {@link Statement#executeUpdate(String)}
     * @throws CommonDBException
     * @see DBUtil#executeUpdate(Connection, String)
     */
    public int executeUpdate(String sql) {
        Statement stmt= null;
        try {
            stmt= this.conn.createStatement();
            return stmt.executeUpdate(sql);
        } catch (SQLException e) {
            throw new CommonDBException("SIP-09102", null, sql, e);
        } finally {
            DBUtil.closeQuietly(stmt);
        }
    }

    /**
     * Execute update SQL using <code>Statement</code>.
     * 
     * @param akey
     *            key in the {@link SQLResource} of the SQL to execute.
     * @param arguments
     *            arguments
     * @return the value from {@link Statement#executeUpdate(String)}
     * @throws CommonDBException
     * @see DBUtil#executeUpdate(Connection, String)
     */
    public int executeUpdateSqlr(String akey, Object[] arguments) {
        try {
            // A null sqlr throws NullPointerException here, and it gets the key appended like any
            // other failure.
            return executeUpdate(this.sqlr.getSQL(akey, arguments));
        } catch (RuntimeException e) {
            // Arrays.toString also takes a null arguments array, so the original exception is kept.
            throw SipRuntimeException.appendContext(akey + Arrays.toString(arguments), e);
        }
    }

    /**
     * Run the supplied SQL script on this connection.
     * 
     * @param script
     *            the script to be run
     */

    public void executeScript(String script) {

        // A null or empty script is a no-op, so no statement is created.
        if (script == null || script.length() == 0)
            return;
        SqlScriptParser parser= new SqlScriptParser(script);
        try {
            parser.parse();

            for (Iterator iter= parser.getSQLs().iterator(); iter.hasNext();) {
                String sql= (String) iter.next();
                Statement stmt= null;
                try {
                    // Each statement gets its own Statement, closed before the next runs; the
                    // first failure stops the rest of the script, and earlier statements are not
                    // rolled back here.
                    stmt= this.conn.createStatement();
                    boolean isRS= stmt.execute(sql);
                    if (isRS) {
                        log.debug("executeScript: " + sql + " produced ResultSet.");
                    } else {
                        log.debug("executeScript UpdateCount=" + stmt.getUpdateCount() + " from " + sql);
                    }
                } catch (SQLException e) {
                    throw new CommonDBException("SIP-09084", (e.getLocalizedMessage()), sql, e);
                } finally {
                    DBUtil.closeQuietly(stmt);
                }
            }
        } catch (IOException e) {
            throw new CommonDBException("SIP-09085", e.getLocalizedMessage(), script, e);

        }
    }
}
