/*
 * Pins down the message rules of SipRuntimeException through its factories and helpers. The
 * external message is the code followed by the formatted catalog text. The internal message
 * appends the argument, the internal text, and the SQLState, vendor code and text of an
 * SQLException found in the cause chain. The other tests check that appendContext reuses a coded
 * exception found in the chain instead of wrapping it. They also check how the cause chain is
 * searched for messages and nested exceptions.
 */
package com.quanotro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.Test;

public class SipRuntimeExceptionTest {

    /**
     * Its state 42S02, code 42 and text are what the internal messages are expected to contain;
     * the second test sets its cause, which a Throwable allows only once.
     */
    private final SQLException sqle = new SQLException("table missing", "42S02", 42);

    @Test
    public void codeGivesFormattedCatalogTextAndInternalMessageCarriesContext() {
        SipRuntimeException e = SipRuntimeException.create("SIP-09087", "jdbc:x", "driver", new IOException(sqle));
        assertEquals("SIP-09087", e.getErrorCode());
        assertEquals("SIP-09087: Could not connect to the database at jdbc:x.", e.getLocalizedMessage());
        // The SQL details are still found even though the SQLException sits one level below the
        // IOException cause.
        assertTrue(e.getMessage().startsWith(e.getLocalizedMessage() + "\n\tjdbc:x\n\tdriver\n\t"));
        assertTrue(e.getMessage().contains("sqlState=42S02\terrorCode=42\ttable missing"));

        // An array argument fills {0} and {1} of the catalog text; the internal message lists each
        // element followed by ";" on tab-separated entries.
        SipRuntimeException args = SipRuntimeException.create("SIP-09133", new String[] {"p", "x[a]"}, null, null);
        assertEquals("SIP-09133: The value of required parameter p is not one of its allowed values: x[a]",
            args.getLocalizedMessage());
        assertTrue(args.getMessage().endsWith("\n\tp;\tx[a];"));
        // SIP-00000 has no catalog text here, so the arguments are shown as a list after the code.
        assertEquals("SIP-00000: [a, b]", SipRuntimeException.create("SIP-00000", new Object[] {"a", "b"}, null, null)
            .getLocalizedMessage());
        // Text given without a code gets SIP-09069 in front of it.
        assertEquals("SIP-09069: text", SipRuntimeException.createNotExternalized("text", null, null)
            .getLocalizedMessage());
        // The code prefix appears once whether or not the given text already starts with "SIP-1:
        // ", as the next assertion shows.
        assertEquals("SIP-1: done", SipRuntimeException.createAlreadyExternalized("SIP-1", "SIP-1: done", null, null)
            .getLocalizedMessage());
        assertEquals("SIP-1: done", SipRuntimeException.createAlreadyExternalized("SIP-1", "done", null, null)
            .getLocalizedMessage());
    }

    @Test
    public void appendContextWrapsForeignExceptionsAndKeepsCodedOnes() {
        // A foreign exception is wrapped under SIP-09048, and its class name and the context go
        // into the internal message.
        SipRuntimeException foreign = SipRuntimeException.appendContext("ctx", new IllegalStateException("x"));
        assertEquals("SIP-09048", foreign.getErrorCode());
        assertTrue(foreign.getMessage().contains("java.lang.IllegalStateException caught for ctx"));

        SipRuntimeException coded = new SipRuntimeException("SIP-09102");
        // A coded exception comes back as the same object, with the context appended as its last
        // line.
        assertSame(coded, SipRuntimeException.appendContext("ctx", (Exception) coded));
        assertTrue(coded.getMessage().endsWith("\n\tctx"));

        SipRuntimeException nested = new SipRuntimeException("SIP-09100");
        sqle.initCause(nested);
        // The SQLException's cause is coded, so that nested exception is returned instead of a new
        // wrapper, and it now carries the SQL details.
        SipRuntimeException reused = SipRuntimeException.appendContext("outer", (Exception) sqle);
        assertSame(nested, reused);
        assertTrue(reused.getMessage().contains("sqlState=42S02"));

        SipException checked = new SipException("SIP-09089", "bad", "sql", new SQLException("m", "S1", 1));
        assertEquals("SIP-09089: The SQL update failed: bad", checked.getLocalizedMessage());
        // A checked SipException is wrapped: its code and external message are kept, and the new
        // internal message ends with the checked one's internal message and then the new context.
        SipRuntimeException wrapped = SipRuntimeException.appendContext("more", checked);
        assertEquals("SIP-09089", wrapped.getErrorCode());
        assertEquals(checked.getLocalizedMessage(), wrapped.getLocalizedMessage());
        assertTrue(wrapped.getMessage().endsWith("\n\t" + checked.getMessage() + "\n\tmore"));
        // The SQLException under a coded exception is not recorded a second time.
        assertNull(SipRuntimeException.getMissingContexts(checked));
        // The same SQLException under an uncoded exception is reported, with its SQLState S1.
        assertTrue(SipRuntimeException.getMissingContexts(new RuntimeException(checked.getCause())).contains("S1"));
    }

    @Test
    public void messagesAndNestedExceptionsAreFoundInTheCauseChain() {
        Exception chain = new RuntimeException("top", new RuntimeException("top", new IOException()));
        // The repeated "top" is listed once, and a cause without a message appears as its class
        // name.
        assertEquals(Arrays.asList("top", "java.io.IOException"), SipRuntimeException.getAllMessages(chain));
        assertEquals("top | java.io.IOException", SipRuntimeException.getAllMessages(chain, " | "));

        Exception middle = new IllegalStateException("needle here", new IllegalArgumentException("other"));
        Exception top = new RuntimeException("top", middle);
        // top is a RuntimeException but its message lacks "needle", so the search goes on to
        // middle.
        assertSame(middle, SipRuntimeException.getNestedException(top, RuntimeException.class, new String[] {"needle"}));
        // With a null filter, the first exception of the type matches, which is top itself.
        assertSame(top, SipRuntimeException.getNestedException(top, RuntimeException.class, null));
        assertNull(SipRuntimeException.getNestedException(top, IOException.class, null));
        assertNull(SipRuntimeException.getNestedException(top, RuntimeException.class, new String[] {"absent"}));
        assertFalse(SipRuntimeException.getAllMessages(top).isEmpty());
    }
}
