package com.quanotro.common.io;

import com.quanotro.common.SipRuntimeException;

import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class for file management
 */
public final class FileUtil {

    // Avoids instantiation
    private FileUtil() {
        throw new IllegalAccessError();
    }

    /**
     * Extracts the base name from the given file name without the extension.<br>
     * Example 1:<br>
     * Input : file.txt<br>
     * Output: file <br>
     * Example 2:<br>
     * Input : file.txt.sample<br>
     * Output: file.txt <br>
     *
     * @param fileName File name.
     * @return String Base name of the file.
     */
    public static String getBaseName(final String fileName) {
        // Blank names, including null, are returned as given; a leading dot gives an empty base,
        // so ".txt" becomes "".
        if (StringUtils.isNotBlank(fileName)) {
            final int fileExtensionIndex = fileName.lastIndexOf(".");
            if( fileExtensionIndex > -1) {
                return fileName.substring(0, fileExtensionIndex);
            }
        }
        return fileName;
    }

    /**
     * Check whether given file name has valid syntax.   
     *
     * @param baseName File name without extension
     */
    public static void validateFileBaseName(final String baseName) {
        // The dot is rejected as well, so the base name must already have its extension removed,
        // as getBaseName does.
        if (StringUtils.containsAny(baseName, "/\\?%*:|\"<>.,")){
            throw new SipRuntimeException("SIP-55014");
        }
    }

    /**
     * Check whether given file extension is valid extension.
     *
     * @param allowedFileExtensions Set of all valid extension
     * @param fileExtension Extension to be validated
     */
    public static void validateFileExtension(final Set<String> allowedFileExtensions, final String fileExtension) {
        // Only the candidate is lower-cased, so the allowed set must hold lower-case entries; a
        // null extension throws NullPointerException.
        if (!allowedFileExtensions.contains(fileExtension.toLowerCase())) {
            throw new SipRuntimeException("SIP-55013", fileExtension, null);
        }
    }
}
