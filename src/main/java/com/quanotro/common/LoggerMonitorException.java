package com.quanotro.common;

/**
 * Raised when the log4j configuration monitor cannot be restarted.
 */
public class LoggerMonitorException extends SipException {

    private static final long serialVersionUID = 1L;

    /**
     * SipException builds both messages from the same four arguments.
     */
    public LoggerMonitorException(String errorCode, Object arg, Object internalMsg, Throwable cause) {
        super(errorCode, arg, internalMsg, cause);
    }
}
