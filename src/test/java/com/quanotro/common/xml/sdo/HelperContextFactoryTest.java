/*
 * Checks that HelperContextFactory keeps one SDO helper context per key, built from the schemas a
 * provider supplies, and rebuilds it only when the provider's schemas version calls for it.
 * isReloadNeeded is tested on its own with pairs of versions. A separate case builds a type by
 * hand through SDOSimpleTypeFactory and creates a data object from it.
 */
package com.quanotro.common.xml.sdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quanotro.common.xml.XmlSchemaList;
import com.quanotro.common.xml.XmlSchemaProvider;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.util.Collections;

import org.eclipse.persistence.sdo.helper.SDOHelperContext;
import org.junit.Test;

public class HelperContextFactoryTest {

    private static final String URI = "urn:test";

    /** Hands in one schema defining the named complex type, and counts how often it is asked for. */
    private static class Provider implements XmlSchemaProvider<RuntimeException> {
        /**
         * version is reported both by getSchemasVersion and inside the returned schema list;
         * typeName decides which complex type the schema defines.
         */
        String version;
        String typeName;
        int loads;

        public String getSchemasVersion() {
            return version;
        }

        public XmlSchemaList getSchemas() {
            // Each call counts as one load, so the test can tell a cached context from a rebuilt
            // one.
            loads++;
            return new XmlSchemaList(Collections.singletonList(
                "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"" + URI + "\">"
                    + "<xsd:complexType name=\"" + typeName + "\"><xsd:sequence>"
                    + "<xsd:element name=\"id\" type=\"xsd:string\"/></xsd:sequence></xsd:complexType>"
                    + "</xsd:schema>"), version);
        }
    }

    @Test
    public void contextHoldsSchemaTypesAndReloadsOnNewVersion() {
        Provider provider = new Provider();
        provider.version = "1";
        provider.typeName = "Customer";
        SDOHelperContext context = HelperContextFactory.getHelperContextReloadIfNeeded("hub", provider);
        assertNotNull(context.getTypeHelper().getType(URI, "Customer"));
        // With the same key and an unchanged version, the cached context comes back and the
        // provider is not asked again.
        assertSame(context, HelperContextFactory.getHelperContextReloadIfNeeded("hub", provider));
        assertEquals(1, provider.loads);

        // A new version rebuilds the context from fresh schemas, so the old type is gone and the
        // stored version reads 2.
        provider.version = "2";
        provider.typeName = "Supplier";
        SDOHelperContext reloaded = HelperContextFactory.getHelperContextReloadIfNeeded("hub", provider);
        assertEquals(2, provider.loads);
        assertNotNull(reloaded.getTypeHelper().getType(URI, "Supplier"));
        assertNull(reloaded.getTypeHelper().getType(URI, "Customer"));
        assertEquals("2", new SDOTypeVersion(reloaded).getVersion());

        // Removing the key leaves the old context with an empty version, and the next request
        // loads the schemas again.
        HelperContextFactory.removeHelperContext("hub");
        assertEquals("", new SDOTypeVersion(reloaded).getVersion());
        HelperContextFactory.getHelperContextReloadIfNeeded("hub", provider);
        assertEquals(3, provider.loads);
    }

    @Test
    public void reloadIsNeededForAnEmptyContextOrAnotherSchemasVersion() {
        // With the current version first: an empty current version reloads even against an empty
        // offer, 2 against an empty offer does not, 2 against 3 does, and equal versions do not.
        assertTrue(HelperContextFactory.isReloadNeeded("", "3"));
        assertTrue(HelperContextFactory.isReloadNeeded("", ""));
        assertTrue(HelperContextFactory.isReloadNeeded("2", "3"));
        assertFalse(HelperContextFactory.isReloadNeeded("2", ""));
        assertFalse(HelperContextFactory.isReloadNeeded("3", "3"));
    }

    @Test
    public void simpleTypeFactoryDefinesTypeWithConstantAndChangeSummary() {
        SDOHelperContext context = new SDOHelperContext();
        SDOSimpleTypeFactory factory = new SDOSimpleTypeFactory(context);
        DataObject typeDef = context.getDataFactory().create(SDOSimpleTypeFactory.SDO_NAMESPACE, "Type");
        typeDef.set("uri", URI);
        typeDef.set("name", "Order");
        // The boolean marks a many-valued property; the constant property is read-only and takes
        // the given value as its default, and addChangeSummary lets created objects carry a change
        // summary.
        factory.createProperty(typeDef, "name", factory.getStringType(), false);
        factory.createProperty(typeDef, "counts", factory.getIntegerType(), true);
        factory.createConstantProperty(typeDef, "kind", factory.getStringType(), "order");
        factory.addChangeSummary(typeDef);
        // createType registers the type in the context, so the type helper returns this same
        // instance.
        Type type = factory.createType(typeDef);

        assertSame(type, context.getTypeHelper().getType(URI, "Order"));
        assertTrue(type.getProperty("kind").isReadOnly());
        assertTrue(type.getProperty("counts").isMany());
        DataObject order = context.getDataFactory().create(type);
        assertEquals("order", order.get("kind"));
        order.set("name", "first");
        order.getList("counts").add(Integer.valueOf(3));
        assertEquals("first", order.getString("name"));
        assertEquals(Integer.valueOf(3), order.getList("counts").get(0));
        assertNotNull(order.getChangeSummary());
    }
}
