/*
 * Holds key-value settings read once from settings.properties in the install directory, with
 * environment variables as a second source. The single instance is built on first use and reads
 * the file in its constructor. A missing file leaves the set empty, and a read error is logged.
 * getString returns an environment variable before the file entry. getInt and getLong parse what
 * getString returns and fall back to the default when the value is missing or cannot be parsed.
 */
package com.intel.samples.utils;

import com.intel.samples.core.IConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.ui.PlatformUI;

public class Settings {
	private static Settings instance = null;
	private static final String SettingsName = "settings.properties";
	private Properties settings = new Properties();
	private Logger logger = PlatformUI.getWorkbench().
			getService(org.eclipse.e4.core.services.log.Logger.class);  
	
	private Settings() {

		readSettings();
	}
	
	public static Settings getInstance() {
		// The file is read only when the instance is first created, so later edits to it are not
		// seen.
		if (instance == null) {
			instance = new Settings();
		}

		return instance;
	}
		
	private void readSettings() {
		File settingsFile = new File(IConstants.INSTALL_DIR, SettingsName);

		// A missing file is not an error. Lookups then depend only on environment variables and
		// the defaults.
		if (settingsFile.exists()) {
			BufferedInputStream stream = null;
			
			try {
				stream = new BufferedInputStream(new FileInputStream(settingsFile));
				settings.load(stream);
			} catch (Exception e) {
				logger.error("Intel oneAPI Sample Browser: Could not load settings file " + settingsFile.getAbsolutePath() + ":\n" + 
							  e.getMessage());
			} finally {
			    if (stream != null) {
			    	try {
			    		stream.close();
			    	} catch (IOException e) {
			    		logger.error("Intel oneAPI Sample Browser: Could not close settings input stream from " +
			    					 settingsFile.getAbsolutePath() + ":\n" + 
			    					 e.getMessage());  
			    	}
			    }
			}
		}
	}
	
	public boolean isSet(String name) {
		if (settings.containsKey(name)) {
			String settingValue = settings.getProperty(name);			
			// A file value counts as set only if it is "1" or "true" in any case, so "0" or "yes"
			// does not. An environment variable of the same name still makes isSet true whatever
			// its value, even "0".
			if (settingValue.equals("1") || settingValue.equalsIgnoreCase("true")) {
				return true;
			}
		}
		
		if (System.getenv(name) != null) {
			return true;			
		}
		
		return false;
	}

	public boolean containsKey(String name) {
		// A key is present if it is in either the file or the environment.
		if (settings.containsKey(name) || System.getenv(name) != null) {
			return true;			
		}
		
		return false;
	}

	public long getLong(String name, long defaultValue) {
		String setting = getString(name);
		
		if (setting != null) {
			try {
				// For example, "42" gives 42, while "4.2" or "abc" logs an error and returns
				// defaultValue.
				return Long.parseLong(setting);
			}			
			catch (Exception e) {
					logger.error("Intel oneAPI Sample Browser: Could not convert the setting " + setting + " into a long value:\n" + 
								  e.getMessage());  
			}
		}
		
		return defaultValue;
	}

	public int getInt(String name, int defaultValue) {
		String setting = getString(name);
		
		if (setting != null) {
			try {
				return Integer.parseInt(setting);
			}			
			catch (Exception e) {
					logger.error("Intel oneAPI Sample Browser: Could not convert the setting " + setting + " into a integer value:\n" + 
								  e.getMessage());  
			}
		}
		
		return defaultValue;
	}

	public String getString(String name, String defaultValue) {
		// The environment wins: if MY_KEY is set both in the file and in the environment, the
		// environment value is returned.
		String environmentVariable = System.getenv(name);
		if (environmentVariable!= null) {
			return environmentVariable;
		}
		
		if (settings.containsKey(name)) {
			return settings.getProperty(name);
		}

		return defaultValue; 
	}

	public String getString(String name) {
		return getString(name, null);
	}
}
