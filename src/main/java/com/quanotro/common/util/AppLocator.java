package com.quanotro.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * AppLocator allows storing and retrieving the location of web applications to/from the hub temp dir.
 * 
 */
public class AppLocator {
	private static final Logger LOG = Logger.getLogger(AppLocator.class);
	
	public static final String E360_app = "e360";
	public static final String IDD_app = "idd";
	
	private static final String WORK_FOLDER = "temp";
	/**
	 * FILE_EXT is the extension for the file that stores the application location on disk.
	 */
	private static final String FILE_EXT = ".txt";
	
	public static final int BUFFER_SIZE = 512;
	
	private String hubBaseDir;
	
	public AppLocator(String hubBaseDir) {
		this.hubBaseDir = hubBaseDir;
	}
	
	/**
	 * Stores application's full location on disk
	 * @param appName Name of the application to register the location of 
	 * @param path to be written out.
	 */
	public void registerLocation(String appName, String path) {
		File file = getFile(appName);
		
		// The file is truncated and rewritten on each call; the temp folder is not created here,
		// and a write failure is only logged.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(path.getBytes("utf-8"));
		} catch (IOException e) {
			LOG.error("Failed to register location of " + appName, e);
		}
	}

	private File getFile(String appName) {
		File folder = new File(hubBaseDir, WORK_FOLDER);
		return new File(folder, appName + FILE_EXT);
	}
	
	/**
	 * Reads application full path by reading the file content 
	 * @param appName to locate the content to be read.
	 * @param defaultPath if file is unreachable or can't be read
	 * @return content of the app location file or defaultPath if file doesn't exist or cannot be read
	 */
	public String getLocation(String appName, String defaultPath) {
		File file = getFile(appName);
		if (file.exists()) {
			try (FileInputStream fis = new FileInputStream(file)) {
				byte[] buf = new byte[BUFFER_SIZE];
				// One read of at most 512 bytes, so longer paths are cut off; an empty file makes
				// read return -1 and gives the default path.
				final int readSize = fis.read(buf);
				if (readSize != -1) {
					return new String(buf, 0, readSize, "utf-8");
				}
			} catch (IOException e) {
				LOG.error("Failed reading location for " + appName, e);
			}		
		}
		
		return defaultPath;
	}
	
}
