/*
 * Checks FileUtil's file-name helpers: getBaseName drops only the last extension and returns a
 * name without a dot unchanged, base-name validation rejects dots and slashes, and the extension
 * check ignores case.
 */
package com.quanotro.common.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.quanotro.common.SipRuntimeException;

import java.util.Collections;

import org.junit.Test;

public class FileUtilTest {

    @Test
    public void baseNamesAndTheirValidation() {
        assertEquals("file", FileUtil.getBaseName("file.txt"));
        assertEquals("file.txt", FileUtil.getBaseName("file.txt.sample"));
        assertEquals("file", FileUtil.getBaseName("file"));
        // A blank name comes back as it is.
        assertEquals(" ", FileUtil.getBaseName(" "));
        FileUtil.validateFileBaseName("file_1");
        assertEquals("SIP-55014", assertThrows(SipRuntimeException.class, () -> FileUtil.validateFileBaseName("a.b"))
            .getErrorCode());
        assertEquals("SIP-55014", assertThrows(SipRuntimeException.class, () -> FileUtil.validateFileBaseName("a/b"))
            .getErrorCode());
        // An allowed set holding txt accepts TXT, while an extension outside the set fails with a
        // message naming it.
        FileUtil.validateFileExtension(Collections.singleton("txt"), "TXT");
        SipRuntimeException e = assertThrows(SipRuntimeException.class,
            () -> FileUtil.validateFileExtension(Collections.singleton("txt"), "exe"));
        assertEquals("SIP-55013: The file extension exe is not allowed.", e.getLocalizedMessage());
    }
}
