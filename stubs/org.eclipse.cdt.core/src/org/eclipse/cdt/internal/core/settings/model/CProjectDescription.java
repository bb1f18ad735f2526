// Stand-in for Eclipse CDT (not served by any registry here): a project description: its configurations and the active one.
package org.eclipse.cdt.internal.core.settings.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.internal.core.BuildConfigurationData;
import org.eclipse.core.runtime.CoreException;

public class CProjectDescription implements ICProjectDescription {
	private final List<ICConfigurationDescription> configurations = new ArrayList<>();
	private ICConfigurationDescription active;

	@Override
	public ICConfigurationDescription createConfiguration(String buildSystemId, CConfigurationData data) throws CoreException {
		// The buildSystemId is ignored and data must be a BuildConfigurationData, while CDT uses
		// the id to find the build system that owns the configuration.
		ICConfigurationDescription configuration = new CConfigurationDescription(((BuildConfigurationData) data).getConfiguration());
		configurations.add(configuration);
		return configuration;
	}

	@Override
	public ICConfigurationDescription[] getConfigurations() {
		return configurations.toArray(new ICConfigurationDescription[0]);
	}

	@Override
	public ICConfigurationDescription getActiveConfiguration() {
		return active != null || configurations.isEmpty() ? active : configurations.get(0);
	}

	@Override
	public void setActiveConfiguration(ICConfigurationDescription configuration) {
		active = configuration;
	}
}
