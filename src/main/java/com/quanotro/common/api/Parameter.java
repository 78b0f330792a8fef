/*
 * Holds one parameter's name, type, value, default value and required flag as plain mutable
 * fields, with no checks in the setters. getValue falls back to the default while no value is set.
 * The copy constructor copies every field one by one. validateValue is an empty hook that accepts
 * anything, so any check must come from an overriding class.
 */
package com.quanotro.common.api;

import java.io.Serializable;

/**
 * A named, typed parameter with an optional default value.
 */
public class Parameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private String value;
    private String defaultValue;
    private boolean required;

    public Parameter() {
        super();
    }

    public Parameter(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Copies the raw value rather than getValue(), so the copy keeps falling back to its own
     * default instead of fixing the current default as its value.
     */
    public Parameter(Parameter that) {
        this.name = that.name;
        this.type = that.type;
        this.value = that.value;
        this.defaultValue = that.defaultValue;
        this.required = that.required;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the value set, or the default value while none is set
     */
    public String getValue() {
        // Example: with value null and default "red" this returns "red"; after setValue("blue") it
        // returns "blue"; setValue(null) brings back the fallback.
        return value != null ? value : defaultValue;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * A plain parameter accepts any value; subclasses add their checks.
     */
    public void validateValue() {
    }

    @Override
    public String toString() {
        // Prints the raw value field, not getValue(), so an unset value shows as null even when a
        // default exists.
        return "name=" + name + "; type=" + type + "; value=" + value + "; defaultValue=" + defaultValue
                + "; required=" + required;
    }
}
