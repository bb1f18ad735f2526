// Stand-in for Eclipse CDT (not served by any registry here): the configuration data of a managed-build configuration.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;

public class BuildConfigurationData extends CConfigurationData {
	private final Configuration configuration;

	BuildConfigurationData(Configuration configuration) {
		this.configuration = configuration;
	}

	public Configuration getConfiguration() {
		return configuration;
	}
}
