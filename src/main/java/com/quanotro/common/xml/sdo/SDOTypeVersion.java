package com.quanotro.common.xml.sdo;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import org.eclipse.persistence.sdo.helper.SDOHelperContext;

/**
 * Keeps the version of the schemas loaded in an SDO helper context inside the context itself, as the constant
 * property of a type in a namespace of its own, so that <code>reset()</code> empties it with the other types.
 */
public class SDOTypeVersion {

    private static final String VERSION_URI = "http://quanotro.com/common/xml/sdo/version";
    private static final String VERSION_TYPE = "SchemasVersion";
    private static final String VERSION_PROPERTY = "version";

    private final SDOHelperContext helperContext;

    public SDOTypeVersion(SDOHelperContext helperContext) {
        this.helperContext = helperContext;
    }

    /**
     * @return the schemas version stored in the context, or "" when none is
     */
    public String getVersion() {
        // A null type means setVersion has not run in this context since it was made or reset.
        Type type = helperContext.getTypeHelper().getType(VERSION_URI, VERSION_TYPE);
        // The version is the default of a constant property, so reading it needs no data object.
        return type == null ? "" : (String) type.getProperty(VERSION_PROPERTY).getDefault();
    }

    public void setVersion(String version) {
        SDOSimpleTypeFactory factory = new SDOSimpleTypeFactory(helperContext);
        // The version type is described as a DataObject of SDO's Type type and then defined in the
        // context.
        DataObject typeDef = helperContext.getDataFactory().create(SDOSimpleTypeFactory.SDO_NAMESPACE, "Type");
        typeDef.set("uri", VERSION_URI);
        typeDef.set("name", VERSION_TYPE);
        factory.createConstantProperty(typeDef, VERSION_PROPERTY, factory.getStringType(), version);
        factory.createType(typeDef);
    }
}
