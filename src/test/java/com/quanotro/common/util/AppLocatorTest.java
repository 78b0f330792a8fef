package com.quanotro.common.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AppLocatorTest {

    @Test
    public void registeredLocationIsReadBackAndUnknownGivesDefault() throws Exception {
        File hub = Files.createTempDirectory("hub").toFile();
        // Locations are kept in temp/<app>.txt under the hub directory, which is created here up
        // front.
        new File(hub, "temp").mkdir();
        AppLocator locator = new AppLocator(hub.getPath());
        locator.registerLocation(AppLocator.IDD_app, "/opt/app/idd");
        // A fresh locator reads the value back from that file.
        assertEquals("/opt/app/idd", new AppLocator(hub.getPath()).getLocation(AppLocator.IDD_app, "/default"));
        assertEquals("/opt/app/idd", new String(Files.readAllBytes(new File(hub, "temp/idd.txt").toPath()), "utf-8"));
        assertEquals("/default", locator.getLocation(AppLocator.E360_app, "/default"));
        // An empty file still yields the default.
        new File(hub, "temp/e360.txt").createNewFile();
        assertEquals("/default", locator.getLocation(AppLocator.E360_app, "/default"));
    }
}
