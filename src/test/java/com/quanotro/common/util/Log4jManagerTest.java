/*
 * Checks that Log4jManager, once monitoring a config file, applies it and applies it again after
 * its modification time changes. It also checks that startStopMonitoring leaves a running monitor
 * running, and that monitoring a file that does not exist stops by itself.
 */
package com.quanotro.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class Log4jManagerTest {

    /**
     * Writes an XML config that sets only the root level, then sets the file's time explicitly so
     * that each rewrite reads as newer.
     */
    private static void writeConfig(File file, String level, long modified) throws Exception {
        Files.write(file.toPath(), ("<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
            + "<root><level value=\"" + level + "\"/></root></log4j:configuration>").getBytes());
        file.setLastModified(modified);
    }

    /**
     * Polls up to 50 times with 50 ms sleeps, about 2.5 seconds in all, before asserting the root
     * level.
     */
    private static void awaitRootLevel(Level level) throws InterruptedException {
        for (int i = 0; i < 50 && Logger.getRootLogger().getLevel() != level; i++) {
            Thread.sleep(50);
        }
        assertEquals(level, Logger.getRootLogger().getLevel());
    }

    @Test
    public void configFileChangesAreAppliedWithinTheInterval() throws Exception {
        File config = File.createTempFile("log4j", ".xml");
        writeConfig(config, "ERROR", 10000);
        Log4jManager manager = new Log4jManager(config, 100);
        manager.startMonitoring();
        awaitRootLevel(Level.ERROR);
        writeConfig(config, "WARN", 20000);
        awaitRootLevel(Level.WARN);
        manager.startStopMonitoring();
        assertTrue(manager.isMonitoring());
        manager.stopMonitoring();
        assertFalse(manager.isMonitoring());

        Log4jManager missing = new Log4jManager(new File(config.getPath() + ".missing"), 100);
        missing.startMonitoring();
        Thread.sleep(200);
        assertFalse(missing.isMonitoring());
    }
}
