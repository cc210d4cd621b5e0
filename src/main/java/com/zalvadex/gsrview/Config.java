/*
 * Holds application-wide settings in static state: a home directory, the Properties read from
 * config.properties there, the locale and a SoftResourceBundle for menu text. setHomePath has to
 * run first: it chooses the directory, creates and seeds it if needed, then loads the properties,
 * locale and bundle. getHomePath stops the process when setHomePath has not run. setCurrentPath
 * writes the properties back to the file.
 */
package com.zalvadex.gsrview;

import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;

public class Config {
	public static final String CONFIG_NAME = "config.properties";
	public static String version = "1.37";
	public static final String RESOURCE_NAME = "com.zalvadex.gsrview.menu";
	public static final boolean isCalibrate = false;

	private static SoftResourceBundle srb;

	public static Properties getConfig() {
		return config;
	}

	public static void setConfig(Properties config) {
		Config.config = config;
	}

	public static Properties config;
	public static boolean isMaxLogging = true;
	public static String locale = "en";
	public static String currentPath = null;

	@Override
	public String toString() {
		return "Version=" + version + "\n"
				+ Config.CONFIG_NAME + ":\n"
				+ config.toString();
	}

	static public SoftResourceBundle getSrb() {
		// Built once, with the default JVM locale set from locale first so getBundle picks the
		// matching translation; setHomePath may replace it.
		if (srb == null) {
			Locale.setDefault(new Locale(locale));
			srb = new SoftResourceBundle(RESOURCE_NAME);
		}
		return srb;
	}

	private static String appDirName=null;
	public static String getHomePath() {
		// Stops the process when setHomePath has not run yet; otherwise the result ends with a
		// slash.
		if(appDirName == null){
			Log.logger.log(Level.WARNING, "appDirName == null");
			System.exit(0);
		}
		return appDirName + "/";
	}

	/**
	 * Picks the directory only on the first call, in this order: a working directory whose path
	 * contains "workspace", then APPDATA + "/." + appName, then user.home the same way, then the
	 * working directory. For example APPDATA "D:/roam" and appName "gsr" give "D:/roam/.gsr".
	 * Every call reloads config and returns the directory.
	 */
	public static String setHomePath(String appName) {
		if (appDirName == null) {
			String appData = System.getenv("APPDATA");
			String userHome = System.getProperty("user.home");
			String userDir = System.getProperty("user.dir");
			if (userDir.contains("workspace"))
				appDirName = userDir;
			else if (appData != null)
				appDirName = appData + "/." + appName;
			else if (userHome != null)
				appDirName = userHome + "/." + appName;
			else if (userDir != null)
				appDirName = userDir;
			Log.logger.log(Level.INFO, "appDir = " + appDirName);
			File fHome = new File(appDirName);
			// A new directory is seeded with a copy of the working directory.
			if (!fHome.exists())
				createHomeDirectory(fHome, System.getProperty("user.dir"));
		}
		// A missing or unreadable file leaves config empty and keeps locale and srb as they were.
		config = new Properties();
		try {
			Log.logger.log(Level.INFO, "readconfig");
			File file = new File(".");
			Log.logger.log(
					Level.INFO,
					"version=" + version + "\nAbsolutePath path = "
							+ file.getAbsolutePath());
			Log.logger.log(Level.INFO,
					"user.dir:" + System.getProperty("user.dir"));
			Log.logger.log(Level.INFO,
					"user.home:" + System.getProperty("user.home"));
			Log.logger.log(Level.INFO,
					"java.arch:" + System.getProperty("sun.arch.data.model"));
			try (FileInputStream fis = new FileInputStream(appDirName + "/" + CONFIG_NAME)) {
				config.load(fis);
			}
			locale = config.getProperty("locale", "en");
			Locale.setDefault(new Locale(locale));
			Log.logger.log(Level.INFO, config.toString());
			srb = new SoftResourceBundle(RESOURCE_NAME);
		} catch (Exception e) {
			Log.logger.log(Level.INFO, "new Config" + e.getMessage());
			config = new Properties();
		}
		return appDirName;
	}

	/**
	 * mkdirs also creates missing parents; if it fails the process exits.
	 */
	private static void createHomeDirectory(File fHome, String source) {
		Log.logger.log(Level.INFO, "");
		if (fHome.mkdirs()) {
			Log.logger.log(Level.INFO, "mkdir done");
			File fsource = new File(source);
			copyDir(fsource, fHome);
		} else {
			Log.logger.log(Level.WARNING, "cannot create app directory");
			System.exit(0);
		}
	}

	/**
	 * Recurses into subdirectories. Names containing ".jar", ".dll", ".so" or ".exe" anywhere are
	 * skipped, e.g. "data.source.txt", and so is the app directory itself. Copy failures are logged
	 * and the rest continues.
	 */
	private static void copyDir(File from, File to) {
		File[] list = from.listFiles();
		for (int i = 0; i < list.length; i++) {
			File file = list[i];
			if ((file.getName().contains(".jar"))
					|| (file.getName().contains(".dll"))
					|| (file.getName().contains(".so"))
					|| (file.getName().contains(".exe"))
					|| file.getAbsoluteFile().equals(new File(appDirName).getAbsoluteFile()))
				continue;
			File dest = new File(to.getAbsoluteFile() + "/" + file.getName());
			if (file.isFile()) {
				try {
					FileUtils.copyFile(file, dest);
				} catch (IOException e) {
					Log.logger.log(Level.WARNING,
							"can't create file" + e.getMessage());
				}
			} else if (file.isDirectory()) {
				// mkdir fails on an existing directory, so that subtree is skipped rather than
				// merged.
				if (!dest.mkdir()) {
					Log.logger.log(Level.WARNING, "can't create file");
				} else
					copyDir(file, dest);
			}
		}
	}

	/**
	 * Cached after the first call; falls back to the home path when the key is absent.
	 */
	public static String getCurrentPath() {
		if (currentPath == null)
			currentPath = config.getProperty("currentPath", getHomePath());
		return currentPath;
	}

	/**
	 * Rewrites the whole properties file, so every entry in config is saved; write errors are only
	 * printed, and saveConfig is logged either way.
	 */
	public static void setCurrentPath(String absolutePath) {
		currentPath = absolutePath;
		Config.config.put("currentPath", Config.currentPath);
		try (FileOutputStream fos = new FileOutputStream(appDirName + "/" + CONFIG_NAME)) {
			Config.config.store(fos, "saved");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.logger.log(Level.INFO, "saveConfig");
	}
}
