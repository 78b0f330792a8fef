package com.quanotro.common.xml.sdo;

import java.util.List;

import org.eclipse.persistence.sdo.helper.SDOHelperContext;

/**
 * Defines XML schemas in an SDO helper context.
 */
public class XmlSchemaLoader {

    private final SDOHelperContext helperContext;

    public XmlSchemaLoader(SDOHelperContext helperContext) {
        this.helperContext = helperContext;
    }

    /**
     * Defines each schema, in order, through the context's XSDHelper.
     */
    public void loadSchemas(List<String> schemas) {
        for (String schema : schemas) {
            // Order matters, because a schema using another's types needs that schema defined
            // first. A failure stops the loop and leaves the earlier schemas defined.
            helperContext.getXSDHelper().define(schema);
        }
    }
}
