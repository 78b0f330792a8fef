package com.quanotro.common.db;

import com.quanotro.common.SipRuntimeException;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * Maps column names to bean properties.
 */
public final class TableMapper {

    private TableMapper() {
        super();
    }

    /**
     * Sets the writable property of the bean whose name equals <code>name</code> ignoring case; a name that matches
     * no property is skipped.
     */
    public static void setIgnoreCase(Object bean, String name, Object value) {
        try {
            PropertyDescriptor[] descriptors = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
            for (int i = 0; i < descriptors.length; i++) {
                // Names come from accessors, for example setdbversion gives "dbversion". Only the
                // first writable match is set.
                if (descriptors[i].getWriteMethod() != null && descriptors[i].getName().equalsIgnoreCase(name)) {
                    descriptors[i].getWriteMethod().invoke(bean, new Object[] {value});
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a value of the wrong type, is rethrown with the class, name and
            // value as context.
            throw SipRuntimeException.appendContext(bean.getClass().getName() + "." + name + "=" + value, e);
        }
    }
}
