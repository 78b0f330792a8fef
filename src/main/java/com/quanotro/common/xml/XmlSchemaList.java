/*
 * Pairs a list of XSD texts with their version string. The list reference is stored as given, so
 * later changes the caller makes to that list show through.
 */
package com.quanotro.common.xml;

import java.util.List;

/**
 * XML schema documents (XSD texts) together with their version.
 */
public class XmlSchemaList {

    private final List<String> schemas;
    private final String schemasVersion;

    public XmlSchemaList(List<String> schemas, String schemasVersion) {
        this.schemas = schemas;
        this.schemasVersion = schemasVersion;
    }

    public List<String> getSchemas() {
        return schemas;
    }

    public String getSchemasVersion() {
        return schemasVersion;
    }
}
