/*
 * Carries an error code with two messages: a fixed external message returned by
 * getLocalizedMessage, and an internal message returned by getMessage and toString that grows as
 * context is appended. Constructors build the external message, start the internal one from it,
 * then add arguments, internal detail and SQL diagnostics found in the cause chain. The static
 * helpers walk cause chains through getCause, which also follows SQLException next links, the EJB
 * caused-by accessor and RemoteException detail. They use that walk to collect messages, to find a
 * nested exception, or to add context to an already coded exception instead of wrapping it again.
 */
package com.quanotro.common;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SipRuntimeException
    extends RuntimeException
    implements SipErrorCoded, Serializable
{
    private static final long serialVersionUID = 1L;
    private final String errorCode;
    private final String externalMsg;
    /**
     * Each appendContext call replaces this with a longer string, so getMessage changes over the
     * exception's life.
     */
    private String internalMsg;

    /**
     * Adds the context in place and returns the same instance, so rethrowing it keeps the original
     * code and stack trace.
     */
    public static SipRuntimeException appendContext(Object contextData, SipRuntimeException cause)
    {
        cause.appendContext(contextData);
        return cause;
    }

    /**
     * Wraps a checked SipException and keeps its code and both messages; the constructor puts the
     * code in front of the external message only where it is not there already.
     */
    public static SipRuntimeException appendContext(Object contextData, SipException cause)
    {
        SipRuntimeException result = new SipRuntimeException(
            cause.getErrorCode(),
            cause.getLocalizedMessage(), cause.getMessage(), cause, false);
        result.appendContext(contextData);
        return result;
    }

    public static SipRuntimeException createAlreadyExternalized(String errorCode, String externalMsg, Object internalMsg, Throwable cause)
    {
        return new SipRuntimeException(errorCode, externalMsg, internalMsg, cause, true);
    }

    public static SipRuntimeException create(String errorCode, Object arg, Object internalMsg, Throwable cause)
    {
        return new SipRuntimeException(errorCode, arg, internalMsg, cause);
    }

    public static SipRuntimeException createNotExternalized(String externalMsg, Object internalMsg, Throwable cause)
    {
        return new SipRuntimeException(externalMsg, internalMsg, cause);
    }

    /**
     * Chooses where the context goes. If the exception itself is coded, it gets the context. If
     * its first cause is coded, the cause gets the wrapper's SQL diagnostics and then the context.
     * Otherwise a new SIP-09048 wrapper is built, whose internal message names the caught class
     * and the context.
     */
    public static SipRuntimeException appendContext(Object contextData, Exception cause)
    {
        Throwable causeCause = getCause(cause);
        if (cause instanceof SipRuntimeException)
        {
            return appendContext(contextData, (SipRuntimeException) cause);
        }
        else if (causeCause instanceof SipRuntimeException)
        {
            // getMissingContexts starts at the wrapper and stops at the coded cause, so only the
            // wrapper's own SQL state can be added.
            return ((SipRuntimeException) causeCause).appendMissingContext(cause).appendContext(contextData);
        }
        else
        {
            return new SipRuntimeException(
                "SIP-09048",
                null, cause.getClass().getName() + " caught for " + contextData, cause);
        }
    }

    /**
     * The 40 characters per message only sizes the buffer. Example: the messages "a" and "b" with
     * ", " give "a, b".
     */
    public static String getAllMessages(Throwable e, String delim)
    {
        List list = getAllMessages(e);
        StringBuffer result = new StringBuffer(list.size() * 40);
        for (int i = 0; i < list.size(); i++)
        {
            String each = (String) list.get(i);
            if (i != 0)
                result.append(delim);
            result.append(each);
        }
        return result.toString();
    }

    /**
     * A message is dropped only when it equals the one just before it. A wrapper repeating its
     * cause's text shows once, while equal messages further apart both appear.
     */
    public static List getAllMessages(Throwable e)
    {
        List result = new ArrayList();
        String previousMessage = null;
        while (e != null)
        {
            String message = getMessage(e);
            if (message != null && !message.equals(previousMessage))
                result.add(message);
            previousMessage = message;
            e = getCause(e);
        }

        return result;
    }

    /**
     * Reads getLocalizedMessage, which for this class is the external message without context. NUL
     * characters become spaces, and a null message falls back to toString.
     */
    private static String getMessage(Throwable ex)
    {
        String message = ex.getLocalizedMessage();
        if (message != null)
        {
            message = message.replace('\000', ' ');
            return message;
        }
        else
        {
            return ex.toString();
        }
    }

    /**
     * Returns the first exception in the chain that is an exType and, when substrings are given,
     * whose message contains any one of them. Returns null when none qualifies.
     */
    public static Throwable getNestedException(Throwable ex, Class exType, String[] msgSubstr)
    {
        while (ex != null)
        {
            if (exType.isInstance(ex))
                if (msgSubstr == null || msgSubstr.length == 0)
                {
                    return ex;
                } else
                {
                    String msg = getMessage(ex);
                    for (int index = 0; index < msgSubstr.length; index++)
                    {
                        if (msg.indexOf(msgSubstr[index]) >= 0)
                            return ex;
                    }

                }
            ex = getCause(ex);
        }
        return null;
    }

    public SipRuntimeException(String errorCode)
    {
        this(errorCode, null, null, null);
    }

    public SipRuntimeException(String errorCode, Object arg, Object internalMsg)
    {
        this(errorCode, arg, internalMsg, null);
    }

    /**
     * externalMsg comes from ExternalMsgUtil for the code and arg. The internal message starts
     * equal to it, then gains arg, internalMsg and the cause's SQL diagnostics in that order.
     * super receives only the code, but getMessage is overridden.
     */
    public SipRuntimeException(String errorCode, Object arg, Object internalMsg, Throwable cause)
    {
        super(errorCode, cause);
        this.errorCode = errorCode;
        externalMsg = ExternalMsgUtil.getMessage(errorCode, arg);
        this.internalMsg = externalMsg;
        appendContext(arg);
        appendContext(internalMsg);
        appendMissingContext(cause);
    }

    /**
     * The boolean only selects this overload; its value is not read. Example: code "SIP-1" with
     * "Disk full" gives "SIP-1: Disk full", while "SIP-1 Disk full" is kept as it is because it
     * already starts with the code.
     */
    public SipRuntimeException(String errorCode, String externalMsg, Object internalMsg,
        Throwable cause, boolean nothing)
    {
        super(errorCode, cause);
        // A null code becomes SIP-09069 before the prefix check, so the check uses the resolved
        // code.
        if (errorCode == null)
            this.errorCode = "SIP-09069";
        else
            this.errorCode = errorCode;
        if (externalMsg == null)
            externalMsg = "null";
        if (!externalMsg.startsWith(this.errorCode))
            this.externalMsg = this.errorCode + ": " + externalMsg;
        else
            this.externalMsg = externalMsg;
        this.internalMsg = this.externalMsg;
        appendContext(internalMsg);
        appendMissingContext(cause);
    }

    /**
     * Always uses code SIP-09069 and always adds it as a prefix, even when externalMsg already
     * starts with it. super receives the text without the prefix.
     */
    protected SipRuntimeException(String externalMsg, Object internalMsg, Throwable cause)
    {
        super(externalMsg, cause);
        errorCode = "SIP-09069";
        this.externalMsg = errorCode + ": " + externalMsg;
        this.internalMsg = this.externalMsg;
        appendContext(internalMsg);
        appendMissingContext(cause);
    }

    public SipRuntimeException appendContext(Object contextData)
    {
        if (contextData != null)
        {
            // Example: internal "E" with {"a", 1} becomes "E\n\ta;\t1;", with all array items on
            // one new line. A single value gives "E\n\tvalue".
            if (contextData instanceof Object[])
            {
                internalMsg = internalMsg + "\n";
                Object[] array = (Object[]) contextData;
                for (int i = 0; i < array.length; i++)
                    internalMsg = internalMsg + "\t" + array[i] + ";";

            } else
            {
                internalMsg = internalMsg + "\n\t" + contextData;
            }
        }
        return this;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public String getLocalizedMessage()
    {
        return externalMsg;
    }

    public String getMessage()
    {
        return internalMsg;
    }

    public String toString()
    {
        String s = getClass().getName();
        String s1 = getMessage();
        // Uses the internal message, so printed stack traces show all appended context.
        return s1 != null ? s + ": " + s1 : s;
    }

    private SipRuntimeException appendMissingContext(Throwable cause)
    {
        appendContext(getMissingContexts(cause));
        return this;
    }

    /**
     * The other links are tried only when the standard cause is null. The EJB type is matched by
     * exact class name, so its subclasses are not matched.
     */
    static Throwable getCause(Throwable exception)
    {
        Throwable cause = exception.getCause();
        if (cause == null)
            if (exception instanceof SQLException)
                cause = ((SQLException) exception).getNextException();
            else
            if (exception.getClass().getName().equals("javax.ejb.EJBException"))
                cause = getCauseUsingMethodName(exception, "getCausedByException");
            else
            if (exception instanceof RemoteException)
                cause = ((RemoteException) exception).detail;
        return cause;
    }

    /**
     * Any reflection failure gives null, and so does a method whose return type is not a
     * Throwable.
     */
    private static Throwable getCauseUsingMethodName(Throwable throwable, String methodName)
    {
        try
        {
            Class throwableClass = throwable.getClass();
            Method method = throwableClass.getMethod(methodName, (Class[]) null);
            if (method == null || !Throwable.class.isAssignableFrom(method.getReturnType()))
                return null;
            return (Throwable) method.invoke(throwable, (Object[]) null);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Stops at the first SipErrorCoded, so context already held by a coded exception is not
     * repeated. Only SQLExceptions add lines, joined with newline-tab, and each chained
     * SQLException adds its own line because getCause follows getNextException. Returns null when
     * there are none, and appendContext ignores null.
     */
    public static String getMissingContexts(Throwable exception)
    {
        StringBuffer result = null;
        for (; exception != null && !(exception instanceof SipErrorCoded);
            exception = getCause(exception))
        {
            String message;
            if (exception instanceof SQLException)
            {
                SQLException sqle = (SQLException) exception;
                message = "Caused by SQLException: sqlState=" + sqle.getSQLState() + "\terrorCode=" + sqle.getErrorCode() + "\t" + sqle.getLocalizedMessage();
            } else
            {
                message = null;
            }
            if (message != null)
            {
                if (result == null)
                    result = new StringBuffer();
                else
                    result.append("\n\t");
                result.append(message);
            }
        }

        return result != null ? result.toString() : null;
    }
}
