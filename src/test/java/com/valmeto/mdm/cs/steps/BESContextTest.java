/*
 * Checks that BESContext keeps one context per thread: later changes to the stored object show
 * through, another thread sees none, and clearing removes both the context and its locale.
 */
package com.valmeto.mdm.cs.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Locale;

import org.junit.Test;

public class BESContextTest {

    @Test
    public void contextBelongsToItsThreadUntilCleared() throws Exception {
        BESContext context = new BESContext("first", Locale.FRENCH);
        BESContext.setContext(context);
        context.setRequestName("second");
        assertEquals("second", BESContext.getContext().getRequestName());
        assertSame(Locale.FRENCH, BESContext.getContextLocale());
        // A one-element array lets the lambda report back, and its non-null start value proves the
        // other thread read null.
        Object[] seen = new Object[] {"unset"};
        Thread other = new Thread(() -> seen[0] = BESContext.getContext());
        other.start();
        other.join();
        assertNull(seen[0]);
        BESContext.clearContext();
        assertNull(BESContext.getContext());
        assertNull(BESContext.getContextLocale());
    }
}
