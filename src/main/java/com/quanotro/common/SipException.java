package com.quanotro.common;

import java.io.Serializable;

/**
 * Checked twin of {@link SipRuntimeException}: the external message comes from the catalog, the internal one also
 * carries arg, internalMsg and the SQL details of the cause.
 */
public class SipException extends Exception implements SipErrorCoded, Serializable {

    private static final long serialVersionUID = 1L;
    private final String errorCode;
    private final String externalMsg;
    private final String internalMsg;

    public SipException(String errorCode, Object arg, Object internalMsg, Throwable cause) {
        // The superclass message is only the code, so getMessage is overridden to return the
        // internal message.
        super(errorCode, cause);
        this.errorCode = errorCode;
        // Both messages are built exactly as the unchecked twin builds them.
        SipRuntimeException twin = new SipRuntimeException(errorCode, arg, internalMsg, cause);
        // The twin only builds the two texts and is never thrown. Both strings are fixed here.
        this.externalMsg = twin.getLocalizedMessage();
        this.internalMsg = twin.getMessage();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getLocalizedMessage() {
        return externalMsg;
    }

    public String getMessage() {
        return internalMsg;
    }
}
