package com.quanotro.common;

/**
 * An exception that carries an error code of the message catalog.
 */
public interface SipErrorCoded {

    /**
     * The code is the key of the exception's text in the message catalog.
     */
    String getErrorCode();
}
