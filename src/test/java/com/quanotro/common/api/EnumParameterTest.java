/*
 * Tests EnumParameter, whose value is limited to a set. In its boolean form the value follows its
 * default until one is set. validateValue rejects a value outside the set only once the parameter
 * is required. A default outside the set, or an instance built without allowed values, fails with
 * SIP-09132. A copy must get a set of its own.
 */
package com.quanotro.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quanotro.common.SipRuntimeException;

import org.junit.Test;

public class EnumParameterTest {

    @Test
    public void booleanParameterFollowsItsDefaultUntilAValueIsSet() {
        EnumParameter flag = new EnumParameter("flag", true);
        flag.validateValue();
        // Built with default true, the flag reads true before any value is set.
        assertTrue(flag.isValueTrue());
        flag.setValue(EnumParameter.FALSE);
        assertFalse(flag.isValueTrue());
        flag.setValue("TRUE");
        // The text "TRUE" does not count as true.
        assertFalse(flag.isValueTrue());
    }

    @Test
    public void valuesOutsideTheSetFail() {
        EnumParameter color = new EnumParameter("color", "string", new String[] {"red", "blue"});
        color.setValue("green");
        // A value outside the set passes while the parameter is not required.
        color.validateValue();
        color.setRequired(true);
        // Once the parameter is required, the same value fails with SIP-09133.
        assertEquals("SIP-09133", assertThrows(SipRuntimeException.class, color::validateValue).getErrorCode());
        color.setValue("red");
        color.validateValue();
        color.setDefaultValue("green");
        // The value "red" is allowed, so here the failure comes from the default "green".
        assertEquals("SIP-09132", assertThrows(SipRuntimeException.class, color::validateValue).getErrorCode());
        assertEquals("SIP-09132", assertThrows(SipRuntimeException.class, new EnumParameter("e", "t")::validateValue)
            .getErrorCode());
    }

    @Test
    public void copyHasItsOwnSetAndFields() {
        EnumParameter original = new EnumParameter("color", "string", new String[] {"red"});
        original.setRequired(true);
        original.setValue("red");
        EnumParameter copy = new EnumParameter(original);
        copy.addEnumValue("blue");
        // Adding "blue" to the copy leaves the original with its single value.
        assertEquals(1, original.getEnumValues().size());
        assertEquals(2, copy.getEnumValues().size());
        assertTrue(copy.isRequired());
        assertEquals("red", copy.getValue());
    }
}
