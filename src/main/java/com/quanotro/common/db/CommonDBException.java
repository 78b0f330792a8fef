package com.quanotro.common.db;

import com.quanotro.common.SipRuntimeException;

/**
 * A database failure with an error code of the message catalog.
 */
public class CommonDBException extends SipRuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * This is unchecked through SipRuntimeException, which builds both messages from these four
     * arguments.
     */
    public CommonDBException(String errorCode, Object arg, Object internalMsg, Throwable cause) {
        super(errorCode, arg, internalMsg, cause);
    }
}
