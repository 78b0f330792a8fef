package com.quanotro.common.util;

import com.quanotro.common.LoggerMonitorException;

import java.io.File;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Monitors the log4j configuration file for updates and dynamically reconfigures the log4j subsystem.
 * 
 */
public class Log4jManager {
	public static final long DEFAULT_MONITORING_INTERVAL = 60000;

	private static final Logger LOG = Logger.getLogger(Log4jManager.class);

	private File logConfigFile;
	private long lastUpdateTimestamp;
	private Log4jMonitorThread monitorThread;
	private long monitoringInterval;

	public long getMonitoringInterval() {
		return monitoringInterval;
	}

	public void setMonitoringInterval(long monitoringInterval) {
		this.monitoringInterval = monitoringInterval;
	}

	/**
	 * Construct instance of the class, but does not start monitoring.
	 */
	public Log4jManager(File logConfigFile) {
		this.logConfigFile = logConfigFile;
		this.monitoringInterval = DEFAULT_MONITORING_INTERVAL;
	}

	/**
	 * Construct instance of the class, but does not start monitoring.
	 */
	public Log4jManager(File logConfigFile, long monitoringInterval) {
		this.logConfigFile = logConfigFile;
		this.monitoringInterval = monitoringInterval;
	}

	/**
	 * Starts monitoring configuration file monitoring in a separate thread. If the config file is updated the thread dynamically
	 * reconfigures the log4j subsystem with the new values. If the thread is already started this
	 * method does nothing.
	 */
	public synchronized void startMonitoring() {
		LOG.debug("Starting log4j monitoring...");
		if (monitorThread == null) {
			monitorThread = new Log4jMonitorThread();
			monitorThread.start();
		} else {
			LOG.info("log4j monitoring thread already started.");
		}
		LOG.info("Log4j monitoring started.");
	}

	/**
	 * Stops monitoring configuration file monitoring. If the monitoring is not started this method does nothing.
	 */
	public synchronized void stopMonitoring() {
		LOG.debug("Stopping log4j monitoring...");
		if (monitorThread != null) {
			monitorThread.stopMonitoring();
			try {
				// The join waits up to two minutes, because the worker only checks its flag
				// between sleeps of the monitoring interval.
				monitorThread.join(2 * 60 * 1000);
			} catch (InterruptedException e) {
				LOG.debug("Stopping monitoring has been interrupted", e);
			}
			// The reference is cleared even if the join timed out, so a later start can leave an
			// old thread alive beside the new one.
			monitorThread = null;
		} else {
			LOG.info("log4j monitoring thread already stopped.");
		}
		LOG.info("Log4j monitoring stopped.");
	}
	
	/**
	 * Check if log4j monitoring is started.
	 */
	public synchronized boolean isMonitoring() {
		// A thread that exited early, for example because the config file was missing, counts as
		// not monitoring even though the reference is still set.
		return monitorThread != null && monitorThread.isAlive();
	}

	/**
	 * Restart log4j monitoring.
	 * 
	 * @throws LoggerMonitorException
	 */
	public synchronized void startStopMonitoring() throws LoggerMonitorException {
		// Both steps run under this instance's lock, so no other start or stop call can interleave
		// between them.
		stopMonitoring();
		startMonitoring();
	}

	// //////////////////////////////////////////////
	// Log4j monitoring thread
	private class Log4jMonitorThread extends Thread {
		/**
		 * Volatile so the flag written by stopMonitoring is seen by the running loop.
		 */
		private volatile boolean continueMonitoring = true;

		@Override
		public void run() {
			// Existence is checked only once at start; a file created later is never picked up by
			// this thread.
			if (!logConfigFile.exists()) {
				LOG.warn("Log4j monitoring has not been started because config file '" + logConfigFile.getAbsolutePath()
						+ "' does not exist.");
				return;
			}

			LOG.debug("Log4j monitoring thread started");
			try {
				// Since lastUpdateTimestamp starts at 0, the first pass always reconfigures log4j
				// from the file.
				while (continueMonitoring) {
					if (isConfigFileUpdated()) {

						LOG.info("Root log level before update: "	+ Logger.getRootLogger().getLevel());
						// The existing configuration is reset before the file is applied, so
						// appenders set elsewhere in code are dropped as well.
						LogManager.resetConfiguration();
						DOMConfigurator.configure(logConfigFile.getAbsolutePath());
						LOG.info("Log configuration updated from: " + logConfigFile.getAbsolutePath());
						LOG.info("Root log level after update: " + Logger.getRootLogger().getLevel());

						lastUpdateTimestamp = logConfigFile.lastModified();
					}

					// Wait till next check.
					sleep(monitoringInterval);
				}
			} catch (InterruptedException e) {
				LOG.debug("Log4j configuration monitoring thread was interrupted.", e);
			}
			LOG.debug("Log4j monitoring thread finished.");
		}

		public void stopMonitoring() {
			continueMonitoring = false;
		}

		private boolean isConfigFileUpdated() {
			// If the file is deleted, lastModified returns 0 and no reload is triggered.
			return lastUpdateTimestamp < logConfigFile.lastModified();
		}
	}

}
