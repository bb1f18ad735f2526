package com.intel.samples.project;

import com.intel.samples.core.Activator;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Preferences associated with a project allowing to store its platform configuration and other properties.
 */
public class ProjectPreferences extends AbstractProjectPreferences {
	
	/**
	 * Preference key to store the selected platform id.
	 */
	public static final String SELECTED_PLATFORM_ID_KEY = "com.intel.samples.platform.selected.id";

	/**
	 * Preference key used to store the selected connection id for the project.
	 */
	public static final String SELECTED_CONNECTION_KEY = "com.intel.samples.connection.selection";
	
	/** 
	 * Stores the project description after each update.
	 */
	public static final String PROJECT_DESCRIPTION_KEY = "com.intel.samples.project.description";
	
	/** 
	 * Saves the active default Project Type.
	 */
	public static final String PROJECT_TYPE_ID_KEY = "com.intel.samples.project.type.id";
	
	/** 
	 * Saves the active default Project name with the case sensitivity preserved.
	 */
	public static final String PROJECT_NAME_KEY = "com.intel.samples.project.name";
	
	/**
	 * Preference key for the project version.
	 */
	public static final String PROJECT_VERSION = "com.intel.samples.project.version";
	
	/**
	 * Preference node ID for all project preferences.
	 */
	public static final String PREFERENCE_NODE_ID = "com.intel.samples.project";
	
	/**
	 * Sub node id for the platform preference storage.
	 */
	public static final String SUB_PREFERENCE_NODE_ID_PLATFORM = "platform";
	
	/**
	 * Platform configuration node of the project preferences. 
	 */
	private final IEclipsePreferences platformConfiguration;

	/**
	 * Create the preferences class - basically this allows a main class for accessing these preferences.
	 * @param project - the project whose preferences are accessed
	 */
	public ProjectPreferences(IProject project) {
		super(project, PREFERENCE_NODE_ID);
		
		// Either node can be missing. Each accessor below checks for null and does nothing, or
		// returns null or empty, instead of failing.
		if(preferences != null) {
			Preferences node = preferences.node(SUB_PREFERENCE_NODE_ID_PLATFORM);
			if(node instanceof IEclipsePreferences) {
				platformConfiguration = (IEclipsePreferences) node;
			}
			else {
				platformConfiguration = null;
			}
		}
		else {
			platformConfiguration = null;
		}

		if(preferences == null) {
			logger.error("Intel oneAPI Sample Browser: Could not get project preferences. Project: " + project + ".");
		}
		
		if(platformConfiguration == null) {
			logger.error("Intel oneAPI Sample Browser: Could not get project platform configuration. Project: " + project + ".");
		}
	}
	
	/**
	 * Save current preferences.
	 */
	@Override
	protected void save() {
		if(preferences != null) {
			// Flush and sync run in a workspace job, so disk writes happen off the caller's
			// thread.
			WorkspaceJob workspaceJob = new WorkspaceJob("Save project preferences") {
				
				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
					try {
						preferences.flush();
						preferences.sync();
					} catch (BackingStoreException e) {
						logger.error("Intel oneAPI Sample Browser: Could not save project preferences, message: " + e.getMessage() + ".");
					}
					
					// A failed save is logged only; the job still reports OK, so callers never see
					// the failure.
					return Status.OK_STATUS;
				}
			};
			
			// Using the project as the scheduling rule serializes saves with other workspace
			// changes to this project.
			workspaceJob.setRule(project);
			workspaceJob.schedule();
		}
	}

	/**
	 * Sets the given key to the given value.
	 * @param key to set
	 * @param value associated to key
	 * @param save if true saves the preferences after the change
	 */
	private void put(String key, String value, boolean save) {
		if(preferences != null && key != null) {
			// A null value removes the key, so a later get returns null rather than a stale value.
			if(value != null) {
				preferences.put(key, value);
			}
			else {
				preferences.remove(key);
			}
			if(save) {
				save();
			}
		}
	}
	
	/**
	 * Puts a string value into the preferences backing store and syncs/saves the preferences.
	 * @param key - the key
	 * @param value - the value
	 */
	@Override
	protected void put(String key, String value) {
		put(key, value, true);
	}
	
	/**
	 * Gets string value from the preferences store for a given key.
	 * @param key - the key to check
	 * @return The string value or null if it hasn't been set in the store.
	 */
	@Override
	protected String getString(String key) {
		if(preferences != null && key != null) {
			return preferences.get(key, null);
		}

		return null;
	}
	
	/**
	 * Returns the current Solution Browser plugin version formatted as a string
	 * where the parts of the version are formatted as a string: 
	 * MAJOR_VERSION_PART.MINOR_VERSION_PARTS.MICRO_VERSION_PART.
	 * @return the current Solution Browser plugin version
	 */
	private String getCurrentProjectVersion() {
		Version version = Activator.getDefault().getBundle().getVersion();
        return String.format("%d.%d.%d", version.getMajor(), version.getMinor(), version.getMicro());		
	}
	
	/**
	 * Sets the current version of the solution browser as the version of the project.
	 */
	public void setLatestProjectVersion() {
		put(PROJECT_VERSION, getCurrentProjectVersion());
	}

	/**
	* Returns the version of the project.
	* @return	the version of the project.
	*/
	public String getProjectVersion() {
		return getString(PROJECT_VERSION);
	}
	
	/**
	 * Sets the platform configuration, including the selected platform, on the project.
	 * @param platformId the selected platform for the project, null can be used to reset the 
	 * selection.
	 * @param configuration map of config and values
	 */
	public void setPlatformConfiguration(String platformId, Map<String, String> configuration) {
		// Saving is deferred so the platform id and the whole configuration are saved together by
		// the single save below.
		put(SELECTED_PLATFORM_ID_KEY, platformId, false);
		if(platformConfiguration != null) {
			try {
				// The old configuration is cleared first, so keys missing from the new map do not
				// survive. Note that configuration must not be null.
				platformConfiguration.clear();

				for(String key : configuration.keySet()) {
					// A null value in the map is stored as "" because the preference node does not
					// accept nulls.
					platformConfiguration.put(key, Objects.requireNonNullElse(configuration.get(key), ""));
				}
			} catch (BackingStoreException e) {
				logger.error("Intel oneAPI Sample Browser: Could not store platform configuration change, configuration: " + configuration + ", "
						+ "message: " + e.getMessage() + ".");
			}
		}
		// Save runs even if storing the configuration failed, so the platform id change is still
		// saved.
		save();
	}
	
	/**
	 * Returns the selected platform id.
	 * @return The selected platform for the project
	 */
	public String getSelectedPlatformtId() {
		return getString(SELECTED_PLATFORM_ID_KEY); 
	}
	
	/**
	 * Returns the platform configuration - key/value mapping based on 
	 * the currently selected platform.
	 * @return The platform configuration as a map of key/value pairs
	 */
	public Map<String, String> getPlatformConfiguration() {
		Map<String, String> configuration = new HashMap<String, String>();
		if(platformConfiguration != null) {
			try {
				// Every key in the platform node is copied. A read failure is logged, and whatever
				// was copied before the failure is returned.
				for(String key : platformConfiguration.keys()) {
					configuration.put(key, platformConfiguration.get(key, ""));
				}
			} catch (BackingStoreException e) {
				logger.error("Intel oneAPI Sample Browser: Could not get project platform configuration, message: " + e.getMessage() + ".");
			}
		}
		return configuration;
	}

	/**
	 * Sets the selected connection for this project to the selected connection.
	 * @param connectionId The connection id chosen by the user
	 */
	public void setSelectedConnection(String connectionId) {
		put(SELECTED_CONNECTION_KEY, connectionId);
	}
	
	/**
	 * Gets the selected connection for the project
	 * @return The connection identifier or null if none is set.
	 */
	public String getSelectedConnection() {
		return getString(SELECTED_CONNECTION_KEY);
	}
	
	/**
	 * Set the project description in the store.
	 * @param description - project description
	 */	
	public void setProjectDescription(String description) {
		put(PROJECT_DESCRIPTION_KEY, description);
	}
	
	/**
	 * Returns the project description.
	 * @return	project description.
	 */
	public String getProjectDescription() {
		return getString(PROJECT_DESCRIPTION_KEY);
	}

	/**
	* Sets the default project type identifier on the project.
	* @param projectTypeId	the default project type identifier on the project.
	*/
	public void setDefaultProjectTypeId(String projectTypeId) {
		// The version is written only the first time, so a project keeps the version it was
		// created with. It is written without saving, and the put below saves it too. This line
		// needs preferences to be non-null.
		if(preferences.get(PROJECT_VERSION, null) == null ) {
			preferences.put(PROJECT_VERSION, getCurrentProjectVersion());
		}
		put(PROJECT_TYPE_ID_KEY, projectTypeId);
	}
	
	/**
	 * Returns the project type identifier.
	 * @return project type identifier.
	 */
	public String getDefaultProjectTypeId() {
		return getString(PROJECT_TYPE_ID_KEY);
	}
	
	/**
	 * Returns the stored name with its case preserved, or null if none was stored. The workspace
	 * rename listener compares this name against the actual project name.
	 */
	public String getProjectName() {
		return getString(PROJECT_NAME_KEY);
	}
	
	/**
	 * Passing null removes the stored name, which turns off name restoration for the project.
	 */
	public void setProjectName(String projectName) {
		put(PROJECT_NAME_KEY, projectName);
	}
}
