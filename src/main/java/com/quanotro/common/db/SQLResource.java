package com.quanotro.common.db;

import com.quanotro.common.SipRuntimeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * SQLResource is a resource class for managing/abstracting the
 * differences in SQL dialect between different database products.
 * It also provides a central repository for all SQL.
 *
 * Given a sql_name, and dbProductName, this class will attempt to read the
 * following resources in order:
 *
 * sql_name.dbtype.sql
 * sql_name.dbname.sql
 * sql_name.sql
 *
 * Example resources for 2 versions of a hypothetical "my_sql" sql:
 *
 * my_sql.CUSTOMDB.sql
 * my_sql.MyDbNameExc2005.sql
 * my_sql.sql
 *
 * The resources are looked up relative to the class that loads them, or
 * relative to a directory given during object instantiation.
 *
 * The class implements simple token replacement via the
 * MessageFormat syntax.
 * 
 */
public class SQLResource {

    /**
     * Cache of SQL text keyed by the name given to getSQL, filled lazily and never evicted; the
     * HashMap is not synchronized, so concurrent getSQL calls on one instance are not guarded.
     */
    private final Map raw;
    
    private final Class context;

    private final File contextDir;
    
    /**
     * Normalized database type. for things like SQL2000 or ORACLE.
     */
    private final String dbtype;

    /**
     * Database name derived from the database product name.
     */
    private final String dbname;
    
    /**
     * Both dbtype and dbname are derived from the same product name, so a null dbProductName fails
     * with a NullPointerException in dbtype.
     */
    public SQLResource(Class context, String dbProductName) {
        raw = new HashMap();
        this.context = context;
        this.dbtype = dbtype(dbProductName);
        this.dbname = dbname(dbProductName);        
        this.contextDir = null;
    }
    
    /**
     * Determines the dbType and dbname from the database product name
     * reported by DBUtil.
     * @param context
     */
    public SQLResource(Class context) {
        raw = new HashMap();
        this.context = context;
        this.dbtype = dbtype(DBUtil.getDatabaseProductName());
        this.dbname = dbname(DBUtil.getDatabaseProductName());        
        this.contextDir = null;
    }

    /**
     * Creates SQLResource for XXX.DBTYPE.sql, XXX.DBNAME.sql and XXX.sql resources
     * relative to the specified database connection.
     * @param context - Class which loads/instantiates this SQLResource object
     * @param conn - Connection
     */
    public SQLResource(Class context, Connection conn) {
        this(context, null, conn);
    }
    
    /**
     * Creates SQLResource for XXX.DBTYPE.sql, XXX.DBNAME.sql and XXX.sql resources
     * relative to the specified connection and contextDir.
     * @param contextDir - File context
     * @param conn - Connection
     */
    public SQLResource(File contextDir, Connection conn) {
        this(null, contextDir, conn);
    }
    
    /**
     * Exactly one of context and contextDir is expected to be non-null; the error paths below
     * dereference contextDir whenever context is null.
     */
    private SQLResource(Class context, File contextDir, Connection conn) {
        raw = new HashMap();
        this.contextDir = contextDir;
        this.context = context;
        
        try {
            // Only the product name is read from the connection; the connection is neither kept
            // nor closed here.
            String dbprod = conn.getMetaData().getDatabaseProductName();
            this.dbtype = dbtype(dbprod);
            this.dbname = dbname(dbprod);                               
        } catch(SQLException sqlex) {
            throw new CommonDBException("SIP-09057",null,
                                "context=" + (context != null ? context.getName() : contextDir.getAbsolutePath()),sqlex);
        }
    }
    
    /**
     * A file is read at most once per name: the first result, dialect-specific or generic, is
     * cached and later edits to it are not seen.
     */
    public String getSQL(String name) {
        String rawResult = (String) raw.get(name);
        if(rawResult == null) {
            rawResult = readSql(name);
            raw.put(name, rawResult);
        }
        return rawResult;
    }
    
    /**
     * Uses MessageFormat to format the sql found using the input name,
     * replacing the {0} {1} {2} tokens with the given arguments.
     */
    public String getSQL (String name, Object[] templateArgs) {
        // The SQL text goes through MessageFormat, so literal single quotes must be doubled in the
        // file or they are taken as quoting and dropped.
        String rawResult = getSQL(name);
        return  MessageFormat.format(rawResult,templateArgs);
    }
        
    /**
     * Lookup order is dbtype, then dbname, then the generic file; for "Oracle" this tries
     * name.ORACLE.sql, name.Oracle.sql, then name.sql.
     */
    private String readSql(String name) {
        String filename = name + "." + this.dbtype + ".sql";
        InputStream is = getResourceStream(filename);
        
        if(is == null) {
            filename = name + "." + this.dbname + ".sql";
            is = getResourceStream(filename);
            
            if(is == null) {
                String genericFilename = name + ".sql";
                is = getResourceStream(genericFilename);
                
                if(is == null) {
                    throw new CommonDBException("SIP-09003",
                            new String[] {name,(context != null ? context.getName() : contextDir.getAbsolutePath()), filename, genericFilename},
                            toString(), null);  
                }
                
                // filename is updated so that a later read error names the file actually opened.
                filename = genericFilename;
            }
        }

        // The stream passed on is closed after reading.
        return readSql(name, filename, is);
    }
    
    /**
     * A class context resolves names relative to that class's package; a directory context only
     * opens files that are readable.
     */
    private InputStream getResourceStream(String filename) {
        if (context != null) {
            return context.getResourceAsStream(filename);
        } else if (contextDir != null) {
            final File file = new File(contextDir, filename);
            if (file.canRead()) {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException unexpected) {
                    // We already checked canRead
                    return null;
                }
            } else {
                return null;
            }
        } else {
            // Reached only when neither a class nor a directory was supplied.
            throw SipRuntimeException.createNotExternalized(filename, filename, null);
        }
    }
    
    /** Read SQL contents from the given input stream, ignoring comment lines. */
    private String readSql (String name, String filename, InputStream is) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(is))) {
            
            String line;
            StringBuffer buf = new StringBuffer();
            while((line = in.readLine()) != null) {
                // Comment markers are matched after trimming, so indented comment lines are
                // skipped too, while kept lines are appended untrimmed.
                String tmp = line.trim();
                // Skip lines starting with the comment markers # and !
                // and the SQL comment --
                if(
                    tmp.indexOf("#") != 0 &&
                    tmp.indexOf("!") != 0 && 
                    tmp.indexOf("\n") != 0 && 
                    tmp.indexOf("--") != 0 
                   ) {
                    // Every kept line ends in a newline, so an empty file yields "" and a file of
                    // one line yields that line plus "\n".
                    buf.append(line + "\n");
                }
            }
            
            return buf.toString();
        } catch (IOException e) {
            throw new CommonDBException("SIP-09004",
                new String[] {name, (context != null ? context.getName() : contextDir.getAbsolutePath()), filename}, toString(), e);
        }
    }
    
    /**
     * Converts a DatabaseMetaData.getDatabaseProductName() to a dbtype.
     * @param dbProductName
     * @return the normalized database type, or the product name if it is not known
     */
    private String dbtype(String dbProductName) {
        // Exact, case-sensitive matches only; any unknown product name is returned unchanged and
        // becomes the dialect suffix.
        if(dbProductName.equals("Microsoft SQL Server")) {
            return "SQL2000";
        }
        else if(dbProductName.equals("Oracle"))
        {
            return "ORACLE";
        }
        else if(dbProductName.indexOf("DB2") == 0 
             && dbProductName.substring(0,3).equals("DB2"))
        {
            return "DB2";
        }
        else{
            return dbProductName;
        }
    }
    /**
     * Do some sort of reverse mapping, to support if someone registers "ORACLE" or "SQL2000".
     * @param dbProductName - can be DBMS product name ("Microsoft SQL Server")
     * @return the base oracle/microsoft DBMS product name
     */
    private String dbname(String dbProductName) {
        // Here the input is matched against the normalized type names rather than product names,
        // so a real product name such as "Oracle" passes through unchanged.
        if(dbProductName.equals("SQL2000")){
            return "Microsoft SQL Server";
        }
        else if(dbProductName.equals("ORACLE"))
        {
            return "Oracle";
        }
        else{
            return dbProductName;
        }        
    }
    
        

    public String toString() {
        return "{" + super.toString() + " " +
        context + " " + dbname +
        " " + raw + "}";
    }

}
