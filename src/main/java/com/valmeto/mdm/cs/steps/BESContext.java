/*
 * Holds a request name and locale bound to the current thread through a static ThreadLocal.
 * setContext binds an instance, getContext and getContextLocale read it, and clearContext removes
 * it.
 */
package com.valmeto.mdm.cs.steps;

import java.util.Locale;

public class BESContext {


    public static void setContext(BESContext besContext) {
        BES_CONTEXT_THREAD_LOCAL.set(besContext);
    }

    public static BESContext getContext() {
        return BES_CONTEXT_THREAD_LOCAL.get();
    }

    /**
     * Call this when the request ends; otherwise a pooled thread keeps the previous request's
     * context.
     */
    public static void clearContext() {
        BES_CONTEXT_THREAD_LOCAL.remove();
    }

    /**
     * Returns null both when no context is bound and when the bound context has no locale.
     */
    public static Locale getContextLocale() {
        BESContext context = getContext();
        if(context == null) {
            return null;
        } else {
            return context.getLocale();
        }
    }

    private static final ThreadLocal<BESContext> BES_CONTEXT_THREAD_LOCAL = new ThreadLocal<BESContext>();

    private String requestName;
    private Locale locale;


    public BESContext(String requestName) {
        this(requestName, null);
    }

    public BESContext(String requestName, Locale locale) {
        this.requestName = requestName;
        this.locale = locale;
    }

    public String getRequestName() {
        return requestName;
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
