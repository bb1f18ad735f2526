// Stand-in for Eclipse CDT (not served by any registry here): the managed-build info of a project; the configuration is the active one of the project's stored description.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class ManagedBuildInfo implements IManagedBuildInfo {
	private final IProject project;
	private IManagedProject managedProject;

	public ManagedBuildInfo(IProject project) {
		this.project = project;
	}

	@Override
	public String getConfigurationName() {
		return activeConfiguration().getName();
	}

	@Override
	public IConfiguration getDefaultConfiguration() {
		return ManagedBuildManager.getConfigurationForDescription(activeConfiguration());
	}

	@Override
	public IManagedProject getManagedProject() {
		return managedProject;
	}

	@Override
	public void setManagedProject(IManagedProject managedProject) {
		this.managedProject = managedProject;
	}

	private ICConfigurationDescription activeConfiguration() {
		return CoreModel.getDefault().getProjectDescription(project, false).getActiveConfiguration();
	}
}
