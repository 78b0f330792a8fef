package com.quanotro.common;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

/**
 * Builds the external message of an error code from the message catalog ExternalMessages.properties.
 */
public final class ExternalMsgUtil {

    /**
     * The catalog is loaded once, for the default locale, on first use of the class. A missing
     * catalog makes that first use fail.
     */
    private static final ResourceBundle CATALOG = ResourceBundle.getBundle("com.quanotro.common.ExternalMessages");

    private ExternalMsgUtil() {
        super();
    }

    /**
     * @param errorCode
     *            the code looked up in the catalog
     * @param arg
     *            an <code>Object[]</code> fills {0}, {1}, ...; any other non-null value fills {0}
     * @return "CODE: text", or "CODE: " followed by the arguments as given when the catalog lacks the code
     */
    public static String getMessage(String errorCode, Object arg) {
        // A single value, including null, becomes a one-element array, so a catalog text shows
        // "null" in {0} for it.
        Object[] args = arg instanceof Object[] ? (Object[]) arg : new Object[] {arg};
        if (errorCode != null && CATALOG.containsKey(errorCode)) {
            return errorCode + ": " + MessageFormat.format(CATALOG.getString(errorCode), args);
        }
        // With no catalog text, an array prints as a list and null prints as nothing. For example,
        // {"a","b"} gives "CODE: [a, b]".
        return errorCode + ": " + (arg == null ? "" : arg instanceof Object[] ? Arrays.asList(args) : arg);
    }
}
