// Stand-in for Eclipse CDT (not served by any registry here): the CDT description of a project: its configurations.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.core.runtime.CoreException;

public interface ICProjectDescription {
	ICConfigurationDescription createConfiguration(String buildSystemId, CConfigurationData data) throws CoreException;

	ICConfigurationDescription[] getConfigurations();

	/** @return the configuration set active, else the first one created, else null */
	ICConfigurationDescription getActiveConfiguration();

	void setActiveConfiguration(ICConfigurationDescription configuration);
}
