package com.intel.samples.platform;

import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * In addition to the IOS , a configuration can be provided for the project to configure the build and run process of the projects.<br>
 * A IPlatformConfiguration provides a map of configuration entries.<br><br>
 *
 * For the creation and maintenance of a configuration, the PlatformManager
 * is used. An active configuration is applied using an {@link IActivePlatformChangedListener}. A
 * configuration change is applied using an {@link IChangedListener}.
 *
 * @see IOS
 * @see PlatformManager
 */
public interface IPlatformConfiguration {

	// key for identifying the os id in the map
	public static final String KEY_OS_ID = "os";

	/**
	 * @return Gets the platform associated to the current configuration.
	 */
	public IPlatform getPlatform();

	/**
	 * @return Gets the project associated to the current configuration.
	 */
	public IProject getProject();

	/**
	 * Return a configuration value for the given key or null if there is no
	 * entry for the key.
	 * 
	 * @param key
	 *            The key to retrieve the value for
	 * @return The value
	 */
	public String get(String key);

	/**
	 * Return a configuration value for the given key or the passed default
	 * value.
	 * 
	 * @param key
	 *            The key to retrieve the value for
	 * @param defaultValue
	 *            The default value to use if no entry in the map contains the
	 *            passed key
	 * @return The value
	 */
	public String get(String key, String defaultValue);

	/**
	 * @return Resolves the OS for this Configuration, or null if no
	 *         matching OS is available.
	 */
	public IOS getOS();

	/**
	 * @return The current configuration entries.
	 */
	public Map<String, String> getConfiguration();

	/**
	 * Listeners are told about applied changes; they are not called when a working copy is merely
	 * edited.
	 */
	public void addChangedListener(IChangedListener listener);

	public void removeChangedListener(IChangedListener listener);

	/**
	 * @return An working copy of this configuration. Changes on the copy are
	 *         not directly applied.
	 * @see IPlatformConfigurationWorkingCopy
	 */
	public IPlatformConfigurationWorkingCopy getWorkingCopy();

	/**
	 * Interface to the configuration change listener.
	 * 
	 * @see PlatformConfiguration#addChangedListener(IChangedListener)
	 */
	public interface IChangedListener {
		/**
		 * Receives the configuration after its new values have been written.
		 */
		public void changed( IPlatformConfiguration configuration );
	}
}
