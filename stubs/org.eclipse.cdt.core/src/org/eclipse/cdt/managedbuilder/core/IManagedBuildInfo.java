// Stand-in for Eclipse CDT (not served by any registry here): the managed-build information of a project.
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildInfo {
	/** @return the name of the active configuration of the project's description */
	String getConfigurationName();

	/** @return the configuration of the active configuration description */
	IConfiguration getDefaultConfiguration();

	IManagedProject getManagedProject();

	void setManagedProject(IManagedProject managedProject);
}
