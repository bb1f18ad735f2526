/*
 * Callback told which project's active platform configuration has changed.
 */
package com.intel.samples.platform;

import org.eclipse.core.resources.IProject;

public interface IActivePlatformChangedListener {
	public void activePlatformConfigurationChanged(IProject project, IPlatformConfiguration configuration);
}
