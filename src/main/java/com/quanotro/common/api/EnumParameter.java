package com.quanotro.common.api;

import com.quanotro.common.SipRuntimeException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Parameter whose value must be one of a set of allowed strings; a boolean parameter is the
 * special case with the set {"true", "false"}.
 */
public class EnumParameter extends Parameter {

    public static final String TRUE = "true";
    public static final String FALSE = "false";

    private Set enumValues;
    private static final long serialVersionUID = 1L;

    public EnumParameter() {
        super();
    }

    public EnumParameter(String name, String type) {
        super(name, type);
    }

    /**
     * A convenience method for boolean parameter construction. Sets up the enum values to "true" and "false" and
     * the specified boolean default value.
     * 
     * @param name
     *            the parameter name
     * @param defaultValue
     *            the boolean default value. The actual value is changed by passing a 'true' or 'false' String .
     * 
     */
    public EnumParameter(String name, boolean defaultValue) {
        this(name, "boolean", new String[] { TRUE, FALSE });
        setDefaultValue(defaultValue ? TRUE : FALSE);
    }

    public EnumParameter(String name, String type, String enumValues[]) {
        super(name, type);
        addEnumValues(enumValues);
    }

    /**
     * Copy constructor that builds a new set, so changing the copy's values leaves the source's
     * untouched; a null source set stays null.
     */
    public EnumParameter(EnumParameter that) {
        super(that);
        if (that.enumValues != null) {
            for (Iterator iter = that.enumValues.iterator(); iter.hasNext();) {
                String each = (String) iter.next();
                addEnumValue(each);
            }
        }
    }

    /**
     * Creates the set lazily and returns the live set, so adding to the result changes this
     * parameter.
     */
    public Set getEnumValues() {
        if (enumValues == null) {
            enumValues = new HashSet();
        }
        return enumValues;
    }

    public void setEnumValues(Set enumValues) {
        this.enumValues = enumValues;
    }

    public void addEnumValue(String value) {
        getEnumValues().add(value);
    }

    /**
     * A null array throws NullPointerException.
     */
    public void addEnumValues(String[] values) {
        for (int i = 0; i < values.length; i++) {
            addEnumValue(values[i]);
        }
    }

    @Override
    public void validateValue() {
        super.validateValue();

        // Only check defaultValue if its non null; a missing enum value set always fails
        if (enumValues == null || (getDefaultValue() != null && !enumValues.contains(getDefaultValue()))) {
            throw SipRuntimeException.create("SIP-09132", new String[] { getName(),
                    getDefaultValue() + enumValues }, this, null);
        }

        // Only a required parameter has its value checked, and a null value fails unless null was
        // added to the set.
        if (isRequired() && !enumValues.contains(getValue()))
            throw SipRuntimeException.create("SIP-09133", new String[] { getName(),
                    getValue() + enumValues }, this, null);
    }
    
    @Override
    public String toString() {
        return "{" + super.toString() + "; enumValues=" + enumValues + "}";
    }

    /**
     * Convenience method. Returns true if this parameter value is "true"; false otherwise.
     */

    public boolean isValueTrue() {
        // Compares case-sensitively, so "TRUE" or "True" gives false, as does a null value.
        return TRUE.equals(getValue());
    }
}
