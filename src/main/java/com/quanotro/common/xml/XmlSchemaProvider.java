package com.quanotro.common.xml;

/**
 * Hands in a caller's XML schemas and their version.
 *
 * @param <E> the exception the caller's source of schemas may throw
 */
public interface XmlSchemaProvider<E extends Exception> {

    String getSchemasVersion() throws E;

    /**
     * The returned list carries its own version, besides getSchemasVersion.
     */
    XmlSchemaList getSchemas() throws E;
}
