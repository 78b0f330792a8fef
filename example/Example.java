/*
 * Demonstrates the whole path with an in-memory H2 database. A context holding the URL, user name
 * and password goes to the connection factory, and the connection it returns is wrapped in DBConn.
 * DBConn runs a two-statement script and reads the row back. A script against a missing table then
 * shows the code, external message and internal message of the resulting CommonDBException.
 */
import com.quanotro.common.db.CommonDBException;
import com.quanotro.common.db.DBConn;
import com.valmeto.mdm.jdbc.connection.JdbcConnectionContext;
import com.valmeto.mdm.jdbc.connection.JdbcConnectionFactory;

import java.sql.Connection;

/**
 * Opens an H2 in-memory database through the connection factory, runs a script, reads a value back and shows the
 * messages of a failed statement.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        JdbcConnectionContext context = new JdbcConnectionContext();
        context.setJdbcURL("jdbc:h2:mem:example");
        context.setUsername("sa");
        context.setPassword("example");

        // The try-with-resources closes the connection itself; DBConn is closed first, inside the
        // block.
        try (Connection conn = JdbcConnectionFactory.getConnection(context)) {
            DBConn db = new DBConn(conn);
            db.executeScript("CREATE TABLE greeting (text VARCHAR(40));\n"
                + "INSERT INTO greeting VALUES ('hello from the script');");
            System.out.println("Read back: " + db.selectString("SELECT text FROM greeting"));

            try {
                // CommonDBException is unchecked, so this catch is the only thing that stops the
                // failure from ending main.
                db.executeScript("INSERT INTO no_such_table VALUES (1)");
            } catch (CommonDBException e) {
                System.out.println("Error code: " + e.getErrorCode());
                // The external message is the error code followed by its catalog text.
                System.out.println("External message: " + e.getLocalizedMessage());
                // The internal message repeats the external one and appends the context and the
                // SQL details of the cause.
                System.out.println("Internal message: " + e.getMessage());
            }
            db.close();
        }
    }
}
