package com.quanotro.common.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
        super();
    }

    /**
     * @param text
     *            properties in the <code>java.util.Properties</code> format, one name=value a line
     */
    public static Properties propertiesFromString(String text) throws IOException {
        Properties result = new Properties();
        // Escapes are decoded and '#' or '!' lines are comments, as in any properties text. A null
        // text throws.
        result.load(new StringReader(text));
        return result;
    }
}
